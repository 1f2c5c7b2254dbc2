/*
 * Runs one of two jobs chosen by mode. In mode 0, target is the MainActivity: the URL in input is
 * downloaded into a temp file in the activity's cache dir, and a Pair of (file, error message) is
 * posted to the UI thread through EggAudioDownloadTask. In any other mode, target is a Regex that
 * is searched over input from startIndex. Mode 0 blocks on network and file I/O until the copy
 * finishes or times out, so it belongs on a background thread.
 */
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
    /**
     * Only 0 is tested. Every other value takes the regex branch.
     */
    public final int mode;
    /**
     * invoke casts this to MainActivity or Regex according to mode, so a mismatched pair throws
     * ClassCastException.
     */
    public final Object target;
    public final CharSequence input;
    /**
     * In mode 0 this is only handed on to EggAudioDownloadTask. In other modes, Regex.find throws
     * IndexOutOfBoundsException unless it is between 0 and input's length.
     */
    public final int startIndex;

    /**
     * input is declared as String here, which is what lets mode 0 cast the CharSequence field back
     * to String.
     */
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
                Object defaultSuffix = ".tmp";
                String url = (String) input;
                Object suffixOrFailure;
                try {
                    String lastPathSegment = Uri.parse(url).getLastPathSegment();
                    if (lastPathSegment == null) {
                        lastPathSegment = "";
                    }
                    // getName keeps only the text after the last separator in the segment.
                    String name = new File(lastPathSegment).getName();
                    String sanitized = new Regex("").replace(name, "");
                    // A fixed locale keeps the lowercasing the same on every device, for example
                    // for 'I' under a Turkish locale.
                    String lowerName = sanitized.toLowerCase(Locale.US);
                    if (!StringsKt.isBlank(lowerName)) {
                        // The suffix is the whole sanitized file name with a dot in front, not
                        // just its extension.
                        suffixOrFailure = "." + lowerName;
                    } else {
                        suffixOrFailure = defaultSuffix;
                    }
                } catch (Throwable th) {
                    suffixOrFailure = ResultKt.createFailure(th);
                }
                // A failure comes back as Result.Failure and is replaced, so suffix is always a
                // String below.
                if (suffixOrFailure instanceof Result.Failure) suffixOrFailure = defaultSuffix;

                String suffix = (String) suffixOrFailure;

                Pair downloadResult;
                File tempFile = null;
                try {
                    // openConnection does not connect yet, so the timeouts and headers below still
                    // take effect.
                    URLConnection connection = new URL(url).openConnection();
                    // Both connecting and each wait for data give up after 8000 ms, and the
                    // resulting exception ends in the catch below.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // Redirects and headers are set only for HTTP(S) connections. Other schemes
                    // are read as they are.
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection http = (HttpURLConnection) connection;
                        http.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("User-Agent", "Scavnj/5.28.1");
                        connection.setRequestProperty("Accept", "audio/*,*/*;q=0.8");
                    }

                    // The file exists before the request is sent, so any later failure must delete
                    // it.
                    tempFile = File.createTempFile("egg_audio_", suffix, ((MainActivity) target).getCacheDir());

                    // This sends the request. For an HTTP error status, HttpURLConnection throws
                    // here instead of returning a stream.
                    InputStream inStream = connection.getInputStream();
                    try {
                        FileOutputStream outStream = new FileOutputStream(tempFile);
                        try {
                            Intrinsics.checkNotNull(inStream);
                            // Copies in 8192-byte chunks until end of stream. The streams are then
                            // closed output first, then input.
                            ByteStreamsKt.copyTo(inStream, outStream, 8192);
                        } catch (Throwable th) {
                            // closeFinally closes the stream and adds any close error to th as
                            // suppressed, so th is what propagates.
                            CloseableKt.closeFinally(outStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(outStream, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(inStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(inStream, null);
                    // On success the file slot is set. On failure it is null and the message
                    // explains why.
                    downloadResult = new Pair(tempFile, "");
                } catch (Exception e) {
                    // The error result carries no file, so an empty or partial one is removed here.
                    if (tempFile != null) tempFile.delete();
                    String rawMessage = e.getMessage();
                    // An exception without a message is reported by its class name, e.g.
                    // "SocketTimeoutException".
                    if (rawMessage == null) rawMessage = e.getClass().getSimpleName();
                    // Only the first line is kept: a message "Timeout\nretry" becomes "Timeout".
                    String firstLine = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(rawMessage));
                    downloadResult = new Pair(null, firstLine != null ? firstLine : "");
                }
                MainActivity activity = (MainActivity) target;
                // The outcome, startIndex and url are posted to the UI thread. This method does
                // not wait for that code to run.
                activity.runOnUiThread(new EggAudioDownloadTask(downloadResult, activity, startIndex, url));
                return Unit.INSTANCE;
            default:
                // In the other modes, target is a Regex; the search starts at startIndex and
                // returns null when there is no match.
                Regex regex = (Regex) target;
                Intrinsics.checkNotNullParameter(input, "input");
                // The result is a MatchResult, or null when nothing matches from startIndex on.
                return regex.find(input, startIndex);
        }
    }
}
