/*
 * Executor that runs each command on the main thread by posting it to the AppExecutors main
 * Handler.
 */
package app.threading;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
  @NonNull
  public final AppExecutors appExecutors;

  public MainThreadExecutor(@NonNull AppExecutors appExecutors) {
    this.appExecutors = appExecutors;
  }

  /**
   * Posts and returns at once; the command runs later on the main looper, not within this call.
   */
  @Override
  public final void execute(@NonNull Runnable command) {
    appExecutors.mainHandler.post(command);
  }
}
