/*
 * Runnable that asks the AndroidX profile installer to write the app's start-up profile through
 * writeInBackground, passing along the stored context; the same call is made whatever kind holds.
 */
package app.tasks;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

/**
 * Posted by {@link TaskRunnable} kind 2 after the start-up delay: writes the app's start-up
 * profile in the background. Kind 1 is the only kind built.
 */
public final class ProfileInstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public ProfileInstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        ProfileInstallerInitializer.writeInBackground(context);
    }
}
