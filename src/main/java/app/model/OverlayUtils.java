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
     * Appends str, then str2, then c, so "a", "b", ',' appends "ab,". A null str or str2 throws
     * NullPointerException.
     */
    public static void appendJoined(String str, String str2, StringBuilder sb, char c) {
        sb.append(str.concat(str2));
        sb.append(c);
    }

    /**
     * str2 is appended as is, without encoding.
     */
    public static void appendUrlEncoded(String str, StringBuilder sb, String str2) throws UnsupportedEncodingException {
        sb.append(ApiClient.urlEncode(str));
        sb.append(str2);
    }
}
