/*
 * Handles a MediaPlayer error on an audio file by resetting MainActivity's playback flags, then
 * releasing the player and deleting the file only if they are still the activity's current ones.
 * It also records a failure status and label. Returning true marks the error as handled, so
 * MediaPlayer does not go on to call its completion listener.
 */
package app.model;

import android.media.MediaPlayer;

import com.treasure.browser.MainActivity;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public final File audioFile;

    public AudioErrorListener(MainActivity mainActivity, File audioFile) {
        this.activity = mainActivity;
        this.audioFile = audioFile;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        File audioFile = this.audioFile;
        Intrinsics.checkNotNullParameter(audioFile, "$audioFile");
        activity.audioPrepared = false;
        activity.eggAudioPlaying = false;

        // A player that has already been replaced is left alone, so a newer player is not released
        // by an old error.
        if (activity.mediaPlayer == mediaPlayer) {
            mediaPlayer.release();
            activity.mediaPlayer = null;
        }
        // The file is deleted only if it is still the current one, so a newer download survives.
        if (Intrinsics.areEqual(activity.eggAudioFile, audioFile)) {
            try {
                audioFile.delete();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            activity.eggAudioFile = null;
        }
        activity.resetSoundAfterPlayback = false;
        activity.audioStatus = "prepare_failed";
        // For example, what=1 and extra=-1004 give "MediaPlayer error what=1 extra=-1004".
        activity.audioLabel = "MediaPlayer error what=" + what + " extra=" + extra;
        return true;
    }
}
