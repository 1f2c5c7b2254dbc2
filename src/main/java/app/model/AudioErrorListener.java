package app.model;

import android.media.MediaPlayer;

import com.treasure.browser.MainActivity;

import j1.Checks;

import java.io.File;

public final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public final File audioFile;

    public AudioErrorListener(MainActivity mainActivity, File file) {
        this.activity = mainActivity;
        this.audioFile = file;
    }

    /**
     * Resets every prepare flag so a later attempt starts clean. The player is released only if it
     * is still the activity's current one, and the file is deleted only if the activity still
     * points at it.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int i = MainActivity.REQUEST_CODE;
        MainActivity activity = this.activity;
        Checks.requireParam(activity, "this$0");
        File audioFile = this.audioFile;
        Checks.requireParam(audioFile, "$audioFile");
        activity.audioPrepared = false;
        activity.bubblesShown = false;

        if (activity.mediaPlayer == mediaPlayer) {
            mediaPlayer.release();
            activity.mediaPlayer = null;
        }
        if (Checks.areEqual(activity.cacheDir, audioFile)) {
            try {
                audioFile.delete();
            } catch (Throwable e) {
                Checks.failure(e);
            }
            activity.cacheDir = null;
        }
        activity.audioPreparing = false;
        activity.audioStatus = "prepare_failed";
        activity.audioLabel = "MediaPlayer error what=" + what + " extra=" + extra;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
