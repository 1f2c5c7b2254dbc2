/*
 * Prepared-callback for one egg-audio player, tied to the request id, URL and file it was started
 * for. When the request is still current it marks the audio ready to play and records when.
 * Otherwise the player finished preparing after a newer request took over, so it is released and
 * its file deleted.
 */
package app.model;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.treasure.browser.MainActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class EggAudioPreparedListener implements MediaPlayer.OnPreparedListener {
  @NonNull
  public final MainActivity activity;

  public final int requestId;

  @NonNull
  public final String audioUrl;

  @NonNull
  public final File audioFile;

  public EggAudioPreparedListener(int requestId, @NonNull MainActivity activity, @NonNull File audioFile, @NonNull String audioUrl) {
    this.activity = activity;
    this.requestId = requestId;
    this.audioUrl = audioUrl;
    this.audioFile = audioFile;
  }

  /**
   * Called once preparation started by prepareAsync in the download task finishes.
   */
  public final void onPrepared(@NonNull MediaPlayer player) {
    MainActivity activity = this.activity;
    int requestId = this.requestId;
    String audioUrl = this.audioUrl;
    File audioFile = this.audioFile;
    Intrinsics.checkNotNullParameter(activity, "this$0");
    Intrinsics.checkNotNullParameter(audioUrl, "$audioUrl");
    Intrinsics.checkNotNullParameter(audioFile, "$audioFile");
    // Only the player of the current request may be marked as prepared
    if (activity.audioRequestId == requestId && Intrinsics.areEqual(activity.audioUrl, audioUrl)) {
      activity.audioPrepared = true;
      activity.eggAudioPlaying = false;
      activity.audioStatus = "prepared";
      activity.audioLabel = audioFile.getName() + " (" + audioFile.length() + " bytes)";
      // Wall-clock time in milliseconds at which this clip became playable.
      activity.eggAudioPreparedAt = System.currentTimeMillis();
    } else {
      player.release();
      if (activity.mediaPlayer == player) {
        activity.mediaPlayer = null;
      }

      try {
        audioFile.delete();
      } catch (Throwable e) {
        ResultKt.createFailure(e);
      }
    }
  }
}
