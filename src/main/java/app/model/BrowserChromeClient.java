package app.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BrowserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public BrowserChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        j1.a_2.k(view, "view");
        j1.a_2.k(icon, "icon");
        String title = view.getTitle();
        if (title == null) {
            title = "";
        }
        int i = MainActivity.REQUEST_CODE;
        this.activity.updateCurrentTab(null, title);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        j1.a_2.k(view, "view");
        j1.a_2.k(title, "title");
        super.onReceivedTitle(view, title);
        String t = s3.m_2.Q(title).toString();
        if (s3.m_2.A(t)) {
            t = null;
        }
        this.activity.currentUrl2 = t;
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams
    ) {
        j1.a_2.k(webView, "webView");
        j1.a_2.k(filePathCallback, "filePathCallback");
        j1.a_2.k(fileChooserParams, "fileChooserParams");
        ValueCallback<Uri[]> previousCallback = this.activity.fileCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        this.activity.fileCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        j1.a_2.j(acceptTypes, "getAcceptTypes(...)");
        ArrayList mappedTypes = new ArrayList();
        for (String type : acceptTypes) {
            String t = s3.m_2.Q(type).toString();
            Locale locale = Locale.US;
            j1.a_2.j(locale, "US");
            String lowerType = t.toLowerCase(locale);
            j1.a_2.j(lowerType, "this as java.lang.String).toLowerCase(locale)");
            // Wildcards pass as they are; bare extensions become MIME types, other entries need a type/subtype form.
            if (!s3.m_2.A(lowerType)) {
                if (!j1.a_2.c(lowerType, "*/*")
                        && !s3.m_2.s(lowerType, "/*", false)) {
                    if (j1.a_2.c(lowerType, ".png") || j1.a_2.c(lowerType, "png")) {
                        lowerType = "image/png";
                    } else if (j1.a_2.c(lowerType, ".jpg")
                            || j1.a_2.c(lowerType, ".jpeg")
                            || j1.a_2.c(lowerType, "jpg")
                            || j1.a_2.c(lowerType, "jpeg")) {
                        lowerType = "image/jpeg";
                    } else if (j1.a_2.c(lowerType, ".webp") || j1.a_2.c(lowerType, "webp")) {
                        lowerType = "image/webp";
                    } else if (j1.a_2.c(lowerType, ".gif") || j1.a_2.c(lowerType, "gif")) {
                        lowerType = "image/gif";
                    } else if (j1.a_2.c(lowerType, ".heic") || j1.a_2.c(lowerType, "heic")) {
                        lowerType = "image/heic";
                    } else if (j1.a_2.c(lowerType, ".heif") || j1.a_2.c(lowerType, "heif")) {
                        lowerType = "image/heif";
                    } else if (s3.m_2.x(lowerType, '/', false, 2) < 0) {
                        lowerType = null;
                    }
                }
            } else {
                lowerType = null;
            }
            if (lowerType != null) {
                mappedTypes.add(lowerType);
            }
        }
        List distinctMimeTypes = b3.m_2.O(mappedTypes);
        String[] mimeTypes;
        if (distinctMimeTypes.isEmpty()) {
            mimeTypes = new String[]{"image/*"};
        } else {
            mimeTypes = (String[]) distinctMimeTypes.toArray(new String[0]);
        }
        try {
            this.activity.fileChooserLauncher.C(mimeTypes);
            return true;
        } catch (Exception exception) {
            this.activity.fileCallback = null;
            return false;
        }
    }
}
