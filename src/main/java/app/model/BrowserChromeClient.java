/*
 * Connects WebView page events to MainActivity: page titles and icon arrival update the activity's
 * tab and title state, and web file-input requests become a system document picker. The file
 * chooser path stores the page's callback in the activity's fileCallback field. It then turns the
 * page's accept list into MIME types and launches the picker under FILE_CHOOSER_REQUEST_CODE,
 * which leaves the activity to deliver the picked URIs to that stored callback.
 */
package app.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Held for the client's lifetime; every callback here writes straight into this activity's
     * fields or calls its methods.
     */
    public final MainActivity activity;

    public BrowserChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // The null checks throw at once on a null view or icon, before any tab update happens.
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(icon, "icon");
        // The icon bitmap itself is not passed on. Only the page title reaches updateCurrentTab,
        // with a null title turned into an empty string, and the first argument is always null.
        String title = view.getTitle();
        if (title == null) {
            title = "";
        }
        this.activity.updateCurrentTab(null, title);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(title, "title");
        super.onReceivedTitle(view, title);
        // A title that is empty or only whitespace is stored as null rather than as an empty
        // string, so currentTitle is either null or non-blank text; for example "  News  " becomes
        // "News".
        String trimmedTitle = StringsKt.trim(title).toString();
        if (StringsKt.isBlank(trimmedTitle)) {
            trimmedTitle = null;
        }
        this.activity.currentTitle = trimmedTitle;
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams
    ) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(filePathCallback, "filePathCallback");
        Intrinsics.checkNotNullParameter(fileChooserParams, "fileChooserParams");
        // Only one chooser can be pending at a time. An earlier callback is answered with null
        // first, which cancels that request, before the new callback replaces it.
        ValueCallback<Uri[]> previousCallback = this.activity.fileCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        this.activity.fileCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Intrinsics.checkNotNullExpressionValue(acceptTypes, "getAcceptTypes(...)");
        ArrayList mappedTypes = new ArrayList();
        for (String type : acceptTypes) {
            String trimmedType = StringsKt.trim(type).toString();
            // Locale.US keeps lowercasing independent of the device language, so entries compare
            // reliably against the fixed extension names below.
            String lowerType = trimmedType.toLowerCase(Locale.US);
            // Wildcards pass as they are; bare extensions become MIME types, other entries need a type/subtype form.
            if (!StringsKt.isBlank(lowerType)) {
                if (!Intrinsics.areEqual(lowerType, "*/*")
                        && !StringsKt.endsWith(lowerType, "/*", false)) {
                    if (Intrinsics.areEqual(lowerType, ".png") || Intrinsics.areEqual(lowerType, "png")) {
                        lowerType = "image/png";
                    } else if (Intrinsics.areEqual(lowerType, ".jpg")
                            || Intrinsics.areEqual(lowerType, ".jpeg")
                            || Intrinsics.areEqual(lowerType, "jpg")
                            || Intrinsics.areEqual(lowerType, "jpeg")) {
                        lowerType = "image/jpeg";
                    } else if (Intrinsics.areEqual(lowerType, ".webp") || Intrinsics.areEqual(lowerType, "webp")) {
                        lowerType = "image/webp";
                    } else if (Intrinsics.areEqual(lowerType, ".gif") || Intrinsics.areEqual(lowerType, "gif")) {
                        lowerType = "image/gif";
                    } else if (Intrinsics.areEqual(lowerType, ".heic") || Intrinsics.areEqual(lowerType, "heic")) {
                        lowerType = "image/heic";
                    } else if (Intrinsics.areEqual(lowerType, ".heif") || Intrinsics.areEqual(lowerType, "heif")) {
                        lowerType = "image/heif";
                    } else if (StringsKt.indexOf(lowerType, '/', 0, false) < 0) {
                        lowerType = null;
                    }
                }
            } else {
                // Blank entries never reach the MIME list.
                lowerType = null;
            }
            if (lowerType != null) {
                mappedTypes.add(lowerType);
            }
        }
        // Duplicates are removed in first-seen order, so ".png" and "png" in the same list yield a
        // single "image/png".
        List distinctMimeTypes = CollectionsKt.distinct(mappedTypes);
        String[] mimeTypes;
        // If no entry survived the mapping, the picker falls back to any image type.
        if (distinctMimeTypes.isEmpty()) {
            mimeTypes = new String[]{"image/*"};
        } else {
            mimeTypes = (String[]) distinctMimeTypes.toArray(new String[0]);
        }
        try {
            this.activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes), MainActivity.FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (Exception exception) {
            // If the picker cannot be launched, the stored callback is cleared and false is
            // returned, so no stale callback stays pending for a picker that never opened.
            this.activity.fileCallback = null;
            return false;
        }
    }
}
