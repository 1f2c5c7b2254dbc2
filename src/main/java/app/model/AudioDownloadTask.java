package app.model;

import android.net.Uri;

import com.treasure.browser.MainActivity;

import j1.Checks;

import l3.ButtonAction;

import m3.SuspendTask;

import a3.AudioFetchError;
import a3.AudioFetchResult;
import a3.Done;

import r3.MessageMap;

import s3.RegexHolder;
import s3.RegexMatch;
import s3.StringSanitizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.regex.Matcher;

public final class AudioDownloadTask extends SuspendTask implements ButtonAction {
    public final int mode;
    public final Object target;
    public final CharSequence input;
    public final int startIndex;

    public AudioDownloadTask(Object target, String input, int startIndex, int mode) {
        super(0);
        this.mode = mode;
        this.target = target;
        this.input = input;
        this.startIndex = startIndex;
    }

    // Mode 0 downloads the audio at the input URL into a temp file; otherwise finds the next regex match.
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                Object tmpSuffix = ".tmp";
                String url = (String) input;
                Object resultSuffix;
                try {
                    // The suffix is the whole sanitized file name, not just its extension.
                    // "clip.mp3" would give ".clip.mp3" if the sanitizer leaves it unchanged.
                    // Rejected names fall back to ".tmp".
                    String lastPathSegment = Uri.parse(url).getLastPathSegment();
                    if (lastPathSegment == null) {
                        lastPathSegment = "";
                    }
                    // getName keeps only the final path element, so no directory part reaches
                    // createTempFile.
                    String name = new File(lastPathSegment).getName();
                    Checks.requireValue(name, "name");
                    String sanitized = StringSanitizer.sanitizeName(name, "");
                    Locale US = Locale.US;
                    Checks.requireValue(US, "US");
                    // Locale.US keeps lower-casing independent of the device locale; Turkish, for
                    // example, maps "I" differently.
                    String lower = sanitized.toLowerCase(US);
                    Checks.requireValue(lower, "this as java.lang.String).toLowerCase(locale)");
                    if (!StringSanitizer.isUnsafeExtension(lower)) {
                        resultSuffix = "." + lower;
                    } else {
                        resultSuffix = tmpSuffix;
                    }
                } catch (Throwable th) {
                    resultSuffix = Checks.failure(th);
                }
                // A failure comes back as AudioFetchError and is replaced, so suffix is always a
                // String below.
                if (resultSuffix instanceof AudioFetchError) resultSuffix = tmpSuffix;

                String suffix = (String) resultSuffix;

                AudioFetchResult result;
                try {
                    URLConnection conn = new URL(url).openConnection();
                    // 8000 ms caps both connecting and each read, so a stalled server cannot hold
                    // the task indefinitely.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    if (conn instanceof HttpURLConnection) {
                        HttpURLConnection http = (HttpURLConnection) conn;
                        http.setInstanceFollowRedirects(true);
                        conn.setRequestProperty("User-Agent", "Scavnj/5.28.1");
                        conn.setRequestProperty("Accept", "audio/*,*/*;q=0.8");
                    }

                    File tmp = File.createTempFile("egg_audio_", suffix, ((MainActivity) target).getCacheDir());

                    InputStream ins = conn.getInputStream();
                    // Output closes before input. Each closeFinally receives the pending
                    // throwable, so a close error does not hide the original one.
                    try {
                        FileOutputStream fos = new FileOutputStream(tmp);
                        try {
                            Checks.checkNotNull(ins);
                            Checks.copyStream(ins, fos);
                        } catch (Throwable th) {
                            Checks.closeFinally(fos, th);
                            throw th;
                        }
                        Checks.closeFinally(fos, null);
                    } catch (Throwable th) {
                        Checks.closeFinally(ins, th);
                        throw th;
                    }
                    Checks.closeFinally(ins, null);
                    result = new AudioFetchResult(tmp, "");
                } catch (Exception e) {
                    String rawMsg = e.getMessage();
                    if (rawMsg == null) rawMsg = e.getClass().getSimpleName();
                    String mapped = (String) MessageMap.lookup(StringSanitizer.cleanMessage(rawMsg));
                    result = new AudioFetchResult(null, mapped != null ? mapped : "");
                }
                MainActivity activity = (MainActivity) target;
                // Activity state is only touched from the UI thread, so the result is posted
                // there.
                activity.runOnUiThread(new EggAudioDownloadTask(result, activity, startIndex, url));
                return Done.INSTANCE;
            default:
                // In the other modes, target is a RegexHolder; the search starts at startIndex and
                // returns null when there is no match.
                RegexHolder regex = (RegexHolder) target;
                regex.getClass();
                Checks.requireParam(input, "input");
                Matcher matcher = regex.pattern.matcher(input);
                Checks.requireValue(matcher, "nativePattern.matcher(input)");
                return matcher.find(startIndex) ? new RegexMatch(matcher, input) : null;
        }
    }
}
