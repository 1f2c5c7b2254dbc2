/*
 * Routes clicks from many buttons of MainActivity through one listener type, each instance built
 * with a fixed action code that onClick switches on. Each branch reads views and fields of the
 * activity, then calls its methods to show or hide panels, move through web or PDF pages, share,
 * bookmark, or open local asset pages. Before using a late-initialised view, a branch checks it
 * and throws an uninitialized-property exception if it is still unset. Many menu-item branches
 * first collapse the menu section they sit in, then run their action. The activity is the only
 * shared state; the listener itself never changes after construction.
 */
package app.model;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity and one action code; the same class serves every button,
 * so the code passed at construction alone decides what a click does.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; codes 0 to 27 have their own branch, and any other
     * value, negative or above 27, falls through to the default, which toggles the "other" menu
     * section.
     */
    public final int action;
    /**
     * Every branch reads and changes state only through this activity, so the listener must not
     * outlive it.
     */
    public final MainActivity activity;

    /**
     * Stores both values unchanged; nothing validates the action code, since unknown codes are
     * handled by the default branch.
     */
    public ActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Throws if the stored activity is null; every branch repeats this check before
                // touching the activity.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Function0<Unit> primaryAction = activity.primaryAction;
                // The popup is hidden before the action runs, and even when there is no action, so
                // the click always dismisses it.
                activity.hideTreasurePopup();
                if (primaryAction != null) {
                    primaryAction.invoke();
                    return;
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Function0<Unit> secondaryAction = activity.secondaryAction;
                // Same order as the primary action button: hide first, then run the action if one
                // is set.
                activity.hideTreasurePopup();
                if (secondaryAction != null) {
                    secondaryAction.invoke();
                    return;
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View popup = activity.popupSecondaryAction;
                // Intrinsics.throwUninitializedPropertyAccessException always throws, so the throw
                // null after it is never reached and only ends the branch for Java's flow rules;
                // every later unset-view check works the same way.
                if (popup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("popupSecondaryAction");
                    throw null;
                }
                // The treasure popup is hidden only while the
                // secondary-action popup is not showing. While it is showing, this click does
                // nothing.
                if (popup.getVisibility() != View.VISIBLE) {
                    activity.hideTreasurePopup();
                    return;
                }
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                EditText addressBar = activity.addressBar;
                if (addressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("addressBar");
                    throw null;
                }
                // Passes the raw address-bar text, untrimmed, to navigateTo, then hides the
                // keyboard so the loaded page is not covered.
                activity.navigateTo(addressBar.getText().toString());
                activity.hideAddressBarKeyboard();
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View pdfPanel = activity.pdfViewerPanel;
                if (pdfPanel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pdfViewerPanel");
                    throw null;
                }
                // Back button: an open PDF viewer is closed first instead of navigating, so one
                // press leaves the PDF and a second press moves back in web history.
                if (pdfPanel.getVisibility() == View.VISIBLE) {
                    activity.hidePdfViewer();
                } else {
                    WebView webView = activity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // Only steps back when the WebView has history; on the first page the click
                    // changes nothing but still refreshes the button below.
                    if (webView.canGoBack()) {
                        WebView backWebView = activity.webView;
                        if (backWebView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        backWebView.goBack();
                    }
                }
                // Runs after either path so the back button's state matches the new PDF and
                // history state.
                activity.updateBackButton();
                return;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View panel = activity.sessionPanel;
                if (panel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionPanel");
                    throw null;
                }
                // Acts as a toggle: the panel's current visibility decides whether this click
                // hides or shows it.
                if (panel.getVisibility() == View.VISIBLE) {
                    activity.hideSessionPanel();
                } else {
                    activity.showSessionPanel();
                }
                return;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hidePdfViewer();
                return;
            }
            case 7: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Asks for the page before the current one; from page 0 this passes -1, and
                // showPdfPage decides what to do with it.
                activity.showPdfPage(activity.currentPdfPageIndex - 1);
                return;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Asks for the page after the current one; the upper limit is left to showPdfPage.
                activity.showPdfPage(activity.currentPdfPageIndex + 1);
                return;
            }
            case 9: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout settingsSectionContent = activity.settingsSectionContent;
                if (settingsSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView settingsSectionArrow = activity.txtSettingsSectionArrow;
                if (settingsSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
                // The settings section is collapsed on every click, even when bubbles are already
                // on and nothing else happens.
                MainActivity.collapseSection(settingsSectionContent, settingsSectionArrow);
                // Only turns bubbles on; when they are already enabled this branch never turns
                // them off.
                if (!activity.isBubblesEnabled()) {
                    // apply() writes asynchronously, so the backup written
                    // next may run before the preference reaches disk.
                    activity.getSharedPreferences("browser_bubbles", Context.MODE_PRIVATE).edit().putBoolean("bubbles_enabled", true).apply();
                    // Persists the backup after the flag is set so the backup includes
                    // bubbles_enabled = true.
                    activity.writeBackupBundle();
                    activity.updateBubblesToggle();
                    // A treasure check only runs when a non-blank current URL exists, since
                    // maybeShowTreasure needs a page to check.
                    if (!StringsKt.isBlank(activity.currentUrl)) {
                        activity.maybeShowTreasure(activity.currentUrl);
                    }
                    // Reloads the current page so the now-enabled bubbles take effect on it.
                    activity.loadCurrentPage();
                    return;
                }
                return;
            }
            case 10: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showMessagesPage();
                return;
            }
            case 11: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainActivity.showConnectionsPage(activity, null, false, 6);
                return;
            }
            case 12: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.loadRewardsPage();
                return;
            }
            case 13: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                // Collapses the other section before the prompt so the menu is closed when the
                // prompt appears.
                MainActivity.promptDeveloperCode(activity);
                return;
            }
            case 14: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                activity.showProfilePage();
                return;
            }
            case 15: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                activity.showFeedbackPage();
                return;
            }
            case 16: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout pageSectionContent = activity.pageSectionContent;
                if (pageSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pageSectionContent");
                    throw null;
                }
                TextView pageSectionArrow = activity.txtPageSectionArrow;
                if (pageSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPageSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(pageSectionContent, pageSectionArrow);
                // Closes any open PDF so the share acts on the web page.
                activity.hidePdfViewerIfVisible();
                // Prefers the activity's currentUrl and only falls back to the WebView's URL when
                // it is blank; a null WebView URL becomes "".
                String shareUrl = activity.currentUrl;
                if (StringsKt.isBlank(shareUrl)) {
                    WebView webView = activity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    String webViewUrl = webView.getUrl();
                    shareUrl = webViewUrl != null ? webViewUrl : "";
                }
                // Trims whitespace before checking, so a URL with stray spaces still shares
                // cleanly.
                String shareText = StringsKt.trim(shareUrl).toString();
                if (!StringsKt.isBlank(shareText) && URLUtil.isNetworkUrl(shareText)) {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    // A chooser is always shown; if no activity can handle it, the
                    // ActivityNotFoundException is turned into a message instead of a crash.
                    try {
                        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (ActivityNotFoundException e) {
                        activity.showMessage("No app is available to share this page.");
                    }
                } else {
                    activity.showMessage("Open a web page first.");
                }
                // The session panel is hidden in every outcome of a share: success, no app, or no
                // web page.
                activity.hideSessionPanel();
                return;
            }
            case 17: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout pageSectionContent = activity.pageSectionContent;
                if (pageSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pageSectionContent");
                    throw null;
                }
                TextView pageSectionArrow = activity.txtPageSectionArrow;
                if (pageSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPageSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(pageSectionContent, pageSectionArrow);
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Bookmarking uses the WebView's URL, not currentUrl as sharing does, so it saves
                // what the WebView is actually showing.
                String pageUrl = webView.getUrl();
                if (pageUrl == null) {
                    pageUrl = "";
                }
                if (StringsKt.isBlank(pageUrl) || StringsKt.startsWith(pageUrl, "file://", false)) {
                    activity.hideSessionPanel();
                    return;
                }
                WebView titleWebView = activity.webView;
                if (titleWebView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // A null title is treated like a blank one and gets the host fallback below.
                String title = titleWebView.getTitle();
                if (title == null) {
                    title = "";
                }
                // A blank or missing page title falls back to the hostWithoutWww form of the URL.
                if (StringsKt.isBlank(title)) {
                    title = MainActivity.hostWithoutWww(pageUrl);
                }
                Intrinsics.checkNotNullExpressionValue(title, "ifBlank(...)");
                // Reads the saved bookmarks; the array is changed in place and written back by
                // saveBookmarks below.
                JSONArray bookmarksArray = activity.loadBookmarksJson();
                // One timestamp fills saved_at, created_ts and updated_ts, so all three are equal
                // on the new object.
                long timestamp = System.currentTimeMillis();
                try {
                    JSONObject bookmarkObject = new JSONObject();
                    bookmarkObject.put("url", pageUrl);
                    bookmarkObject.put("title", title);
                    bookmarkObject.put("saved_at", timestamp);
                    bookmarkObject.put("created_ts", timestamp);
                    bookmarkObject.put("updated_ts", timestamp);
                    // Linear search for the first bookmark whose url equals this page; non-object
                    // entries are skipped. Example: in [a, b] with b matching, indexFound becomes
                    // 1.
                    int length = bookmarksArray.length();
                    int indexFound = -1;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        JSONObject existing = bookmarksArray.optJSONObject(index);
                        if (existing != null && Intrinsics.areEqual(existing.optString("url"), pageUrl)) {
                            indexFound = index;
                            break;
                        }
                        index++;
                    }
                    // A match is replaced in place at the same index, keeping order, with the new
                    // object and its fresh timestamps; no match appends, so [a, b] grows to [a, b,
                    // new] at index 2. Repeat bookmarks never create duplicates.
                    if (indexFound >= 0) {
                        bookmarksArray.put(indexFound, bookmarkObject);
                    } else {
                        bookmarksArray.put(bookmarkObject);
                    }
                } catch (JSONException e) {
                    // JSONException is checked, so it is passed through rethrow to leave this
                    // method unchanged without a throws clause.
                    throw rethrow(e);
                }
                // The local save happens before the request below, so the bookmark is stored even
                // if the request fails.
                activity.saveBookmarks(bookmarksArray);
                activity.hideSessionPanel();
                activity.showMessage("Page bookmarked");
                WebView requestTitleWebView = activity.webView;
                if (requestTitleWebView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The title is read again and given the same host fallback for the request,
                // separate from the stored title.
                String requestTitle = requestTitleWebView.getTitle();
                if (requestTitle == null) {
                    requestTitle = "";
                }
                if (StringsKt.isBlank(requestTitle)) {
                    requestTitle = MainActivity.hostWithoutWww(pageUrl);
                }
                Intrinsics.checkNotNullExpressionValue(requestTitle, "ifBlank(...)");
                // Sends an "add" request with the page URL and title; its result goes to a
                // CardRenderer built with this activity.
                ApiClient.bookmarkRequest(activity, "add", pageUrl, requestTitle, new CardRenderer(activity, 0));
                // Pulses the sessions button as feedback after a bookmark is saved.
                activity.pulseSessionsButton();
                return;
            }
            case 18: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hidePdfViewerIfVisible();
                activity.hideSessionPanel();
                // Sends a "list" request with no URL or title; the result is handled by a
                // BookmarkSyncCallback for this activity.
                ApiClient.bookmarkRequest(activity, "list", null, null, new BookmarkSyncCallback(activity, true));
                return;
            }
            case 19: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.hideSessionPanel();
                return;
            }
            case 20: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout pageSectionContent = activity.pageSectionContent;
                if (pageSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pageSectionContent");
                    throw null;
                }
                TextView pageSectionArrow = activity.txtPageSectionArrow;
                if (pageSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPageSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(pageSectionContent, pageSectionArrow);
                activity.loadHistoryPage();
                return;
            }
            case 21: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                activity.hidePdfViewerIfVisible();
                activity.hideSessionPanel();
                WebView webView = activity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Loads the bundled privacy page directly in the WebView; the PDF viewer and
                // session panel are closed first so it is visible.
                webView.loadUrl("file:///android_asset/privacy.html");
                return;
            }
            case 22: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                activity.hidePdfViewerIfVisible();
                activity.hideSessionPanel();
                // Stays "Unknown" when versionName is null or the package lookup throws; any
                // exception there is ignored so the about page still opens.
                String appVersion = "Unknown";
                try {
                    String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (versionName != null) {
                        appVersion = versionName;
                    }
                } catch (Exception ignored) {
                }
                // Uri.encode escapes the version for the query string, so "1.2 beta" becomes
                // "1.2%20beta" and characters such as & cannot split it.
                String aboutUrl = "file:///android_asset/about.html?version=" + Uri.encode(appVersion);
                WebView webView = activity.webView;
                // Checks the WebView in the opposite order from other branches, with the same
                // effect: load when set, throw when unset.
                if (webView != null) {
                    webView.loadUrl(aboutUrl);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
            case 23: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
                MainActivity.collapseSection(otherSectionContent, otherSectionArrow);
                // The dialog only asks for confirmation; deleting is left to
                // ResetDataClickListener, and this click returns as soon as the dialog is shown.
                AlertDialog.Builder resetDialogBuilder = new AlertDialog.Builder(activity);
                resetDialogBuilder.setTitle("Reset local data");
                resetDialogBuilder.setMessage("Delete bookmarks, history, rewards, bubble score, local settings, saved identity, and all scavnj backup files on this device? This cannot be undone.");
                resetDialogBuilder.setPositiveButton("Reset", new ResetDataClickListener(1, activity));
                // A null listener means Cancel only closes the dialog.
                resetDialogBuilder.setNegativeButton("Cancel", null);
                resetDialogBuilder.show();
                return;
            }
            case 24: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainActivity.loadInitialPage(activity);
                return;
            }
            case 25: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Passes true to checkForAppUpdate, which this branch uses for a check started
                // from the menu.
                activity.checkForAppUpdate(true);
                return;
            }
            case 26: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout pageSectionContent = activity.pageSectionContent;
                if (pageSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pageSectionContent");
                    throw null;
                }
                TextView pageSectionArrow = activity.txtPageSectionArrow;
                if (pageSectionArrow != null) {
                    // Toggles the page section open or closed, where other page-menu branches only
                    // collapse it.
                    activity.toggleSection(pageSectionContent, pageSectionArrow);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPageSectionArrow");
                    throw null;
                }
            }
            case 27: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout settingsSectionContent = activity.settingsSectionContent;
                if (settingsSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsSectionContent");
                    throw null;
                }
                TextView settingsSectionArrow = activity.txtSettingsSectionArrow;
                if (settingsSectionArrow != null) {
                    // Toggles the settings section; the bubbles branch above collapses the same
                    // pair of views.
                    activity.toggleSection(settingsSectionContent, settingsSectionArrow);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtSettingsSectionArrow");
                    throw null;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LinearLayout otherSectionContent = activity.otherSectionContent;
                if (otherSectionContent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("otherSectionContent");
                    throw null;
                }
                TextView otherSectionArrow = activity.txtOtherSectionArrow;
                if (otherSectionArrow != null) {
                    // Toggles the other section; every action code without its own case lands
                    // here, so a wrong code silently toggles this section.
                    activity.toggleSection(otherSectionContent, otherSectionArrow);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtOtherSectionArrow");
                    throw null;
                }
            }
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to the type parameter T is erased, so no runtime check happens and the original
        // throwable is thrown as is; the RuntimeException return type lets callers write throw
        // rethrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
