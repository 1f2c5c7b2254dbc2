// Stand-in for androidx.profileinstaller.ProfileInstallerInitializer from the profileinstaller AAR.
// AndroidX ships that library only as an AAR (on Google's Maven), which Maven here can neither fetch
// nor put on a class path, so this file keeps the members the app calls. Like the real one, the
// write runs on a background thread and does nothing when the app ships no baseline profile
// (assets/dexopt/baseline.prof), which is the case for this app.
package androidx.profileinstaller;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class ProfileInstallerInitializer {

    /** Writes the start-up profile on a background thread. */
    public static void writeInBackground(final Context context) {
        Thread thread = new Thread(() -> writeProfile(context), "ProfileInstaller");
        thread.setDaemon(true);
        thread.start();
    }

    /** Returns whether a baseline profile was found; without one there is nothing to write. */
    static boolean writeProfile(Context context) {
        // Only checks that the asset opens and writes nothing, whereas AndroidX's
        // ProfileInstaller.writeProfile writes the profile when one ships.
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            return profile != null;
        } catch (IOException e) {
            return false;
        }
    }
}
