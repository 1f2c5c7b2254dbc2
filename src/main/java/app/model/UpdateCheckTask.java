/*
 * Checks the server's version JSON for a newer release and hands the callback either an UpdateInfo
 * describing it or null. An update is offered only when the reply names both a version and a
 * download URL, the version compares higher than the running one, and it is not the ignored
 * version. Whatever happens, the check time is written to preferences before the callback runs.
 */
package app.model;

import android.content.SharedPreferences;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UpdateCheckTask extends Lambda implements Function0 {
    public final String currentVersion;
    public final String ignoredVersion;
    public final Function1 callback;
    public final SharedPreferences preferences;
    /**
     * Time supplied by the caller; it is what gets stored as last_check_ms, not the time the
     * request finishes.
     */
    public final long checkedAtMs;

    public UpdateCheckTask(
            String currentVersion,
            String ignoredVersion,
            SharedPreferences preferences,
            long checkedAtMs,
            MessageDeleteCallback callback
    ) {
        super(0);
        this.currentVersion = currentVersion;
        this.ignoredVersion = ignoredVersion;
        this.callback = callback;
        this.preferences = preferences;
        this.checkedAtMs = checkedAtMs;
    }

    @Override
    public final Object invoke() {
        UpdateInfo updateInfo = null;
        try {
            String payload = BubbleShapeRepository.fetchVersionJson();
            JSONObject root = new JSONObject(payload);
            String latestVersion = StringsKt.trim(root.optString("latest_version", "")).toString();
            String downloadUrl = StringsKt.trim(root.optString("download_url", "")).toString();
            // Example: if compareVersions ranks the latest version above the current one and
            // ignoredVersion is null, an update is offered. If ignoredVersion equals latestVersion
            // exactly (the match is case-sensitive), the update is suppressed.
            if (!StringsKt.isBlank(latestVersion)
                    && !StringsKt.isBlank(downloadUrl)
                    && BubbleShapeRepository.compareVersions(latestVersion, this.currentVersion) > 0
                    && !StringsKt.equals(this.ignoredVersion, latestVersion, false)) {
                // A title present in the reply but blank after trimming is replaced by the same
                // default used when the key is missing.
                String title = StringsKt.trim(root.optString("title", "Update available")).toString();
                if (StringsKt.isBlank(title)) {
                    title = "Update available";
                }
                String message = StringsKt.trim(
                        root.optString(
                                "message",
                                "Wayfarer " + latestVersion + " is available. Updating is recommended but optional."
                        )
                ).toString();
                // A blank message in the reply is replaced by the same default text used when the
                // key is missing.
                if (StringsKt.isBlank(message)) {
                    message = "Wayfarer " + latestVersion + " is available. Updating is recommended but optional.";
                }
                // The installer file name embeds the latest version, so each release downloads
                // under its own name.
                updateInfo = new UpdateInfo(
                        latestVersion,
                        title,
                        message,
                        downloadUrl,
                        "wayfarer-installer-" + latestVersion + ".apk"
                );
            }
        } catch (Exception exception) {
            // Any fetch or parse failure is reported the same way as no update: null.
            updateInfo = null;
        } finally {
            // Runs on success and failure alike, so a failed check still updates last_check_ms.
            this.preferences.edit().putLong("last_check_ms", this.checkedAtMs).apply();
        }
        // Called only after the preference write has been queued; null means there is no update to
        // show.
        this.callback.invoke(updateInfo);
        return Unit.INSTANCE;
    }
}
