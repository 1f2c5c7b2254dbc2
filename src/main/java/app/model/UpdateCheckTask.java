package app.model;

import android.content.SharedPreferences;

import org.json.JSONObject;

public final class UpdateCheckTask extends m3.h_2 implements l3.a_2 {
    public final String currentVersion;
    public final String ignoredVersion;
    public final l3.l_2 callback;
    public final SharedPreferences preferences;
    public final long checkedAtMs;

    public UpdateCheckTask(
            String currentVersion,
            String ignoredVersion,
            SharedPreferences preferences,
            long checkedAtMs,
            UpdateCheckCallback callback
    ) {
        super(0);
        this.currentVersion = currentVersion;
        this.ignoredVersion = ignoredVersion;
        this.callback = callback;
        this.preferences = preferences;
        this.checkedAtMs = checkedAtMs;
    }

    @Override
    public final Object a() {
        long checkedAtMs = this.checkedAtMs;
        SharedPreferences prefs = this.preferences;
        UpdateInfo updateInfo = null;
        try {
            String payload = BubbleShapeRepository.fetchVersionJson();
            JSONObject root = new JSONObject(payload);
            String latestVersion = s3.m_2.Q(root.optString("latest_version", "")).toString();
            String downloadUrl = s3.m_2.Q(root.optString("download_url", "")).toString();
            if (!s3.m_2.A(latestVersion)
                    && !s3.m_2.A(downloadUrl)
                    && BubbleShapeRepository.compareVersions(latestVersion, this.currentVersion) > 0
                    && !s3.m_2.t(this.ignoredVersion, latestVersion, false)) {
                String title = s3.m_2.Q(root.optString("title", "Update available")).toString();
                if (s3.m_2.A(title)) {
                    title = "Update available";
                }
                String message = s3.m_2.Q(
                        root.optString(
                                "message",
                                "Wayfarer " + latestVersion + " is available. Updating is recommended but optional."
                        )
                ).toString();
                if (s3.m_2.A(message)) {
                    message = "Wayfarer " + latestVersion + " is available. Updating is recommended but optional.";
                }
                updateInfo = new UpdateInfo(
                        latestVersion,
                        title,
                        message,
                        downloadUrl,
                        "wayfarer-installer-" + latestVersion + ".apk"
                );
            }
        } catch (Exception exception) {
            updateInfo = null;
        } finally {
            prefs.edit().putLong("last_check_ms", checkedAtMs).apply();
        }
        this.callback.h(updateInfo);
        return a3.h_2.a;
    }
}
