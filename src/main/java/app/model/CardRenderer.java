/*
 * Turns single values into either UI-thread callbacks on MainActivity or HTML fragments for the
 * browser's list pages, with the integer kind, fixed at construction, choosing which one this
 * instance is. invoke is the only entry point and dispatches on kind. Kinds 0 and 2 go through
 * postResult, kinds 9, 17 and 20 through renderCard with a JSONObject, and kinds 13 and 14 through
 * renderRequest. Callback kinds return Unit and rendering kinds return a String, so a caller must
 * build an instance whose kind matches both the value type it passes and the result it expects.
 * Action links use the trailhunt scheme, which the activity handles elsewhere.
 */
package app.model;

import android.net.Uri;
import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CardRenderer extends Lambda implements Function1 {
   /**
    * Selects the branch in every switch below. A kind no branch names falls to each switch's
    * default branch.
    */
   public final int kind;
   /**
    * The activity whose runOnUiThread receives callbacks and whose webView receives the messages
    * page.
    */
   public final MainActivity activity;

   public CardRenderer(MainActivity activity, int kind) {
      // Declares an arity of one to Kotlin's Lambda base, matching the single-argument invoke.
      super(1);
      this.kind = kind;
      this.activity = activity;
   }

   /**
    * Reached from kinds 0 and 2 only. Kind 0 builds BookmarkRemoveUiTask with variant 0, and any
    * other kind, so kind 2, builds it with variant 1.
    */
   public final void postResult(ActionResult result) {
      MainActivity activity = this.activity;
      switch(this.kind) {
      case 0:
         activity.runOnUiThread(new BookmarkRemoveUiTask(result, activity, 0));
         break;
      default:
         activity.runOnUiThread(new BookmarkRemoveUiTask(result, activity, 1));
      }
   }

   /**
    * Shared by kind 9 (bookmark cards), 17 (history cards) and, through the default branch, 20
    * (reward code cards). Every field is read with optString, so a missing key yields an empty
    * string rather than an exception.
    */
   public final String renderCard(JSONObject item) {
      String unknown = "Unknown";
      switch(this.kind) {
      case 9: {
         // The URL is trimmed so surrounding spaces reach neither the displayed text nor the
         // encoded link parameter.
         String rawUrl = item.optString("url");
         String url = StringsKt.trim(rawUrl).toString();
         String title = item.optString("title");
         // When StringsKt.isBlank holds for the stored title, MainActivity.hostWithoutWww of the URL is shown in
         // its place.
         if (StringsKt.isBlank(title)) {
            title = MainActivity.hostWithoutWww(url);
         }

         // The URL is HTML-escaped for display but Uri.encode'd for the query parameters, because
         // the two contexts need different escaping.
         String escapedUrl = MainActivity.escapeHtml(url);
         // trimIndent removes the common leading indentation and the first and last blank lines,
         // so the returned fragment starts at the div.
         return StringsKt.trimIndent("\n                <div class=\"card\">\n                  <div class=\"title\">" + MainActivity.escapeHtml(title) + "</div>\n                  <div class=\"url\">" + escapedUrl + "</div>\n                  <div class=\"actions\">\n                    <a class=\"open\" href=\"trailhunt://bookmark-open?url=" + Uri.encode(url) + "\">Open</a>\n                    <a class=\"delete\" href=\"trailhunt://bookmark-delete?url=" + Uri.encode(url) + "\">Delete</a>\n                  </div>\n                </div>\n                ");
      }
      case 17: {
         String rawUrl = item.optString("url");
         String url = StringsKt.trim(rawUrl).toString();
         String title = item.optString("title");
         if (StringsKt.isBlank(title)) {
            title = MainActivity.hostWithoutWww(url);
         }

         String escapedUrl = MainActivity.escapeHtml(url);
         String escapedTitle = MainActivity.escapeHtml(title);
         // A missing or non-numeric visited_at yields 0, and any value of 0 or below shows the
         // Unknown placeholder. Positive values are taken as epoch milliseconds by Date.
         long visitedAt = item.optLong("visited_at", 0L);
         String visited;
         if (visitedAt > 0L) {
            // This gives a medium date and a short time in the default locale.
            visited = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(visitedAt));
         } else {
            visited = unknown;
         }

         // Both links carry the same encoded URL and differ only in the history-open and
         // history-delete action.
         String openUrl = Uri.encode(url);
         String deleteUrl = Uri.encode(url);
         StringBuilder builder = new StringBuilder("\n                <div class=\"card\">\n                  <div class=\"title\">");
         builder.append(escapedTitle);
         builder.append("</div>\n                  <div class=\"url\">");
         builder.append(escapedUrl);
         builder.append("</div>\n                  <div class=\"meta\">Visited ");
         builder.append(visited);
         builder.append("</div>\n                  <div class=\"actions\">\n                    <a class=\"open\" href=\"trailhunt://history-open?url=");
         builder.append(openUrl);
         builder.append("\">Open</a>\n                    <a class=\"delete\" href=\"trailhunt://history-delete?url=");
         builder.append(deleteUrl);
         builder.append("\">Delete</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
      // Reached by kind 20 and by any other kind that calls renderCard, and treats the item as a
      // reward with a code.
      default: {
         String rawCode = item.optString("code");
         // The code is trimmed but not replaced when blank, so an empty code gives an empty code
         // line and empty link parameters.
         String code = StringsKt.trim(rawCode).toString();
         String rewardTitle = item.optString("reward_title");
         String title = rewardTitle;
         if (StringsKt.isBlank(rewardTitle)) {
            title = "trailhunt reward";
         }

         String escapedTitle = MainActivity.escapeHtml(title);
         String gameTitle = item.optString("game_title");
         if (StringsKt.isBlank(gameTitle)) {
            gameTitle = "Unknown game";
         }

         String escapedGame = MainActivity.escapeHtml(gameTitle);
         String issuedAt = item.optString("issued_at");
         if (StringsKt.isBlank(issuedAt)) {
            issuedAt = unknown;
         }

         String escapedIssued = MainActivity.escapeHtml(issuedAt);
         // The badge text comes from MainActivity.couponStatus, which receives the whole JSON item
         // rather than a single field.
         String status = MainActivity.couponStatus(item);
         String escapedCode = MainActivity.escapeHtml(code);
         // The four action links (open, copy, share, delete) each receive the same encoded code.
         String openCode = Uri.encode(code);
         String copyCode = Uri.encode(code);
         String shareCode = Uri.encode(code);
         String deleteCode = Uri.encode(code);
         StringBuilder builder = new StringBuilder("\n                <div class=\"card\">\n                  <div class=\"card-top\">\n                    <div>\n                      <div class=\"title\">");
         builder.append(escapedTitle);
         builder.append("</div>\n                      <div class=\"meta\">");
         builder.append(escapedGame);
         builder.append("</div>\n                    </div>\n                    <div class=\"badge\">");
         builder.append(status);
         builder.append("</div>\n                  </div>\n                  <div class=\"code\">");
         builder.append(escapedCode);
         builder.append("</div>\n                  <div class=\"meta\">Issued ");
         builder.append(escapedIssued);
         builder.append("</div>\n                  <div class=\"actions\">\n                    <a class=\"open\" href=\"trailhunt://rewards-open?code=");
         builder.append(openCode);
         builder.append("\">Open</a>\n                    <a class=\"copy\" href=\"trailhunt://rewards-copy?code=");
         builder.append(copyCode);
         builder.append("\">Copy</a>\n                    <a class=\"share\" href=\"trailhunt://rewards-share?code=");
         builder.append(shareCode);
         builder.append("\">Share</a>\n                    <a class=\"delete\" href=\"trailhunt://rewards-delete?code=");
         builder.append(deleteCode);
         builder.append("\">Delete</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
      }
   }

   /**
    * Kind 13 renders a received request with Accept and Decline. Every other kind, in practice 14,
    * renders a sent request that can only be cancelled, named by recipient instead of requester.
    */
   public final String renderRequest(ConnectionRequestEntry request) {
      String name;
      String actionUrl;
      StringBuilder builder;
      switch(this.kind) {
      case 13:
         String senderName = request.requesterUsername;
         name = senderName;
         if (StringsKt.isBlank(senderName)) {
            name = "Unnamed user";
         }

         // The numeric id is concatenated without Uri.encode, and the whole link is then passed
         // through escapeHtml before it enters the href attribute.
         actionUrl = "trailhunt://connections-request-accept?id=" + request.requestId;
         String declineUrl = "trailhunt://connections-request-decline?id=" + request.requestId;
         builder = new StringBuilder("\n                <div class=\"request-card\">\n                  <div class=\"request-main\">\n                    <div class=\"request-title\">");
         builder.append(MainActivity.escapeHtml(name));
         builder.append(" wants to link</div>\n                    <div class=\"request-meta\">Received ");
         // formatOptionalTime turns createdTs into text, which is escaped before insertion.
         builder.append(MainActivity.escapeHtml(MainActivity.formatOptionalTime(request.createdTs)));
         builder.append("</div>\n                  </div>\n                  <div class=\"request-actions\">\n                    <a class=\"primary\" href=\"");
         builder.append(MainActivity.escapeHtml(actionUrl));
         builder.append("\">Accept</a>\n                    <a class=\"secondary\" href=\"");
         builder.append(MainActivity.escapeHtml(declineUrl));
         // The inline confirm runs in the page, so the trailhunt link is followed only when the
         // user accepts the dialog.
         builder.append("\" onclick=\"return confirm('Decline this request?');\">Decline</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      default:
         String recipientName = request.recipientUsername;
         name = recipientName;
         if (StringsKt.isBlank(recipientName)) {
            name = "Unnamed user";
         }

         // A sent request offers only the cancel action, guarded by the same kind of confirm
         // dialog.
         actionUrl = "trailhunt://connections-request-cancel?id=" + request.requestId;
         builder = new StringBuilder("\n                <div class=\"request-card\">\n                  <div class=\"request-main\">\n                    <div class=\"request-title\">Waiting on ");
         builder.append(MainActivity.escapeHtml(name));
         builder.append("</div>\n                    <div class=\"request-meta\">Sent ");
         builder.append(MainActivity.escapeHtml(MainActivity.formatOptionalTime(request.createdTs)));
         builder.append("</div>\n                  </div>\n                  <div class=\"request-actions\">\n                    <a class=\"secondary\" href=\"");
         builder.append(MainActivity.escapeHtml(actionUrl));
         builder.append("\" onclick=\"return confirm('Cancel this request?');\">Cancel</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
   }

   private static boolean isWebUrl(String url) {
      if (url == null) {
         return false;
      }

      String scheme = Uri.parse(url.trim()).getScheme();
      return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
   }

   // The kind picks which callback or HTML renderer this instance acts as.
   @Override
   public final Object invoke(Object value) {
      // Returned by every callback kind so the Function1 contract has a value.
      Unit unit = Unit.INSTANCE;
      MainActivity activity = this.activity;
      switch(this.kind) {
      case 0:
         // Kinds 0 and 2 share this path. postResult then tells them apart by kind.
         this.postResult((ActionResult)value);
         return unit;
      case 1: {
         PairingCodeResult result = (PairingCodeResult)value;
         // Each result type is wrapped with its own TaskRunnable variant (11 to 19) so the
         // runnable knows how to apply it on the UI thread.
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 11, activity));
         return unit;
      }
      case 2:
         this.postResult((ActionResult)value);
         return unit;
      case 3: {
         GraffitiDeleteResult result = (GraffitiDeleteResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 12, activity));
         return unit;
      }
      case 4: {
         ShowRequest request = (ShowRequest)value;
         // Unlike the result cases, the activity comes first here, with the request as the last
         // argument. Case 8 uses the same order.
         activity.runOnUiThread(new app.tasks.TaskRunnable(activity, 13, request));
         return unit;
      }
      case 5: {
         // The inbox is rendered into a full page with null as the third argument, then loaded
         // directly without going through runOnUiThread.
         String page = MainActivity.buildMessagesPage(activity, (MessageInbox)value, null);
         WebView webView = activity.webView;
         if (webView == null) {
            // A null webView means it was never set. This call throws, so the following throw null
            // is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
         }

         // A base URL is supplied so relative references in the generated page resolve against the
         // messages path.
         webView.loadDataWithBaseURL("https://www.trailhunt.example/messages/", page, "text/html", "UTF-8", null);
         return unit;
      }
      case 6:
         // The value passed in is ignored. Only the activity and variant 9 reach MainActivityTask.
         activity.runOnUiThread(new MainActivityTask(activity, 9));
         return unit;
      case 7: {
         DevicePairResult result = (DevicePairResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 14, activity));
         return unit;
      }
      case 8: {
         BubbleShapeInfo shapeInfo = (BubbleShapeInfo)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(activity, 15, shapeInfo));
         return unit;
      }
      case 9:
         return this.renderCard((JSONObject)value);
      case 10: {
         LinkedConnection connection = (LinkedConnection)value;
         String username = connection.username;
         if (StringsKt.isBlank(username)) {
            // The substituted "Unnamed user" text is also what goes into the username query
            // parameter of the remove link.
            username = "Unnamed user";
         }

         String installId = StringsKt.trim(connection.installId).toString();
         // install_id and username are each Uri.encode'd separately and joined with an ampersand.
         return StringsKt.trimIndent("\n                <div class=\"linked-user-row\">\n                  <div class=\"linked-user-name\">" + MainActivity.escapeHtml(username) + "</div>\n                  <a class=\"delete\" href=\"trailhunt://connections-remove?install_id=" + Uri.encode(installId) + "&username=" + Uri.encode(username) + "\" onclick=\"return confirm('Remove this connection?');\">Remove</a>\n                </div>\n                ");
      }
      case 11: {
         GraffitiPostEntry graffiti = (GraffitiPostEntry)value;
         String label = graffiti.labelText;
         if (StringsKt.isBlank(label)) {
            label = "Graffiti";
         }

         String page = graffiti.targetUrl;
         if (StringsKt.isBlank(page)) {
            page = "Unknown page";
         }

         String hash = graffiti.urlHash;
         String hashText;
         if (StringsKt.isBlank(hash)) {
            hashText = "Unknown hash";
         } else {
            // take keeps at most 12 characters. For example, a 64-character hash shows as "Hash "
            // plus its first 12, and a 5-character hash is shown whole.
            hashText = "Hash ".concat(StringsKt.take(hash, 12));
         }

         int audienceCount = graffiti.audienceCount;
         String audienceText;
         // Zero or negative counts read "No audience", 1 uses the singular, and 3 gives "3 linked
         // users".
         if (audienceCount <= 0) {
            audienceText = "No audience";
         } else if (audienceCount == 1) {
            audienceText = "1 linked user";
         } else {
            audienceText = audienceCount + " linked users";
         }

         String audienceLine = audienceText;
         if (!graffiti.audienceUsernames.isEmpty()) {
            // A limit of -1 means no limit, so every name is joined and the "..." marker is never
            // used. For example, a count of 2 with names a and b gives "2 linked users: a, b".
            audienceLine = audienceText + ": " + CollectionsKt.joinToString(graffiti.audienceUsernames, ", ", "", "", -1, "...", null);
         }

         int readCount = graffiti.readCount;
         String readText;
         if (readCount <= 0) {
            readText = "No read receipts yet";
         } else if (readCount == 1) {
            readText = "1 read receipt";
         } else {
            readText = readCount + " read receipts";
         }

         // The id is Uri.encode'd for the query and the finished link is escaped again at the next
         // step for the href attribute.
         String deleteUrl = "trailhunt://graffiti-delete?id=" + Uri.encode(graffiti.graffitiId);
         String escapedLabel = MainActivity.escapeHtml(label);
         String escapedPage = MainActivity.escapeHtml(page);
         String escapedHash = MainActivity.escapeHtml(hashText);
         String escapedReads = MainActivity.escapeHtml(readText);
         String escapedAudience = MainActivity.escapeHtml(audienceLine);
         String escapedDeleteUrl = MainActivity.escapeHtml(deleteUrl);
         StringBuilder builder = new StringBuilder("\n                <div class=\"owned-game graffiti-post\">\n                  <div class=\"owned-game-main\">\n                    <div class=\"owned-game-head\">\n                      <div class=\"owned-game-headline\">\n                        <div class=\"owned-game-title\">");
         builder.append(escapedLabel);
         builder.append("</div>\n                        <div class=\"owned-game-note\">Recipients will see this label on the page itself and can tap it to acknowledge it.</div>\n                        <div class=\"owned-game-url\">Page: ");
         builder.append(escapedPage);
         builder.append("</div>\n                        <div class=\"owned-game-url\">");
         builder.append(escapedHash);
         builder.append("</div>\n                      </div>\n                      <span class=\"owned-status status-active\">");
         builder.append(escapedReads);
         builder.append("</span>\n                    </div>\n                    <div class=\"owned-game-stats\">\n                      <div class=\"owned-game-stat\"><span>Audience</span><strong>");
         builder.append(escapedAudience);
         builder.append("</strong></div>\n                    </div>\n                  </div>\n                  <div class=\"owned-game-actions\">\n                    <a class=\"delete\" href=\"");
         builder.append(escapedDeleteUrl);
         builder.append("\" onclick=\"return confirm('Delete this graffiti?');\">Delete</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
      case 12: {
         IncomingGameEntry game = (IncomingGameEntry)value;
         String senderName = game.senderUsername;
         String sender = senderName;
         if (StringsKt.isBlank(senderName)) {
            sender = "Unknown sender";
         }

         String gameTitle = game.gameTitle;
         String title = gameTitle;
         if (StringsKt.isBlank(gameTitle)) {
            title = "Private game";
         }

         String url = game.targetUrl;
         boolean openable = !StringsKt.isBlank(url) && isWebUrl(url);
         String href = url;
         if (!openable) {
            href = "#";
         }

         String buttonClass = "primary";
         if (!openable) {
            buttonClass = "primary disabled";
         }

         String escapedTitle = MainActivity.escapeHtml(title);
         String escapedSender = MainActivity.escapeHtml(sender);
         String escapedUrl = MainActivity.escapeHtml(url);
         String escapedHref = MainActivity.escapeHtml(href);
         StringBuilder builder = new StringBuilder("\n                <div class=\"incoming-game\">\n                  <div class=\"incoming-game-main\">\n                    <div class=\"incoming-game-title\">");
         builder.append(escapedTitle);
         builder.append("</div>\n                    <div class=\"incoming-game-meta\">Sent by <strong>");
         builder.append(escapedSender);
         builder.append("</strong></div>\n                    <div class=\"incoming-game-url\">");
         builder.append(escapedUrl);
         builder.append("</div>\n                  </div>\n                  <a class=\"");
         builder.append(buttonClass);
         builder.append("\" href=\"");
         builder.append(escapedHref);
         builder.append("\">GO!</a>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
      case 13:
         return this.renderRequest((ConnectionRequestEntry)value);
      case 14:
         return this.renderRequest((ConnectionRequestEntry)value);
      case 15: {
         BackupDiscoveryItem item = (BackupDiscoveryItem)value;
         String label = MainActivity.escapeHtml(item.label);
         String summary = MainActivity.escapeHtml(MainActivity.describeFileSummary(item));
         // Built as one line with no trimIndent, since no indentation is introduced.
         return "<div class=\"diag-row\"><span>" + label + "</span><strong class=\"mono\">" + summary + "</strong></div>";
      }
      case 16: {
         ReportSection section = (ReportSection)value;
         StringBuilder builder = new StringBuilder("<div class=\"card\">");
         builder.append("<h2>" + MainActivity.escapeHtml(section.title) + "</h2>");
         builder.append("<div class=\"diag-grid\">");

         // Each row becomes a label span and a value strong, and rows with monospace set add the
         // mono class to the value.
         for (ReportRow row : (List<ReportRow>)section.rows) {
            builder.append("<div class=\"diag-row\"><span>" + MainActivity.escapeHtml(row.label) + "</span><strong");
            if (row.monospace) {
               builder.append(" class=\"mono\"");
            }

            builder.append(">");
            builder.append(MainActivity.escapeHtml(row.value));
            builder.append("</strong></div>");
         }

         builder.append("</div>");
         String note = section.note;
         // Only a null note is omitted. An empty note still emits an empty small div.
         if (note != null) {
            builder.append("<div class=\"small\">" + MainActivity.escapeHtml(note) + "</div>");
         }

         builder.append("</div>");
         return builder.toString();
      }
      case 17:
         return this.renderCard((JSONObject)value);
      case 18: {
         InboxMessage message = (InboxMessage)value;
         String subject = message.title;
         String title = subject;
         if (StringsKt.isBlank(subject)) {
            title = "Untitled message";
         }

         String escapedTitle = MainActivity.escapeHtml(title);
         // Newlines become spaces and the result is trimmed. The 180-character cut is taken before
         // escaping, so it limits the raw text, and escaping may then make the preview longer.
         String flatBody = StringsKt.trim(StringsKt.replace(message.body, "\n", " ", false)).toString();
         String preview = MainActivity.escapeHtml(StringsKt.take(flatBody, 180));
         // The meta line is built from both the numeric createdTs and the createdAt field.
         String meta = MainActivity.formatTimestamp(message.createdTs, message.createdAt);
         // Read messages get an empty string, so no badge element is emitted.
         String badge = "";
         if (message.unread) {
            badge = "<span class=\"badge\">Unread</span>";
         }

         StringBuilder builder = new StringBuilder("\n                <div class=\"card\">\n                  <div class=\"card-top\">\n                    <div class=\"title-wrap\">\n                      <div class=\"title\">");
         builder.append(escapedTitle);
         builder.append("</div>\n                      <div class=\"meta\">");
         builder.append(meta);
         builder.append("</div>\n                    </div>\n                    ");
         builder.append(badge);
         builder.append("\n                  </div>\n                  <div class=\"preview\">");
         builder.append(preview);
         builder.append("</div>\n                  <div class=\"actions\">\n                    <a class=\"open\" href=\"trailhunt://messages-open?id=");
         // The numeric id needs no URL encoding and is shared by the Read and Delete links.
         long id = message.id;
         builder.append(id);
         builder.append("\">Read</a>\n                    <a class=\"delete\" href=\"trailhunt://messages-delete?id=");
         builder.append(id);
         builder.append("\">Delete</a>\n                  </div>\n                </div>\n                ");
         return StringsKt.trimIndent(builder.toString());
      }
      case 19: {
         PairedDeviceEntry device = (PairedDeviceEntry)value;
         String platform = StringsKt.trim(device.peerClientType).toString();
         // Lowercasing with Locale.US keeps the comparison independent of the device locale. For
         // example, "ANDROID" or " Android " both map to "Android Device".
         String lowerPlatform = platform.toLowerCase(Locale.US);
         String deviceType;
         if ("android".equals(lowerPlatform)) {
            deviceType = "Android Device";
         } else if ("desktop".equals(lowerPlatform)) {
            deviceType = "Windows Desktop Browser";
         } else {
            deviceType = "Paired Device";
         }

         String name = device.peerUsername;
         if (StringsKt.isBlank(name)) {
            // Fall back to the device id, shortened to its head and tail when long.
            name = StringsKt.trim(device.peerInstallId).toString();
            // Ids of 16 characters or fewer are kept whole. A 20-character id becomes its first 8
            // characters, "..." and its last 6, which is 17 characters.
            if (name.length() > 16) {
               String head = StringsKt.take(name, 8);
               int length = name.length();
               // Because length exceeds 16 at this point, the guard always picks 6.
               String tail = name.substring(length - (6 > length ? length : 6));
               name = head + "..." + tail;
            }
         }

         // If StringsKt.isBlank also holds for the fallback id, Unknown user is shown.
         String line = (StringsKt.isBlank(name) ? "Unknown user" : name) + " - " + deviceType;
         return StringsKt.trimIndent("\n                <div class=\"paired-device\">\n                  <strong>" + MainActivity.escapeHtml(line) + "</strong>\n                </div>\n                ");
      }
      case 20:
         // Kind 20 reaches renderCard's default branch, which renders a reward code card.
         return this.renderCard((JSONObject)value);
      case 21: {
         // Report, feedback, graffiti and username results each use a distinct TaskRunnable
         // variant, 16 to 19, all posted to the UI thread.
         DeveloperReportSubmitResult result = (DeveloperReportSubmitResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 16, activity));
         return unit;
      }
      case 22: {
         FeedbackSubmitResult result = (FeedbackSubmitResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 17, activity));
         return unit;
      }
      case 23: {
         GraffitiSubmitResult result = (GraffitiSubmitResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 18, activity));
         return unit;
      }
      // Any kind not listed above, 24 included, is handled as a UsernameSubmitResult callback.
      default: {
         UsernameSubmitResult result = (UsernameSubmitResult)value;
         activity.runOnUiThread(new app.tasks.TaskRunnable(result, 19, activity));
         return unit;
      }
      }
   }
}
