/*
 * Runs one UI step against a MainActivity, chosen by the action index given at construction.
 * Several branches read a view field from the activity, throw if it was never set, then hide,
 * resize or scroll that view. Other branches call activity methods such as refreshBubblesStatus or
 * showInstallDialog. Action 4 repositions treasures from the WebView scroll state and schedules
 * the next check. Any index outside 0 to 8 builds the profile page as HTML from one ApiClient
 * snapshot and loads it into the activity's WebView.
 */
package app.model;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.treasure.browser.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/** Runs one of several MainActivity UI tasks, chosen by the action index. */
public final class MainActivityTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 through 8 each have a case, and every other value,
     * negatives included, falls to the default branch that renders the profile page.
     */
    public final int action;
    /**
     * Every branch reads or changes state on this activity. Each branch first passes it to
     * Intrinsics.checkNotNullParameter, which throws when it is null.
     */
    public final MainActivity activity;

    /**
     * Neither argument is checked here, so a wrong action value only shows up in run, where it
     * selects the profile page.
     */
    public MainActivityTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Each case returns or throws on its own, so no branch falls through into the next one.
        switch (action) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View sessionPanel = activity.sessionPanel;
                // A null sessionPanel always ends in an exception on this path, because throw null
                // raises NullPointerException if throwUninitializedPropertyAccessException returns. Every other required view
                // below follows the same rule.
                if (sessionPanel != null) {
                    sessionPanel.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionPanel");
                    throw null;
                }
            }
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showInstallDialog();
                return;
            }
            // Cases 2 and 5 run the same call, so either index refreshes the bubbles status.
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshBubblesStatus();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Example: widthPixels 1080 gives 0.50 × 1080 = 540 before MathKt.roundToInt. If
                // dpToPx(220) returned 660, the menu would be 660 wide.
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Half the screen width, but never narrower than 220dp.
                int halfWidth = MathKt.roundToInt(metrics.widthPixels * 0.50f);
                int menuWidth = activity.dpToPx(220);
                // Takes the larger of the two values. A tie gives the same width either way, so
                // the 220dp floor wins only when half the screen is strictly narrower.
                if (halfWidth >= menuWidth) {
                    menuWidth = halfWidth;
                }
                View sessionPanelMenu = activity.sessionPanelMenu;
                if (sessionPanelMenu != null) {
                    // The activity's existing LayoutParams object is changed in place and then set
                    // back on the view, which makes Android lay it out again; only the width
                    // changes.
                    ViewGroup.LayoutParams layoutParams = sessionPanelMenu.getLayoutParams();
                    layoutParams.width = menuWidth;
                    sessionPanelMenu.setLayoutParams(layoutParams);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionPanelMenu");
                    throw null;
                }
            }
            case 4: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // treasureLoopTask is cleared before the early return, so it ends up null even when no
                // treasures are active.
                activity.treasureLoopTask = null;
                // With no active treasures the branch ends here without calling
                // scheduleTreasureCheck, so this task does not reschedule itself in that case.
                if (!activity.hasActiveTreasures()) {
                    return;
                }
                // Placement needs three things: a non-blank currentUrl, and a WebView with
                // positive width and positive height. webView is read again for each check and
                // each scroll value, and every read throws if the field was never set.
                if (!StringsKt.isBlank(activity.currentUrl)) {
                    View webViewForWidth = activity.webView;
                    if (webViewForWidth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    } else if (webViewForWidth.getWidth() > 0) {
                        View webViewForHeight = activity.webView;
                        if (webViewForHeight == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        } else if (webViewForHeight.getHeight() > 0) {
                            View webViewForScrollX = activity.webView;
                            if (webViewForScrollX == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                            // Scroll offsets are taken only after the size checks pass, so
                            // placeTreasures never gets offsets from a WebView with zero size.
                            int scrollX = webViewForScrollX.getScrollX();
                            View webViewForScrollY = activity.webView;
                            if (webViewForScrollY == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                            int scrollY = webViewForScrollY.getScrollY();
                            // Placement runs before the next check is scheduled, so each run of
                            // action 4 that reaches this point positions the treasures once and
                            // then queues one more check.
                            activity.placeTreasures(activity.pageScale, scrollX, scrollY);
                            activity.scheduleTreasureCheck();
                            return;
                        }
                    }
                }
                // This is reached when StringsKt.isBlank(activity.currentUrl) is true or the WebView has zero size.
                // Only the reschedule happens.
                activity.scheduleTreasureCheck();
                return;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshBubblesStatus();
                return;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Only hides the popup. Its content and any other treasure state are left as they
                // are.
                View treasurePopup = activity.treasurePopup;
                if (treasurePopup != null) {
                    treasurePopup.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("treasurePopup");
                    throw null;
                }
            }
            case 7: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ScrollView scrollView = activity.pdfScrollView;
                if (scrollView != null) {
                    // Scrolls the PDF view back to its top-left corner.
                    scrollView.scrollTo(0, 0);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("pdfScrollView");
                    throw null;
                }
            }
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Skips the message when the activity is finishing or destroyed, so nothing is
                // shown on a screen that is closing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.showMessage("You're already on the latest version.");
                return;
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // One snapshot is read once and feeds every field of the page, so username,
                // pairing code, expiry and device list all come from the same read.
                DeveloperSnapshot snapshot = ApiClient.currentState();
                // The trimmed username is used in three ways: raw for the blank test in the
                // identity row, escaped for the input's value attribute, and escaped again for
                // display.
                String username = StringsKt.trim(snapshot.username).toString();
                String escapedUsername = MainActivity.escapeHtml(username);
                // The trimmed pairing code is shown in the Active code row. When StringsKt.isBlank is true
                // for it, a placeholder sentence is shown instead.
                String pairingCode = StringsKt.trim(snapshot.pairingCode).toString();
                // This shared empty string is the fallback for the expiry text and for the Expires
                // row.
                String empty = "";
                // pairingExpiresTs of 0 or below leaves expires empty, which later drops the whole
                // Expires row from the page.
                String expires = snapshot.pairingExpiresTs > 0 ? MainActivity.formatTimestamp(snapshot.pairingExpiresTs, "") : empty;
                // An empty device list gives a single placeholder div. Otherwise each device
                // becomes one card from CardRenderer, and the cards are joined by newlines; a
                // limit of -1 means the list is never cut short, so the "..." marker is never
                // added.
                String pairedDevicesHtml = snapshot.pairedDevices.isEmpty() ? "<div class=\"empty\">No paired devices yet.</div>" : CollectionsKt.joinToString(snapshot.pairedDevices, "\n", "", "", -1, "...", new CardRenderer(activity, 19));
                // The page is built in a fixed order: head and styles, navigation links, identity
                // card, pairing card, then the paired devices list. Each append continues the
                // markup left open by the one before.
                StringBuilder page = new StringBuilder();
                page.append("\n            <!doctype html>\n            <html lang=\"en\">\n            <head>\n              <meta charset=\"utf-8\">\n              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n              <title>trailfind Profile</title>\n              <style>\n                body { margin: 0; font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", sans-serif; background: #eff4f1; color: #173225; }\n                .shell { max-width: 860px; margin: 0 auto; padding: 24px 16px 40px; }\n                .hero, .card { background: #fff; border: 1px solid #dce9e0; border-radius: 22px; padding: 22px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); }\n                .card { margin-top: 14px; }\n                h1 { margin: 0 0 8px; font-size: 30px; }\n                h2 { margin: 0 0 12px; font-size: 20px; }\n                .sub { margin: 0; color: #5f786b; line-height: 1.55; }\n                .diag-grid { display: grid; gap: 8px; }\n                .diag-row { display: flex; flex-direction: column; gap: 6px; padding: 10px 12px; border-radius: 12px; background: #f6faf7; font-size: 14px; }\n                .diag-row span { color: #5f786b; }\n                .diag-row strong { min-width: 0; color: #173225; word-break: break-word; overflow-wrap: anywhere; }\n                .small { margin-top: 10px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n                .mono { font-family: ui-monospace, SFMono-Regular, Menlo, Consolas, monospace; font-size: 13px; }\n                .username-grid { display: grid; gap: 10px; }\n                .username-row { display: flex; gap: 10px; flex-wrap: wrap; align-items: center; }\n                .username-input { flex: 1 1 220px; border: 1px solid #dce9e0; border-radius: 14px; padding: 11px 12px; font: inherit; font-size: 15px; color: #173225; background: #fbfdfc; }\n                .username-input:focus { outline: 2px solid rgba(24, 169, 87, 0.22); outline-offset: 2px; }\n                .actions { display: flex; gap: 10px; margin-top: 14px; flex-wrap: wrap; }\n                .paired-list { display: grid; gap: 10px; margin-top: 12px; }\n                .paired-device, .empty { border: 1px solid #dce9e0; border-radius: 16px; padding: 12px; background: #f8fbf9; }\n                .paired-device strong, .paired-device span { display: block; overflow-wrap: anywhere; }\n                .paired-device span { color: #6e867a; font-size: 13px; line-height: 1.5; }\n                a { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n                a.primary { background: #18a957; color: #fff; }\n                a.secondary { background: #edf3ef; color: #25453a; }\n                .page-nav { display: flex; justify-content: space-between; align-items: center; gap: 12px; margin: 0 0 22px; flex-wrap: wrap; }\n");
                page.append(".nav-button { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n");
                page.append(".nav-button-primary { background: #18a957; color: #fff; }\n");
                page.append(".nav-button-share { width: 90%; text-align: center; background: #e2efe5; color: #234637; }\n");
                page.append(".nav-button-menu { width: 90%; background: #e4e6e2; color: #4a554d; }\n");
                // Below 640px wide, the navigation links stack vertically and stretch to full
                // width.
                page.append("@media (max-width: 640px) {\n");
                page.append("  .page-nav { flex-direction: column; align-items: stretch; }\n");
                page.append("  .nav-button { width: 90%; text-align: center; }\n");
                page.append("}\n");
                page.append("              </style>\n            </head>\n            <body>\n              <div class=\"shell\">\n                <div class=\"page-nav\">\n  <a class=\"nav-button nav-button-share\" href=\"trailfind://share-app\">Like TRAILFIND? Share it!</a>\n  <a class=\"nav-button nav-button-primary\" href=\"trailfind://browser-return\">Back to Browser</a>\n  <a class=\"nav-button nav-button-menu\" href=\"trailfind://menu-open\">Back to Menu</a>\n</div>\n                <div class=\"hero\">\n                  <h1>Profile</h1>\n                  <p class=\"sub\">Create or update the username tied to this install ID. This is the name you share with private connections.</p>\n                </div>\n\n                <div class=\"card\">\n                  <h2>My Identity</h2>\n                  <div class=\"diag-grid\">\n                    <div class=\"diag-row\"><span>Current username</span><strong>");
                // A blank username shows the text Not set, and that text also passes through
                // escapeHtml.
                page.append(MainActivity.escapeHtml(StringsKt.isBlank(username) ? "Not set" : username));
                page.append("</strong></div>\n                    <div class=\"diag-row\"><span>Status</span><strong>");
                // Status comes only from snapshot.usernameReady, not from whether the trimmed
                // username is blank, so the two rows can disagree.
                page.append(snapshot.usernameReady ? "Ready to use" : "Not set yet");
                page.append("</strong></div>\n                    <div class=\"diag-row\"><span>Install ID</span><strong class=\"mono\">");
                page.append(MainActivity.escapeHtml(snapshot.installId));
                page.append("</strong></div>\n                  </div>\n                  <div class=\"username-grid\" style=\"margin-top: 14px;\">\n                    <label for=\"usernameInput\" class=\"small\" style=\"margin-top:0;\">If you are not pairing another device with this installation, please choose a unique username for this install ID. Leave this field blank if you are pairing with another device and move to the Device Pairing section.</label>\n                    <div class=\"username-row\">\n                      <input id=\"usernameInput\" class=\"username-input\" type=\"text\" maxlength=\"24\" value=\"");
                page.append(escapedUsername);
                // Pair Device sends both pairing_code and expected_username, each run through
                // encodeURIComponent, so an empty field arrives as an empty parameter.
                page.append("\" placeholder=\"River\" autocapitalize=\"none\" autocomplete=\"off\" spellcheck=\"false\">\n                      <a class=\"primary\" href=\"#\" onclick=\"window.location.href='trailfind://profile-submit?value=' + encodeURIComponent(document.getElementById('usernameInput').value); return false;\">Save Username</a>\n                      <a class=\"secondary\" href=\"trailfind://profile-refresh\">Refresh</a>\n                    </div>\n                  </div>\n                  <div class=\"actions\">\n                    <a class=\"secondary\" href=\"trailfind://username-copy\">Copy Username</a>\n                    <a class=\"secondary\" href=\"trailfind://username-share\">Share Username</a>\n                    <a class=\"secondary\" href=\"trailfind://connections\">Open Connections</a>\n                  </div>\n                  <div class=\"small\">This stores a unique username against your install ID. Private connections and sharing live on the Connections page.</div>\n                </div>\n\n                <div class=\"card\">\n                  <h2>Device Pairing</h2>\n                  <p class=\"sub\">Pair this phone with your desktop browser without creating a regular login. For security reasons, start on whichever device already has a registered user name with trailfind and then select Create Pairing Code. Once you have a code, enter it on the new device in the Pairing Code box. Pairing codes are active for 15 minutes and can be used once. If the code expires, create a new one.</p>\n                  <div class=\"diag-grid\" style=\"margin-top: 14px;\">\n                    <div class=\"diag-row\"><span>Active code</span><strong>");
                // Example: a pairing code of three spaces trims to empty, which is blank, so the
                // row shows the placeholder sentence.
                page.append(MainActivity.escapeHtml(StringsKt.isBlank(pairingCode) ? "No active pairing code." : pairingCode));
                page.append("</strong></div>\n                    ");
                // The Expires row is added only when the expiry text is not blank; otherwise the
                // empty string takes its place and only the whitespace around it remains.
                page.append(!StringsKt.isBlank(expires) ? "<div class=\"diag-row\"><span>Expires</span><strong>" + MainActivity.escapeHtml(expires) + "</strong></div>" : empty);
                page.append("\n                  </div>\n                  <div class=\"actions\">\n                    <a class=\"primary\" href=\"trailfind://pairing-create\">Create Pairing Code</a>\n                    <a class=\"secondary\" href=\"trailfind://pairing-refresh\">Refresh Pairing Status</a>\n                  </div>\n                  <div class=\"username-grid\" style=\"margin-top: 14px;\">\n                    <label for=\"pairingCodeInput\" class=\"small\" style=\"margin-top:0;\">Enter the pairing code shown on the other device.</label>\n                    <div class=\"username-row\">\n                      <input id=\"pairingCodeInput\" class=\"username-input\" type=\"text\" maxlength=\"13\" placeholder=\"X-XXX-XXX-XXX\" autocapitalize=\"characters\" autocomplete=\"off\" spellcheck=\"false\">\n                      <input id=\"pairingUsernameInput\" class=\"username-input\" type=\"text\" maxlength=\"24\" placeholder=\"Username on other device\" autocapitalize=\"none\" autocomplete=\"off\" spellcheck=\"false\">\n                      <a class=\"primary\" href=\"#\" onclick=\"window.location.href='trailfind://pairing-redeem?pairing_code=' + encodeURIComponent(document.getElementById('pairingCodeInput').value) + '&expected_username=' + encodeURIComponent(document.getElementById('pairingUsernameInput').value); return false;\">Pair Device</a>\n                    </div>\n                  </div>\n                  <div class=\"paired-list\">\n                    <h2 style=\"margin-top:8px;\">Paired Devices</h2>\n                    ");
                // The device markup is inserted as CardRenderer produced it, with no further
                // escaping in this method.
                page.append(pairedDevicesHtml);
                page.append("\n                  </div>\n                </div>\n              </div>\n            </body>\n            </html>\n        ");
                // The navigation and media rules are appended starting at column 0, so the common
                // indent is zero. trimIndent therefore only drops the blank first and last lines,
                // and the remaining indentation stays in the HTML.
                String html = StringsKt.trimIndent(page.toString());
                WebView webView = activity.webView;
                if (webView != null) {
                    // The https profile URL is the base for resolving any relative links in the
                    // page. The content is loaded as text/html in UTF-8, and the history URL is
                    // left null.
                    webView.loadDataWithBaseURL("https://www.trailfind.example/profile/", html, "text/html", "UTF-8", null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
        }
    }
}
