/*
 * Packs two jobs into one Kotlin one-argument function, chosen by kind. For every kind except 1,
 * the argument is a page-check result, handed to the UI thread as a PageCheckRunnable; the two
 * constructor strings act as the URL and page context that the result must still match. For kind
 * 1, the argument is an owned game and the return value is an HTML card for it; the same two
 * strings go into dashboard links as the install id and device profile. Every kind other than 1
 * returns Unit.INSTANCE.
 */
package app.model;

import android.net.Uri;

import java.util.List;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class OwnedGameRowRenderer extends Lambda implements Function1 {

    public final MainActivity activity;
    public final String deviceProfile;
    public final String installId;
    public final int kind;

    /**
     * The two strings mean different things depending on kind. For page checks they are the page
     * URL and context; for game cards they are the install id and device profile query values.
     */
    public OwnedGameRowRenderer(MainActivity mainActivity, String installId, String deviceProfile, int kind) {
        super(1);
        this.kind = kind;
        this.activity = mainActivity;
        this.installId = installId;
        this.deviceProfile = deviceProfile;
    }

    /**
     * Maps this object's kind to the runnable's kind: 0 to 0, 2 to 1, and 1 or any other value to
     * 2. Going through runOnUiThread puts the comparison with the activity's current page and the
     * render on the UI thread.
     */
    public final void postPageCheck(PageCheckResult checkResult) {
        String url = this.installId;
        String pageContext = this.deviceProfile;
        switch (this.kind) {
            case 0:
                activity.runOnUiThread(new PageCheckRunnable(activity, url, pageContext, checkResult, 0));
                break;
            case 1:
            default:
                activity.runOnUiThread(new PageCheckRunnable(activity, url, pageContext, checkResult, 2));
                break;
            case 2:
                activity.runOnUiThread(new PageCheckRunnable(activity, url, pageContext, checkResult, 1));
                break;
        }
    }

    @Override
    public final Object invoke(Object item) {
        switch (this.kind) {
            case 0:
                postPageCheck((PageCheckResult) item);
                break;
            case 1: {
                OwnedGameEntry game = (OwnedGameEntry) item;
                // A null item fails here, before any field is read.
                Intrinsics.checkNotNullParameter(game, "game");
                String title = game.gameTitle;
                // Blank means empty or whitespace only. A blank title shows a fixed placeholder,
                // and a blank target URL below shows a dash.
                if (StringsKt.isBlank(title)) {
                    title = "Private game";
                }
                String targetUrl = game.targetUrl;
                if (StringsKt.isBlank(targetUrl)) {
                    targetUrl = "-";
                }
                this.activity.getClass();
                String publishedText = MainActivity.formatOptionalTime(game.publishedTs);
                long expiresTs = game.expiresTs;
                String expiresText = MainActivity.formatOptionalTime(expiresTs);
                Long remainingSeconds = game.remainingSeconds;
                String countdown = "Expired";
                // A null or non-positive remaining time shows Expired. Otherwise the largest
                // nonzero unit is shown with the next smaller one. For example, 93784 s gives 1
                // day with 7384 s over, which is 2 h with 184 s over, so "1d 2h left". 3725 s
                // gives "1h 2m left", and 59 s gives "59s left".
                if (remainingSeconds != null) {
                    long remaining = remainingSeconds.longValue();
                    if (remaining > 0) {
                        long secondsPerDay = 86400;
                        long days = remaining / secondsPerDay;
                        long hours = (remaining % secondsPerDay) / 3600;
                        long minutes = (remaining % 3600) / 60;
                        long seconds = remaining % 60;
                        countdown = days > 0 ? days + "d " + hours + "h left" : hours > 0 ? hours + "h " + minutes + "m left" : minutes > 0 ? minutes + "m " + seconds + "s left" : seconds + "s left";
                    }
                }
                String countdownHtml = MainActivity.escapeHtml(countdown);
                String statusReason = game.statusReason;
                String statusClass = "status-active";
                // Unknown status reasons match no case and keep the active style.
                switch (statusReason) {
                    case "hunt_completed":
                        statusClass = "status-completed";
                        break;
                    case "hunt_ended":
                        statusClass = "status-expired";
                        break;
                    case "hunt_not_started":
                        statusClass = "status-scheduled";
                        break;
                    case "hunt_cancelled":
                        statusClass = "status-cancelled";
                        break;
                }
                // Each query value is passed through Uri.encode, so characters such as & or spaces
                // in the ids cannot split the query. The finished URLs are HTML-escaped again
                // before they go into href attributes.
                String encodedInstallId = Uri.encode(this.installId);
                String encodedDeviceProfile = Uri.encode(this.deviceProfile);
                String urlHash = game.urlHash;
                // Edit passes the hash as edit_url_hash. Cancel and delete pass it as url_hash
                // together with an action parameter.
                String editUrl = "https://www.huntportal.example/backend/private_game_dashboard.php?install_id=" + encodedInstallId
                        + "&device_profile=" + encodedDeviceProfile + "&edit_url_hash=" + Uri.encode(urlHash);
                String cancelUrl = "https://www.huntportal.example/backend/private_game_dashboard.php?action=cancel_game&install_id="
                        + Uri.encode(this.installId) + "&device_profile=" + Uri.encode(this.deviceProfile) + "&url_hash=" + Uri.encode(urlHash);
                String deleteUrl = "https://www.huntportal.example/backend/private_game_dashboard.php?action=delete_game&install_id="
                        + Uri.encode(this.installId) + "&device_profile=" + Uri.encode(this.deviceProfile) + "&url_hash=" + Uri.encode(urlHash);
                boolean isCompleted = Intrinsics.areEqual(statusReason, "hunt_completed");
                String status = game.status;
                // Completed, ended and cancelled games count as finished. A game that has not
                // started does not, so it keeps live Edit and Cancel links.
                boolean finished = isCompleted || Intrinsics.areEqual(statusReason, "hunt_ended") || Intrinsics.areEqual(statusReason, "hunt_cancelled");
                String editAction = finished ? "<span class=\"primary owned-action owned-action-disabled\" aria-disabled=\"true\">Edit</span>" : "<a class=\"primary owned-action\" href=\"" + MainActivity.escapeHtml(editUrl) + "\">Edit</a>";
                // For unfinished games, canCancel decides between a live link behind a confirm
                // prompt and the plain text Cannot cancel.
                String cancelAction = finished ? "<span class=\"secondary owned-action owned-action-disabled\" aria-disabled=\"true\">Cancel</span>" : game.canCancel ? "<a class=\"secondary owned-action\" href=\"" + MainActivity.escapeHtml(cancelUrl) + "\" onclick=\"return confirm('Cancel this game now?');\">Cancel</a>" : "<span class=\"owned-muted\">Cannot cancel</span>";
                String statusHtml = MainActivity.escapeHtml(StringsKt.isBlank(status) ? "Active" : status);
                List audienceUsernames = game.audienceUsernames;
                // A limit of -1 joins the whole list, so the truncation text is never used.
                String audienceNote = audienceUsernames.isEmpty() ? "Shared audience not set" : "Shared with ".concat(CollectionsKt.joinToString(audienceUsernames, ", ", "", "", -1, "...", null));
                String hintAction;
                if (finished) {
                    hintAction = "<span class=\"secondary owned-game-hint owned-action-disabled\" aria-disabled=\"true\">Send a Private Hint</span>";
                } else if (game.audienceInstallIds.isEmpty()) {
                    hintAction = "<div class=\"owned-muted\">Add linked players to send a private hint.</div>";
                } else {
                    // Custom-scheme link whose query carries the hash, the title, and both
                    // audience lists joined with commas, each one encoded.
                    String hintUrl = "huntportal://connections-send-hint?url_hash=" + Uri.encode(urlHash) + "&game_title=" + Uri.encode(title) + "&audience_install_ids=" + Uri.encode(CollectionsKt.joinToString(game.audienceInstallIds, ",", "", "", -1, "...", null)) + "&audience_usernames=" + Uri.encode(CollectionsKt.joinToString(audienceUsernames, ",", "", "", -1, "...", null));
                    hintAction = "<a class=\"secondary owned-game-hint\" href=\"" + MainActivity.escapeHtml(hintUrl) + "\">Send a Private Hint</a>";
                }
                // Every value that came from the game or from the built URLs is escaped here.
                // statusClass and the three action snippets go in raw because they are fixed text
                // or were built from escaped parts.
                String titleHtml = MainActivity.escapeHtml(title);
                String targetUrlHtml = MainActivity.escapeHtml(targetUrl);
                String publishedHtml = MainActivity.escapeHtml(publishedText);
                String expiresHtml = MainActivity.escapeHtml(expiresText);
                String audienceNoteHtml = MainActivity.escapeHtml(audienceNote);
                String deleteUrlHtml = MainActivity.escapeHtml(deleteUrl);
                StringBuilder html = new StringBuilder("\n                <div class=\"owned-game\">\n                  <div class=\"owned-game-main\">\n                    <div class=\"owned-game-head\">\n                      <div class=\"owned-game-headline\">\n                        <div class=\"owned-game-title\">");
                html.append(titleHtml);
                html.append("</div>\n                        <div class=\"owned-game-url\">");
                html.append(targetUrlHtml);
                html.append("</div>\n                      </div>\n                      <span class=\"owned-status ");
                html.append(statusClass).append("\">").append(statusHtml).append("</span>\n                    </div>\n                    <div class=\"owned-game-stats\">\n                      <div class=\"owned-game-stat\"><span>Published</span><strong>");
                html.append(publishedHtml).append("</strong></div>\n                      <div class=\"owned-game-stat\"><span>Expires</span><strong>").append(expiresHtml).append("</strong></div>\n                      <div class=\"owned-game-stat\"><span>Countdown</span><strong class=\"owned-countdown\" data-countdown-target=\"");
                // Writes expiresTs times 1000 as the countdown target, so 90 becomes 90000. The
                // escaped countdown text follows as both the label attribute and the visible text.
                html.append(1000 * expiresTs);
                html.append("\" data-countdown-label=\"");
                html.append(countdownHtml);
                html.append("\">").append(countdownHtml).append("</strong></div>\n                    </div>\n                    <div class=\"owned-game-note\">").append(audienceNoteHtml);
                html.append("</div>\n                  </div>\n                  <div class=\"owned-game-hint-wrap\">").append(hintAction).append("</div>\n                  <div class=\"owned-game-actions\">\n                    ").append(editAction);
                // The Delete link is emitted for every status, finished or not, behind its own
                // confirm prompt.
                html.append("\n                    ").append(cancelAction).append("\n                    <a class=\"delete\" href=\"").append(deleteUrlHtml);
                html.append("\" onclick=\"return confirm('Delete this game and remove its uploaded assets?');\">Delete</a>\n                  </div>\n                </div>\n                ");
                return html.toString();
            }
            case 2:
                postPageCheck((PageCheckResult) item);
                break;
            default:
                postPageCheck((PageCheckResult) item);
                break;
        }
        // Page-check kinds end here; kind 1 already returned its HTML above.
        return Unit.INSTANCE;
    }
}
