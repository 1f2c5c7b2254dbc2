/*
 * Completion-callback for the egg-audio player. When the activity asked for a sound reset after
 * playback and this is still its current player, it clears that request and runs the activity's
 * reset. Otherwise it rewinds the clip and reports it as prepared.
 */
package app.model;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.treasure.browser.MainActivity;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class EggCompletionListener implements MediaPlayer.OnCompletionListener {
  @NonNull
  public final MainActivity activity;

  public EggCompletionListener(@NonNull MainActivity activity) {
    this.activity = activity;
  }

  public final void onCompletion(@NonNull MediaPlayer player) {
    MainActivity activity = this.activity;
    Intrinsics.checkNotNullParameter(activity, "this$0");
    // The playing flag is cleared on every completion, whichever branch follows.
    activity.eggAudioPlaying = false;
    // Both conditions are needed: a finished player that is no longer current must not reset the
    // sound state of the newer one.
    if (activity.resetSoundAfterPlayback && activity.mediaPlayer == player) {
      activity.resetSoundAfterPlayback = false;
      activity.resetSoundState();
    } else {
      // Rewind so the clip can be played again
      try {
        player.seekTo(0);
      } catch (Throwable e) {
        ResultKt.createFailure(e);
      }

      // Set even if the seek failed, since exceptions from seekTo are caught and ignored.
      activity.audioStatus = "prepared";
    }
  }
}
