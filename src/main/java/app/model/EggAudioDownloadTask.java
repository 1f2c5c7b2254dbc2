/*
 * Runnable that finishes an egg-audio download against shared state on MainActivity. The Pair
 * holds the downloaded File (null on failure) and an error message. The audio request is current
 * only when the activity's audioRequestId and audioUrl still match the ones captured here. A
 * failed current request records a status and label. A successful current request releases the old
 * player, deletes the old file and starts async preparation of a new MediaPlayer, whose prepared,
 * completion and error listeners take over from there. A result whose request is no longer current
 * only deletes its file.
 */
package app.model;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.treasure.browser.MainActivity;

import java.io.File;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class EggAudioDownloadTask implements Runnable {
  @NonNull
  public final Pair audioResult;

  @NonNull
  public final MainActivity activity;

  public final int requestId;

  @NonNull
  public final String audioUrl;

  public EggAudioDownloadTask(@NonNull Pair audioResult, @NonNull MainActivity activity, int requestId, @NonNull String audioUrl) {
    this.audioResult = audioResult;
    this.activity = activity;
    this.requestId = requestId;
    this.audioUrl = audioUrl;
  }

  /**
   * Copies the fields to locals and null-checks them before using the Pair; the File is null
   * exactly when the download failed.
   */
  public final void run() {
    Pair audioResult = this.audioResult;
    MainActivity activity = this.activity;
    int requestId = this.requestId;
    String audioUrl = this.audioUrl;
    Intrinsics.checkNotNullParameter(audioResult, "$audioResult");
    Intrinsics.checkNotNullParameter(activity, "this$0");
    Intrinsics.checkNotNullParameter(audioUrl, "$audioUrl");
    File audioFile = (File)audioResult.getFirst();
    // A failure for an outdated request changes nothing on the activity.
    if (audioFile == null) {
      if (activity.audioRequestId == requestId && Intrinsics.areEqual(activity.audioUrl, audioUrl)) {
        activity.audioPrepared = false;
        activity.audioStatus = "download_failed";
        String errorMsg = (String)audioResult.getSecond();
        String label;
        // A null or whitespace-only message falls back to the fixed label, so "  " shows "Unable
        // to download egg audio.".
        if (errorMsg != null && !StringsKt.isBlank(errorMsg)) {
          label = errorMsg;
        } else {
          label = "Unable to download egg audio.";
        }

        activity.audioLabel = label;
      }
    } else if (activity.audioRequestId == requestId && Intrinsics.areEqual(activity.audioUrl, audioUrl)) {
      activity.audioStatus = "preparing";
      activity.audioLabel = audioFile.getName() + " (" + audioFile.length() + " bytes)";
      // The old player is released before the reference is cleared, so it cannot keep holding the
      // file that is about to be deleted.
      MediaPlayer previousPlayer = activity.mediaPlayer;
      if (previousPlayer != null) {
        previousPlayer.release();
      }

      activity.mediaPlayer = null;
      File previousAudioFile = activity.eggAudioFile;
      // Delete the previous audio file unless it is the one just downloaded
      if (previousAudioFile != null) {
        File staleFile;
        if (Intrinsics.areEqual(previousAudioFile, audioFile)) {
          staleFile = null;
        } else {
          staleFile = previousAudioFile;
        }

        if (staleFile != null) {
          try {
            staleFile.delete();
          } catch (Throwable e) {
            // The Result built by createFailure is discarded, so a failed delete is ignored and
            // the new file still becomes current.
            ResultKt.createFailure(e);
          }
        }
      }

      // activity.eggAudioFile now tracks the file the new player reads. The next successful download
      // deletes it unless it is the same file.
      activity.eggAudioFile = audioFile;
      // Resets all three playback flags so nothing from the old clip carries over to the new
      // player.
      activity.audioPrepared = false;
      activity.eggAudioPlaying = false;
      activity.resetSoundAfterPlayback = false;
      MediaPlayer player = new MediaPlayer();
      // Stored on the activity before preparation, so the listeners and the catch block can tell
      // whether this player is still the current one.
      activity.mediaPlayer = player;

      try {
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // Tagged as sonification sound used by a game; the audio system may treat it differently
        // from media playback.
        player.setAudioAttributes(attributesBuilder.setUsage(AudioAttributes.USAGE_GAME).build());
        float volume = activity.eggAudioVolume;
        player.setVolume(volume, volume);
        player.setLooping(false);
        player.setDataSource(audioFile.getAbsolutePath());
        // The prepared listener gets requestId and audioUrl so it can tell whether a newer request
        // replaced this one while preparing.
        player.setOnPreparedListener(new EggAudioPreparedListener(requestId, activity, audioFile, audioUrl));
        player.setOnCompletionListener(new EggCompletionListener(activity));
        player.setOnErrorListener(new AudioErrorListener(activity, audioFile));
        // Returns at once; the prepared listener sets audioPrepared to true, so until then the
        // activity reports status "preparing".
        player.prepareAsync();
      } catch (Exception prepEx) {
        player.release();
        if (activity.mediaPlayer == player) {
          activity.mediaPlayer = null;
        }

        try {
          audioFile.delete();
        } catch (Throwable e) {
          ResultKt.createFailure(e);
        }

        // Clears eggAudioFile only if it still points at this file, so a newer file set in the
        // meantime is kept.
        if (Intrinsics.areEqual(activity.eggAudioFile, audioFile)) {
          activity.eggAudioFile = null;
        }

        activity.audioPrepared = false;
        activity.audioStatus = "prepare_exception";
        String message = prepEx.getMessage();
        String detail;
        if (message == null) {
          detail = prepEx.getClass().getSimpleName();
        } else {
          detail = message;
        }

        // Only the first line of the message is shown: "Bad data\nat X" gives "Bad data". A null
        // message uses the exception's simple class name instead.
        String firstPart = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(detail));
        activity.audioLabel = firstPart == null ? "" : firstPart;
      }
    } else {
      try {
        audioFile.delete();
      } catch (Throwable e) {
        ResultKt.createFailure(e);
      }
    }
  }
}
