/*
 * Background download run as a Kotlin Function0: it builds a target under the cache's pdf folder,
 * streams the HTTP body into it, and posts TaskRunnable kind 2 to the UI thread with the file or
 * null.
 */
package app.work.scheduling;

import com.treasure.browser.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Downloads the PDF at url into the app's cache (kind 4, the only kind callers use), then hands
 * the file, or null on failure, to the viewer through TaskRunnable on the UI thread.
 */
public final class DownloadTask extends Lambda implements Function0 {
    public final MainActivity activity;
    public final String url;
    public final String userAgent;
    public final String fileName;
    public final int kind;

    public DownloadTask(MainActivity activity, String url, String userAgent, String fileName, int kind) {
        super(0);
        this.activity = activity;
        this.url = url;
        this.userAgent = userAgent;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        File file = null;
        try {
            File dir = new File(activity.getCacheDir(), "pdf");
            // An existing folder is fine here; if the folder cannot be made, opening the output
            // file fails and the catch yields null.
            dir.mkdirs();
            // getName keeps only the last path segment, so a fileName like "a/b/doc.pdf" is
            // written as doc.pdf inside the pdf folder.
            File target = new File(dir, new File(fileName).getName());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            // 10 s to connect and 15 s between reads; a timeout throws and ends as a null file.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Without a user agent the connection's default header is sent.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setRequestProperty("Accept", "application/pdf,*/*;q=0.8");
            // getInputStream throws on an HTTP error status, so error bodies are not copied; both
            // streams are closed before the finally block disconnects.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                ByteStreamsKt.copyTo(in, out, 8192);
            } finally {
                connection.disconnect();
            }
            // Set only after the copy finished, so any failure above leaves file null.
            file = target;
        } catch (Exception e) {
            // The viewer shows its "Unable to open" message for a null file.
            file = null;
        }
        // Posted in every case, so the viewer always gets an answer; url and fileName travel with
        // the file.
        activity.runOnUiThread(new TaskRunnable(activity, url, file, fileName, 2));
        return Unit.INSTANCE;
    }
}
