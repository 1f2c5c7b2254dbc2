/*
 * Marks the activity's sound as ready. When SoundPool reports a load finished with status 0
 * (success) for the sample id stored in MainActivity.soundId, soundLoaded is set; other samples
 * and failed loads change nothing.
 */
package app.model;

import android.media.SoundPool;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MainActivity activity;

    public SoundLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        if (status == 0 && sampleId == mainActivity.soundId) {
            mainActivity.soundLoaded = true;
        }
    }
}
