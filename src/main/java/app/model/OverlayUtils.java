package app.model;

import android.graphics.RectF;
import android.widget.TextView;

import com.treasure.browser.MainActivity;

import java.io.UnsupportedEncodingException;

/** Small helpers: overlay positioning, click binding and string building. */
public abstract class OverlayUtils {

    /** Returns {@code markerWidth} minus the given fraction of the rect's width. */
    public static float fractionToX(RectF layout, float fraction, float markerWidth) {
        // Example: width 200, fraction 0.25 and markerWidth 10 give 10 - 50 = -40.
        return markerWidth - layout.width() * fraction;
    }

    public static void bindClickListener(MainActivity activity, int action, TextView view) {
        view.setOnClickListener(new ActionClickListener(activity, action));
    }

    /**
     * Appends first, then second, then separator, so "a", "b", ',' appends "ab,". A null first or
     * second throws NullPointerException.
     */
    public static void appendJoined(String first, String second, StringBuilder sb, char separator) {
        sb.append(first.concat(second));
        sb.append(separator);
    }

    /**
     * suffix is appended as is, without encoding.
     */
    public static void appendUrlEncoded(String value, StringBuilder sb, String suffix) throws UnsupportedEncodingException {
        sb.append(ApiClient.urlEncode(value));
        sb.append(suffix);
    }
}
