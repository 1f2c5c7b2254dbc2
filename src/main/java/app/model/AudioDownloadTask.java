package app.model;

import android.net.Uri;

import com.treasure.browser.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class AudioDownloadTask extends Lambda implements Function0 {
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
                    Intrinsics.checkNotNullExpressionValue(name, "name");
                    String sanitized = new Regex("").replace(name, "");
                    Locale US = Locale.US;
                    Intrinsics.checkNotNullExpressionValue(US, "US");
                    // Locale.US keeps lower-casing independent of the device locale; Turkish, for
                    // example, maps "I" differently.
                    String lower = sanitized.toLowerCase(US);
                    Intrinsics.checkNotNullExpressionValue(lower, "this as java.lang.String).toLowerCase(locale)");
                    if (!StringsKt.isBlank(lower)) {
                        resultSuffix = "." + lower;
                    } else {
                        resultSuffix = tmpSuffix;
                    }
                } catch (Throwable th) {
                    resultSuffix = ResultKt.createFailure(th);
                }
                // A failure comes back as Result.Failure and is replaced, so suffix is always a
                // String below.
                if (resultSuffix instanceof Result.Failure) resultSuffix = tmpSuffix;

                String suffix = (String) resultSuffix;

                Pair result;
                File tmp = null;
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

                    tmp = File.createTempFile("egg_audio_", suffix, ((MainActivity) target).getCacheDir());

                    InputStream ins = conn.getInputStream();
                    // Output closes before input. Each closeFinally receives the pending
                    // throwable, so a close error does not hide the original one.
                    try {
                        FileOutputStream fos = new FileOutputStream(tmp);
                        try {
                            Intrinsics.checkNotNull(ins);
                            ByteStreamsKt.copyTo(ins, fos, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fos, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(fos, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(ins, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(ins, null);
                    result = new Pair(tmp, "");
                } catch (Exception e) {
                    // The error result carries no file, so an empty or partial one is removed here.
                    if (tmp != null) tmp.delete();
                    String rawMsg = e.getMessage();
                    if (rawMsg == null) rawMsg = e.getClass().getSimpleName();
                    String mapped = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(rawMsg));
                    result = new Pair(null, mapped != null ? mapped : "");
                }
                MainActivity activity = (MainActivity) target;
                // Activity state is only touched from the UI thread, so the result is posted
                // there.
                activity.runOnUiThread(new EggAudioDownloadTask(result, activity, startIndex, url));
                return Unit.INSTANCE;
            default:
                // In the other modes, target is a Regex; the search starts at startIndex and
                // returns null when there is no match.
                Regex regex = (Regex) target;
                Intrinsics.checkNotNullParameter(input, "input");
                return regex.find(input, startIndex);
        }
    }
}
