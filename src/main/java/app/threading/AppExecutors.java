/*
 * Holds the app's shared executors: a Handler on the main looper, an Executor that posts to that
 * Handler, a SerialExecutor wrapping the given I/O pool, and a coroutine dispatcher built on that
 * same SerialExecutor. execute() and the dispatcher both send work through the same
 * backgroundExecutor.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

import app.tasks.SerialExecutor;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class AppExecutors {
  @NonNull
  public final CoroutineDispatcher dispatcher;

  @NonNull
  public final MainThreadExecutor mainExecutor;

  @NonNull
  public final Handler mainHandler;

  @NonNull
  public final SerialExecutor backgroundExecutor;

  /**
   * mainHandler is set before MainThreadExecutor is built; that executor reads mainHandler back
   * through this object on each call.
   */
  public AppExecutors(@NonNull ExecutorService ioPool) {
    mainHandler = new Handler(Looper.getMainLooper());
    mainExecutor = new MainThreadExecutor(this);
    backgroundExecutor = new SerialExecutor(ioPool);
    // Coroutines on this dispatcher go through the same SerialExecutor that execute() uses, not
    // straight to ioPool.
    dispatcher = ExecutorsKt.from(backgroundExecutor);
  }

  public final void execute(Runnable r) {
    this.backgroundExecutor.execute(r);
  }
}
