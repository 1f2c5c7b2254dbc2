/*
 * Builds the whole Connections screen as one HTML string and loads it into the activity's WebView.
 * The constructor captures a fetched connection result, a local developer snapshot that fills in a
 * missing username or install id, an optional success message and two display flags. run() turns
 * these into HTML fragments (banners, policy choice, request, connection, game and graffiti
 * lists), splices them into a fixed template with inline CSS and scripts, and passes the page to
 * loadDataWithBaseURL. The template's own buttons report back to the app by navigating to
 * custom-scheme URLs with query parameters.
 */
package app.model;

import com.treasure.browser.MainActivity;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Each instance renders exactly one set of data, because every field is final, so showing fresh
 * data takes a new instance. run() ends in WebView calls, and Android requires those on the thread
 * that owns the WebView, so this runnable must execute on the UI thread.
 */
public final class ConnectionsPageRenderer implements Runnable {

    /**
     * Source of the WebView that receives the page; also handed to every row renderer built in
     * run().
     */
    public final MainActivity activity;
    /**
     * Server answer for this page. run() reads its ok flag, reason, username, installId,
     * linkingPolicy and six lists, calling isEmpty() or size() on each list without a null check.
     */
    public final ConnectionListResult result;
    /**
     * Local values used when the result's username or installId is null or blank; its
     * deviceProfileHash always goes to the owned-game row renderer, whatever the result holds.
     */
    public final DeveloperSnapshot snapshot;
    /**
     * Text for the green banner; null or blank produces no banner.
     */
    public final String successMessage;
    public final boolean scrollToOwned;
    /**
     * Controls the Graffiti card: when false, the card reads "Open a web page first" and Leave
     * Graffiti is drawn as an inert span that cannot send anything.
     */
    public final boolean graffitiReady;

    /**
     * Stores the six values without checks. Nothing is computed here, so a null result or snapshot
     * only fails later, when run() dereferences it.
     */
    public ConnectionsPageRenderer(MainActivity activity, ConnectionListResult result, DeveloperSnapshot snapshot, String successMessage, boolean scrollToOwned, boolean graffitiReady) {
        this.activity = activity;
        this.result = result;
        this.snapshot = snapshot;
        this.successMessage = successMessage;
        this.scrollToOwned = scrollToOwned;
        this.graffitiReady = graffitiReady;
    }

    /**
     * Works in three phases: derive every dynamic fragment, append them in page order into one
     * template, then load the trimmed text. Each fragment must exist before its append, because
     * the template is written in a single forward pass.
     */
    @Override
    public final void run() {
        // Local copies of the three object fields; the rest of the method reads them or the fields
        // interchangeably.
        MainActivity activity = this.activity;
        ConnectionListResult result = this.result;
        DeveloperSnapshot snapshot = this.snapshot;

        // A null username becomes "" so that StringsKt.isBlank never receives null. When it reports
        // true, the snapshot's username is shown instead.
        String username = result.username;
        if (username == null) {
            username = "";
        }
        if (StringsKt.isBlank(username)) {
            // Example: a result username of "   " is blank, so the snapshot's username is shown.
            // The snapshot value is used as it is, with no second blank check.
            username = snapshot.username;
        }
        // Install id follows the same null-then-blank fallback. The resolved id is never printed
        // by this method; it only reaches OwnedGameRowRenderer.
        String installId = result.installId;
        if (installId == null) {
            installId = "";
        }
        if (StringsKt.isBlank(installId)) {
            installId = snapshot.installId;
        }
        // When ok is true, any reason text is ignored and no error banner appears. When ok is
        // false and reason is null, the error stays null and no banner appears either.
        String error;
        if (result.ok) {
            error = null;
        } else {
            error = result.reason;
        }
        // Picks the optional auto-scroll script; it is appended near the end of the page body.
        String scrollScript;
        if (this.scrollToOwned) {
            scrollScript = "<script>\n  window.addEventListener('load', function () {\n    var target = document.getElementById('ownedGamesSection');\n    if (target && target.scrollIntoView) {\n      target.scrollIntoView({ block: 'start', behavior: 'auto' });\n    }\n  });\n</script>";
        } else {
            // An empty string leaves only an indented blank line where the script would have gone.
            scrollScript = "";
        }

        // The success and error banners are independent, so both can appear, with success first. A
        // null message, or one that StringsKt.isBlank reports true for, adds nothing. Each message is
        // escaped before insertion because it is text from outside this class.
        StringBuilder flashBuilder = new StringBuilder();
        String success = successMessage;
        if (success != null && !StringsKt.isBlank(success)) {
            flashBuilder.append("<div class=\"flash success\">" + MainActivity.escapeHtml(success) + "</div>");
        }
        if (error != null && !StringsKt.isBlank(error)) {
            flashBuilder.append("<div class=\"flash error\">" + MainActivity.escapeHtml(error) + "</div>");
        }
        // Inserted inside the hero card, under the count and Refresh row; when both messages are
        // absent this is empty and the hero shows no banner.
        String flashHtml = flashBuilder.toString();

        // Unknown policy values fall back to open linking.
        String trimmedPolicy = StringsKt.trim(result.linkingPolicy).toString();
        String normalizedPolicy = trimmedPolicy.toLowerCase(Locale.ROOT);
        // Trace: "closed" or an empty string matches neither "approval" nor "disabled", so the
        // resolved value is "open".
        String resolvedLinkingPolicyValue = "approval".equals(normalizedPolicy) ? "approval" : ("disabled".equals(normalizedPolicy) ? "disabled" : "open");
        // Derived from the resolved value, not the raw text, so the label is always one of three
        // fixed strings and agrees with the radio marked checked further down.
        String resolvedLinkingPolicyLabel = "approval".equals(resolvedLinkingPolicyValue) ? "Require approval" : ("disabled".equals(resolvedLinkingPolicyValue) ? "Disable new links" : "Open linking");
        // Shown under the Save button; it describes the stored mode, not the radio the user may
        // have just clicked.
        String linkingPolicyNote = "approval".equals(resolvedLinkingPolicyValue) ? "New connections become requests until you approve them." : ("disabled".equals(resolvedLinkingPolicyValue) ? "No new links or requests can be created with your username." : "Anyone you add can link immediately unless they require approval.");

        // The incoming and outgoing request lists, connections, incomingGames, ownedGames and
        // graffitiPosts must all be non-null. Each one has isEmpty() called on it directly, so a
        // null list throws before anything is loaded. An empty list gets a fixed placeholder and
        // is never passed to joinToString.
        List incomingRequests = result.incomingConnectionRequests;
        // joinToString with limit -1 applies no cut-off, so the "..." truncation text is never
        // used. Elements are joined with newlines, with no prefix or postfix. Each element is
        // rendered by a CardRenderer built with the activity and an integer. The request,
        // connection, incoming-game and graffiti lists each pass a different integer.
        String incomingRequestsHtml = incomingRequests.isEmpty() ? "<div class=\"incoming-empty\">No incoming link requests.</div>" : CollectionsKt.joinToString(incomingRequests, "\n", "", "", -1, "...", new CardRenderer(activity, 13));

        // Outgoing requests go through the same CardRenderer path with another integer. An empty
        // list reuses the incoming-empty style with its own wording.
        List outgoingRequests = result.outgoingConnectionRequests;
        String outgoingRequestsHtml = outgoingRequests.isEmpty() ? "<div class=\"incoming-empty\">No pending requests you sent.</div>" : CollectionsKt.joinToString(outgoingRequests, "\n", "", "", -1, "...", new CardRenderer(activity, 14));

        List connections = result.connections;
        // The same connections list is rendered twice, once per audience, with different class
        // names. The page script finds game checkboxes by ".audience-check-game" and graffiti
        // checkboxes by ".audience-check-graffiti", so these strings must stay identical to those
        // selectors. The two groups are independent: checking a user for a game does not check
        // them for graffiti.
        String gameAudienceChecks = connections.isEmpty() ? "<div class=\"small\">Add a connection first, then choose linked users for this audience.</div>" : CollectionsKt.joinToString(connections, "\n", "", "", -1, "...", new AudienceRowLambda(activity, "audience-check-game"));
        String graffitiAudienceChecks = connections.isEmpty() ? "<div class=\"small\">Add a connection first, then choose linked users for this audience.</div>" : CollectionsKt.joinToString(connections, "\n", "", "", -1, "...", new AudienceRowLambda(activity, "audience-check-graffiti"));
        // trimIndent drops the blank first line and the last line, which holds only spaces, then
        // removes the common 12-space indent. The result starts directly with "<details". With
        // three connections the pill reads "3 available". An empty list never builds the details
        // element and shows a short note with a top margin instead.
        String gameAudiencePanel = connections.isEmpty() ? "<div class=\"small\" style=\"margin-top:12px;\">Add a connection first, then choose linked users for private games.</div>" : StringsKt.trimIndent("\n            <details class=\"audience-collapse\">\n              <summary>\n                <span>Game audience</span>\n                <span class=\"audience-collapse-pill\">" + connections.size() + " available</span>\n              </summary>\n              <div class=\"audience-collapse-body\">\n                <div class=\"small\">Open this panel to choose the linked users who can receive a private game.</div>\n                <div class=\"audience-list\">\n                  " + gameAudienceChecks + "\n                </div>\n              </div>\n            </details>\n            ");
        // Same structure as the game panel, wrapping the graffiti checkbox rows; both panels count
        // all connections, not just selected ones.
        String graffitiAudiencePanel = connections.isEmpty() ? "<div class=\"small\" style=\"margin-top:12px;\">Add a connection first, then choose linked users for graffiti.</div>" : StringsKt.trimIndent("\n            <details class=\"audience-collapse\">\n              <summary>\n                <span>Graffiti audience</span>\n                <span class=\"audience-collapse-pill\">" + connections.size() + " available</span>\n              </summary>\n              <div class=\"audience-collapse-body\">\n                <div class=\"small\">Open this panel to choose the linked users who can receive graffiti.</div>\n                <div class=\"audience-list\">\n                  " + graffitiAudienceChecks + "\n                </div>\n              </div>\n            </details>\n            ");
        // Rows for the collapsible Linked Users list; its own pill count comes from
        // linkedUsersCount.
        String linkedUsersHtml = connections.isEmpty() ? "<div class=\"incoming-empty\">No linked users yet.</div>" : CollectionsKt.joinToString(connections, "\n", "", "", -1, "...", new CardRenderer(activity, 10));

        List incomingGames = result.incomingGames;
        // Cards for private games other users sent; an empty list shows the incoming-empty note.
        String incomingGamesHtml = incomingGames.isEmpty() ? "<div class=\"incoming-empty\">No private games have been sent to you yet.</div>" : CollectionsKt.joinToString(incomingGames, "\n", "", "", -1, "...", new CardRenderer(activity, 12));

        List ownedGames = result.ownedGames;
        // Owned-game rows get the resolved install id, after the snapshot fallback, plus the
        // snapshot's deviceProfileHash and an integer, in addition to the activity. The empty case
        // uses the owned-empty class, styled in the CSS below.
        String ownedGamesHtml = ownedGames.isEmpty() ? "<div class=\"owned-empty\">You have not published any private games yet.</div>" : CollectionsKt.joinToString(ownedGames, "\n", "", "", -1, "...", new OwnedGameRowRenderer(activity, installId, snapshot.deviceProfileHash, 1));

        List graffitiPosts = result.graffitiPosts;
        // Graffiti posts are rendered by CardRenderer, but their empty note uses the owned-empty
        // class like owned games, and they sit in an owned-games container in the template.
        String graffitiPostsHtml = graffitiPosts.isEmpty() ? "<div class=\"owned-empty\">No graffiti has been left yet.</div>" : CollectionsKt.joinToString(graffitiPosts, "\n", "", "", -1, "...", new CardRenderer(activity, 11));

        // Printed in the hero summary and as the starting text of both "Selected linked users"
        // counters. The page script rewrites those counters with the number of checked boxes when
        // it runs.
        int connectionCount = connections.size();
        // The username may come from the snapshot; it is escaped before being placed in the
        // identity card's strong element.
        String escapedUsername = MainActivity.escapeHtml(username);
        // Always equal to connectionCount; it feeds the "linked users" pill on the collapsible
        // list.
        int linkedUsersCount = connections.size();
        String resolvedLinkingPolicyDisplay = MainActivity.escapeHtml(resolvedLinkingPolicyLabel);
        // The resolved value is always one of three strings, so exactly one of these three flags
        // is "checked". That word is appended as a bare HTML attribute after the radio's value.
        // Trace: "approval" marks only the middle radio, and the other two get "".
        String openPolicyChecked = "open".equals(resolvedLinkingPolicyValue) ? "checked" : "";
        String approvalPolicyChecked = "approval".equals(resolvedLinkingPolicyValue) ? "checked" : "";
        String disabledPolicyChecked = "disabled".equals(resolvedLinkingPolicyValue) ? "checked" : "";
        String linkingPolicyNoteDisplay = MainActivity.escapeHtml(linkingPolicyNote);
        // A fixed label with no user text, inserted into the Graffiti card's "Current page" row
        // without escaping.
        String graffitiReadyLabel = graffitiReady ? "Ready to drop graffiti" : "Open a web page first";
        // The disabled form has no href or onclick, and the owned-action-disabled class sets
        // pointer-events to none. While graffitiReady is false, this page therefore cannot emit a
        // graffiti-send URL.
        String graffitiReadyAction = graffitiReady
                ? "<a class=\"primary\" href=\"#\" onclick=\"return scavnjAudienceAction('graffiti-send', 'graffiti');\">Leave Graffiti</a>"
                : "<span class=\"primary owned-action-disabled\" aria-disabled=\"true\">Leave Graffiti</span>";

        // The template is indented like the source; common indentation is trimmed before loading.
        StringBuilder html = new StringBuilder();
        // The page is appended in several chained runs; the splits have no effect on the output,
        // and appends must stay in page order. This run writes the doctype, head and the first
        // part of the stylesheet. The class names defined here (flash, incoming-empty,
        // owned-empty, audience-collapse, owned-game and others) are the ones the fragments above
        // emit, so renaming one side breaks styling.
        html.append("\n")
                .append("            <!doctype html>\n")
                .append("            <html lang=\"en\">\n")
                .append("            <head>\n")
                .append("              <meta charset=\"utf-8\">\n")
                .append("              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("              <title>scavnj Connections</title>\n")
                .append("              <style>\n")
                .append("                body { margin: 0; font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", sans-serif; background: #eff4f1; color: #173225; }\n")
                .append("                .shell { max-width: 920px; margin: 0 auto; padding: 24px 16px 40px; }\n")
                .append("                .hero, .card, .empty { background: #fff; border: 1px solid #dce9e0; border-radius: 22px; padding: 22px; box-shadow: 0 10px 26px rgba(17, 56, 30, 0.05); }\n")
                .append("                .card, .empty { margin-top: 14px; }\n")
                .append("                h1 { margin: 0 0 8px; font-size: 30px; }\n")
                .append("                h2 { margin: 0 0 12px; font-size: 20px; }\n")
                .append("                .sub { margin: 0; color: #5f786b; line-height: 1.55; }\n")
                .append("                .summary { margin-top: 16px; display: inline-flex; align-items: center; gap: 8px; border-radius: 999px; background: #edf3ef; color: #25453a; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n")
                .append("                .flash { margin-top: 14px; padding: 12px 14px; border-radius: 16px; font-size: 14px; }\n")
                .append("                .flash.success { background: #edf9f1; color: #1f7a42; }\n")
                .append("                .flash.error { background: #fff1f0; color: #9a372f; }\n")
                .append("                .diag-grid { display: grid; gap: 8px; }\n")
                .append("                .diag-row { display: flex; flex-direction: column; gap: 6px; padding: 10px 12px; border-radius: 12px; background: #f6faf7; font-size: 14px; }\n")
                .append("                .diag-row span { color: #5f786b; }\n")
                .append("                .diag-row strong { min-width: 0; color: #173225; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .small { margin-top: 10px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n")
                .append("                .mono { font-family: ui-monospace, SFMono-Regular, Menlo, Consolas, monospace; font-size: 13px; }\n")
                .append("                .connections-top-row { display: flex; align-items: center; justify-content: space-between; gap: 12px; margin-top: 16px; flex-wrap: wrap; }\n")
                .append("                .connections-grid { display: grid; gap: 10px; }\n")
                .append("                .connections-row { display: flex; gap: 10px; flex-wrap: wrap; align-items: center; }\n")
                .append("                .connections-input { flex: 1 1 220px; border: 1px solid #dce9e0; border-radius: 14px; padding: 11px 12px; font: inherit; font-size: 15px; color: #173225; background: #fbfdfc; }\n")
                .append("                .connections-input:focus { outline: 2px solid rgba(24, 169, 87, 0.22); outline-offset: 2px; }\n")
                .append("                .incoming-games { display: grid; gap: 10px; margin-top: 12px; }\n")
                .append("                .incoming-game { display: flex; align-items: center; justify-content: space-between; gap: 12px; padding: 14px 16px; border-radius: 16px; background: #f6faf7; }\n")
                .append("                .incoming-game-main { min-width: 0; display: grid; gap: 4px; }\n")
                .append("                .incoming-game-title { font-weight: 700; color: #173225; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .incoming-game-meta { color: #5f786b; font-size: 13px; line-height: 1.4; }\n")
                .append("                .incoming-game-url { color: #6e867a; font-size: 12px; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .incoming-empty { margin-top: 12px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n")
                .append("                .owned-games { display: grid; gap: 12px; margin-top: 12px; }\n")
                .append("                .owned-game { display: grid; gap: 12px; padding: 14px 16px; border-radius: 16px; background: #f6faf7; }\n")
                .append("                .owned-game-main { min-width: 0; display: grid; gap: 12px; }\n")
                .append("                .owned-game-head { display: grid; grid-template-columns: minmax(0, 1fr) auto; gap: 12px; align-items: start; }\n")
                .append("                .owned-game-headline { min-width: 0; display: grid; gap: 6px; }\n")
                .append("                .owned-game-title { font-weight: 700; color: #173225; word-break: break-word; overflow-wrap: anywhere; font-size: 18px; line-height: 1.2; }\n")
                .append("                .owned-game-url, .owned-game-note { color: #5f786b; font-size: 13px; line-height: 1.45; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .owned-game-url { font-size: 12px; color: #6e867a; }\n")
                .append("                .owned-game-stats { display: grid; gap: 8px; }\n")
                .append("                .owned-game-stat { display: grid; gap: 5px; padding: 10px 12px; border-radius: 12px; background: #fff; border: 1px solid #e2ebe5; }\n")
                .append("                .owned-game-stat span { color: #66796f; font-size: 12px; }\n")
                .append("                .owned-game-stat strong { color: #173225; font-size: 14px; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .owned-game-hint-wrap { display: block; }\n")
                .append("                .owned-game-hint, .owned-action { display: inline-flex; width: 100%; box-sizing: border-box; justify-content: center; text-align: center; }\n")
                .append("                .owned-action-disabled { opacity: 0.45; pointer-events: none; user-select: none; }\n")
                .append("                .owned-game-actions { display: grid; grid-template-columns: repeat(3, minmax(0, 1fr)); gap: 8px; }\n")
                .append("                .owned-game-actions a, .owned-game-actions span { text-align: center; width: 100%; box-sizing: border-box; }\n")
                .append("                .owned-game-actions .primary, .owned-game-actions .secondary, .owned-game-actions .delete {\n")
                .append("                  border-radius: 999px;\n")
                .append("                  padding: 10px 14px;\n")
                .append("                  font-weight: 700;\n")
                .append("                  font-size: 14px;\n")
                .append("                  text-decoration: none;\n")
                .append("                }\n")
                .append("                .owned-game-actions .primary { background: #18a957; color: #fff; }\n")
                .append("                .owned-game-actions .secondary { background: #edf3ef; color: #25453a; }\n")
                .append("                .owned-game-actions .delete { background: #b93636; color: #fff; }\n")
                .append("                @media (max-width: 760px) {\n")
                .append("                  .owned-game-head { grid-template-columns: 1fr; }\n")
                .append("                }\n")
                .append("                .owned-status { display: inline-flex; align-items: center; justify-content: center; border-radius: 999px; padding: 6px 10px; font-size: 12px; font-weight: 700; white-space: nowrap; }\n")
                .append("                .status-active { background: #edf8f1; color: #247b46; }\n")
                .append("                .status-completed, .status-cancelled, .status-expired { background: #f7eceb; color: #a53a32; }\n")
                .append("                .status-scheduled { background: #edf3ef; color: #53695f; }\n")
                .append("                .owned-muted { color: #6e867a; font-size: 12px; align-self: center; padding: 0 4px; }\n")
                .append("                .owned-empty { margin-top: 12px; color: #6e867a; font-size: 13px; line-height: 1.5; }\n")
                .append("                .graffiti-post { padding: 12px 14px; gap: 10px; }\n");
        // These graffiti-post rules come after the owned-game rules and add an ancestor class, so
        // they are more specific and win for owned-game elements inside a .graffiti-post. The run
        // ends with the navigation bar, whose three links use the app's custom scheme (share-app,
        // browser-return, menu-open) and do not depend on any data.
        html.append("                .graffiti-post .owned-game-main { gap: 8px; }\n")
                .append("                .graffiti-post .owned-game-head { gap: 8px; }\n")
                .append("                .graffiti-post .owned-game-headline { gap: 4px; }\n")
                .append("                .graffiti-post .owned-game-title { font-size: 17px; }\n")
                .append("                .graffiti-post .owned-game-url, .graffiti-post .owned-game-note { font-size: 12px; line-height: 1.35; }\n")
                .append("                .graffiti-post .owned-game-stats { gap: 6px; }\n")
                .append("                .graffiti-post .owned-game-stat { padding: 8px 10px; gap: 4px; }\n")
                .append("                .graffiti-post .owned-game-actions { gap: 6px; }\n")
                .append("                .audience-collapse { margin-top: 12px; border: 1px solid #dce9e0; border-radius: 16px; background: #f6faf7; overflow: hidden; }\n")
                .append("                .audience-collapse summary { list-style: none; cursor: pointer; display: flex; align-items: center; justify-content: space-between; gap: 12px; padding: 12px 14px; font-weight: 700; color: #234637; }\n")
                .append("                .audience-collapse summary::-webkit-details-marker { display: none; }\n")
                .append("                .audience-collapse-pill { display: inline-flex; align-items: center; justify-content: center; border-radius: 999px; background: #edf3ef; color: #25453a; font-size: 12px; font-weight: 700; padding: 5px 10px; white-space: nowrap; }\n")
                .append("                .audience-collapse-body { padding: 0 14px 14px; }\n")
                .append("                .audience-collapse-body .small { margin-top: 0; }\n")
                .append("                .linked-users-collapse { margin-top: 12px; border: 1px solid #dce9e0; border-radius: 16px; background: #f6faf7; overflow: hidden; }\n")
                .append("                .linked-users-collapse summary { list-style: none; cursor: pointer; display: flex; align-items: center; justify-content: space-between; gap: 12px; padding: 12px 14px; font-weight: 700; color: #234637; }\n")
                .append("                .linked-users-collapse summary::-webkit-details-marker { display: none; }\n")
                .append("                .linked-users-collapse-body { padding: 0 14px 14px; }\n")
                .append("                .linked-user-rows { display: grid; gap: 8px; margin-top: 10px; }\n")
                .append("                .linked-user-row { display: grid; grid-template-columns: minmax(0, 1fr) auto; gap: 8px; align-items: center; padding: 10px 12px; border-radius: 14px; background: #fff; border: 1px solid #e2ebe5; }\n")
                .append("                .linked-user-name { min-width: 0; font-weight: 700; color: #173225; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .linked-user-row .delete { padding: 8px 12px; font-size: 13px; }\n")
                .append("                a.disabled { opacity: 0.55; pointer-events: none; }\n")
                .append("                .audience-list { display: grid; gap: 8px; margin-top: 12px; }\n")
                .append("                .audience-item { width: 100%; }\n")
                .append("                .audience-check-row { display: flex; align-items: center; gap: 10px; padding: 10px 12px; border-radius: 14px; background: #f6faf7; }\n")
                .append("                .audience-check-row span { min-width: 0; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .graffiti-options { display: grid; gap: 8px; margin-top: 12px; padding: 12px; border-radius: 14px; background: #f1f6f2; border: 1px solid #dce9e0; }\n")
                .append("                .graffiti-notify-row { display: flex; align-items: center; gap: 10px; font-weight: 700; color: #234637; }\n")
                .append("                .policy-options { display: grid; gap: 8px; margin-top: 12px; padding: 12px; border-radius: 14px; background: #f1f6f2; border: 1px solid #dce9e0; }\n")
                .append("                .policy-option { display: flex; align-items: flex-start; gap: 10px; padding: 10px 12px; border-radius: 14px; background: #fff; border: 1px solid #e2ebe5; }\n")
                .append("                .policy-option strong { display: block; color: #173225; margin-bottom: 3px; }\n")
                .append("                .policy-option span { color: #5f786b; font-size: 13px; line-height: 1.45; }\n")
                .append("                .policy-option input { margin-top: 3px; }\n")
                .append("                .request-list { display: grid; gap: 10px; margin-top: 12px; }\n")
                .append("                .request-card { display: grid; gap: 12px; padding: 14px 16px; border-radius: 16px; background: #f6faf7; }\n")
                .append("                .request-main { min-width: 0; display: grid; gap: 4px; }\n")
                .append("                .request-title { font-weight: 700; color: #173225; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .request-meta { color: #5f786b; font-size: 13px; line-height: 1.4; }\n")
                .append("                .request-actions { display: flex; gap: 8px; flex-wrap: wrap; }\n")
                .append("                .request-actions a { display: inline-flex; justify-content: center; text-align: center; min-width: 120px; box-sizing: border-box; }\n")
                .append("                .connection-row { display: flex; align-items: center; justify-content: space-between; gap: 12px; padding: 12px 14px; border-radius: 16px; background: #f6faf7; }\n")
                .append("                .connection-user { min-width: 0; font-weight: 700; word-break: break-word; overflow-wrap: anywhere; }\n")
                .append("                .actions { display: flex; gap: 10px; margin-top: 14px; flex-wrap: wrap; }\n")
                .append("                a { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n")
                .append("                a.primary { background: #18a957; color: #fff; }\n")
                .append("                a.secondary { background: #edf3ef; color: #25453a; }\n")
                .append("                a.delete { background: #b93636; color: #fff; }\n")
                .append("                .badge { display: inline-flex; align-items: center; gap: 6px; border-radius: 999px; background: #edf8f1; color: #247b46; font-weight: 700; font-size: 12px; padding: 6px 10px; }\n")
                .append("                .empty h2 { margin-bottom: 8px; }\n")
                .append("                .empty p { margin: 0; color: #5f786b; line-height: 1.55; }\n")
                .append("                .page-nav { display: flex; justify-content: space-between; align-items: center; gap: 12px; margin: 0 0 22px; flex-wrap: wrap; }\n")
                .append(".nav-button { text-decoration: none; border-radius: 999px; padding: 10px 14px; font-weight: 700; font-size: 14px; }\n")
                .append(".nav-button-primary { background: #18a957; color: #fff; }\n")
                .append(".nav-button-share { width: 90%; text-align: center; background: #e2efe5; color: #234637; }\n")
                .append(".nav-button-menu { width: 90%; background: #e4e6e2; color: #4a554d; }\n")
                .append("@media (max-width: 640px) {\n")
                .append("  .page-nav { flex-direction: column; align-items: stretch; }\n")
                .append("  .nav-button { width: 90%; text-align: center; }\n")
                .append("}\n")
                .append("              </style>\n")
                .append("            </head>\n")
                .append("            <body>\n")
                .append("              <div class=\"shell\">\n")
                .append("                <div class=\"page-nav\">\n")
                .append("  <a class=\"nav-button nav-button-share\" href=\"scavnj://share-app\">Like SCAVNJ? Share it!</a>\n")
                .append("  <a class=\"nav-button nav-button-primary\" href=\"scavnj://browser-return\">Back to Browser</a>\n")
                .append("  <a class=\"nav-button nav-button-menu\" href=\"scavnj://menu-open\">Back to Menu</a>\n")
                .append("</div>\n")
                .append("                <div class=\"hero\">\n");
        // Hero, identity, linked-users and add-connection cards. The Link User handler reads the
        // input at click time and URL-encodes it. Example: "blue finch" navigates to
        // connections-add?username=blue%20finch. Returning false stops the "#" href from also
        // firing. maxlength 24 only limits typing in the page. The three policy radios share the
        // name linkingPolicy, so the browser keeps at most one selected.
        html.append("                  <h1>Connections</h1>\n")
                .append("                  <p class=\"sub\">Keep a small private list of trusted scavnj users. Add someone by username, then share selected games only with that linked audience later.</p>\n")
                .append("                  <div class=\"connections-top-row\">\n")
                .append("                    <div class=\"summary\">").append(connectionCount).append(" linked users</div>\n")
                .append("                    <a class=\"secondary\" href=\"scavnj://connections-refresh\">Refresh</a>\n")
                .append("                  </div>\n")
                .append("                  ").append(flashHtml).append("\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>My Identity</h2>\n")
                .append("                  <div class=\"diag-grid\">\n")
                .append("                    <div class=\"diag-row\"><span>Current username</span><strong>").append(escapedUsername).append("</strong></div>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"small\">Your user name does not appear in any public directory. It is completely private unless you share it with others.</div>\n")
                .append("                  <div class=\"actions\">\n")
                .append("                    <a class=\"primary\" href=\"scavnj://username-share\">Share Username</a>\n")
                .append("                    <a class=\"secondary\" href=\"scavnj://username-copy\">Copy username</a>\n")
                .append("                  </div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Linked Users</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">Open the list to review your linked users and remove anyone you no longer want connected.</div>\n")
                .append("                  <details class=\"linked-users-collapse\">\n")
                .append("                    <summary>\n")
                .append("                      <span>Expand linked users</span>\n")
                .append("                      <span class=\"audience-collapse-pill\">").append(linkedUsersCount).append(" linked users</span>\n")
                .append("                    </summary>\n")
                .append("                    <div class=\"linked-users-collapse-body\">\n")
                .append("                      <div class=\"small\" style=\"margin-top:0;\">Tap a name row to remove it if needed.</div>\n")
                .append("                      <div class=\"linked-user-rows\">\n")
                .append("                        ").append(linkedUsersHtml).append("\n")
                .append("                      </div>\n")
                .append("                    </div>\n")
                .append("                  </details>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Make a Connection</h2>\n")
                .append("                  <div class=\"connections-grid\">\n")
                .append("                    <label for=\"peerUsernameInput\" class=\"small\" style=\"margin-top:0;\">Enter another scavnj username to create a private link.</label>\n")
                .append("                    <div class=\"connections-row\">\n")
                .append("                      <input id=\"peerUsernameInput\" class=\"connections-input\" type=\"text\" maxlength=\"24\" placeholder=\"bluefinch-452\" autocapitalize=\"none\" autocomplete=\"off\" spellcheck=\"false\">\n")
                .append("                      <a class=\"primary\" href=\"#\" onclick=\"window.location.href='scavnj://connections-add?username=' + encodeURIComponent(document.getElementById('peerUsernameInput').value); return false;\">Link User</a>\n")
                .append("                    </div>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"small\">If either person requires approval, the link becomes a request instead of happening immediately.</div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Link Privacy</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">Choose how new connections work for your username. You can open linking, require approval, or disable new links completely.</div>\n")
                .append("                  <div class=\"diag-grid\">\n")
                .append("                    <div class=\"diag-row\"><span>Current mode</span><strong>").append(resolvedLinkingPolicyDisplay).append("</strong></div>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"policy-options\">\n")
                .append("                    <label class=\"policy-option\">\n")
                .append("                      <input type=\"radio\" name=\"linkingPolicy\" value=\"open\" ").append(openPolicyChecked).append(">\n")
                .append("                      <span><strong>Open linking</strong>People you add can link immediately unless they require approval.</span>\n")
                .append("                    </label>\n")
                .append("                    <label class=\"policy-option\">\n")
                .append("                      <input type=\"radio\" name=\"linkingPolicy\" value=\"approval\" ").append(approvalPolicyChecked).append(">\n")
                .append("                      <span><strong>Require approval</strong>New link attempts become requests until you accept them.</span>\n")
                .append("                    </label>\n")
                .append("                    <label class=\"policy-option\">\n")
                .append("                      <input type=\"radio\" name=\"linkingPolicy\" value=\"disabled\" ").append(disabledPolicyChecked).append(">\n")
                .append("                      <span><strong>Disable new links</strong>No new link requests or direct links can be created with your username.</span>\n")
                .append("                    </label>\n")
                .append("                  </div>\n");
        // The onclick handlers here name functions that the script near the end of the page
        // assigns onto window. Clicks happen only after parsing, so defining them later works. The
        // game counter's id, audienceSelectedCountGame, and the card id ownedGamesSection are
        // looked up by those scripts. The notify checkbox starts checked, so graffiti sends carry
        // notify=1 unless the user unticks it.
        html.append("                  <div class=\"actions\">\n")
                .append("                    <a class=\"primary\" href=\"#\" onclick=\"return scavnjSaveConnectionPolicy();\">Save Privacy Setting</a>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"small\">").append(linkingPolicyNoteDisplay).append("</div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Pending Link Requests</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">If someone needs your approval to link, they appear here. You can also cancel requests you sent.</div>\n")
                .append("                  <div class=\"request-list\">\n")
                .append("                    <div>\n")
                .append("                      <div class=\"small\" style=\"margin-top:0; font-weight:700; color:#25453a;\">Requests to me</div>\n")
                .append("                      ").append(incomingRequestsHtml).append("\n")
                .append("                    </div>\n")
                .append("                    <div>\n")
                .append("                      <div class=\"small\" style=\"margin-top:10px; font-weight:700; color:#25453a;\">Requests I sent</div>\n")
                .append("                      ").append(outgoingRequestsHtml).append("\n")
                .append("                    </div>\n")
                .append("                  </div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Games Sent To Me</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">Private games from linked friends appear here. Tap GO! to open the page they sent.</div>\n")
                .append("                  <div class=\"incoming-games\">\n")
                .append("                    ").append(incomingGamesHtml).append("\n")
                .append("                  </div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Create a Game</h2>\n")
                .append("                  <div class=\"diag-grid\">\n")
                .append("                    <div class=\"diag-row\"><span>Selected linked users</span><strong id=\"audienceSelectedCountGame\">").append(connectionCount).append("</strong></div>\n")
                .append("                  </div>\n")
                .append("                  ").append(gameAudiencePanel).append("\n")
                .append("                  <div class=\"actions\">\n")
                .append("                    <a class=\"primary\" href=\"#\" onclick=\"return scavnjAudienceAction('connections-open-editor', 'game');\">Open Game Editor</a>\n")
                .append("                    <a class=\"secondary\" href=\"#\" onclick=\"return scavnjClearAudienceSelection('game');\">Clear selection</a>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"small\">Choose linked users in the expandable panel, then open the editor or clear the selection if needed.</div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\" id=\"ownedGamesSection\">\n")
                .append("                  <h2>Games I've Created</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">Track your own private games here. Edit resets the 24-hour timer. Cancel stops a game without deleting its assets. Delete removes the game from the server.</div>\n")
                .append("                  <div class=\"owned-games\">\n")
                .append("                    ").append(ownedGamesHtml).append("\n")
                .append("                  </div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\" id=\"graffitiSection\">\n")
                .append("                  <h2>Graffiti Card</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">Drop a floating &ldquo;was here&rdquo; label on the page you are currently viewing. Linked users chosen below will see it when they open that page, and a tap sends you a read receipt.</div>\n")
                .append("                  <div class=\"diag-grid\">\n")
                .append("                    <div class=\"diag-row\"><span>Current page</span><strong>").append(graffitiReadyLabel).append("</strong></div>\n")
                .append("                    <div class=\"diag-row\"><span>Selected linked users</span><strong id=\"graffitiSelectedCount\">").append(connectionCount).append("</strong></div>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"graffiti-options\">\n")
                .append("                    <label class=\"graffiti-notify-row\">\n")
                .append("                      <input id=\"graffitiNotifyRecipients\" type=\"checkbox\" checked>\n")
                .append("                      <span>Also send a message to recipients</span>\n")
                .append("                    </label>\n")
                .append("                    <div class=\"small\">If enabled, linked users get a message that graffiti was left on a shared page.</div>\n")
                .append("                  </div>\n")
                .append("                  ").append(graffitiAudiencePanel).append("\n")
                .append("                  <div class=\"actions\">\n")
                .append("                    ").append(graffitiReadyAction).append("\n")
                .append("                    <a class=\"secondary\" href=\"#\" onclick=\"return scavnjClearAudienceSelection('graffiti');\">Clear selection</a>\n")
                .append("                  </div>\n")
                .append("                  <div class=\"small\">The note is placed on the page itself. No URL needs to be typed here.</div>\n");
        // The helpers inside the immediately invoked function stay private. Only the three
        // functions that inline onclick attributes call are attached to window, because those
        // attributes resolve names globally. Selected usernames come from checked boxes'
        // data-audience-user attributes, trimmed, with empty values dropped. Example: checking ann
        // and bo for a game opens connections-open-editor?usernames=ann%0Abo, the names joined by
        // a newline and encoded. Any kind other than 'graffiti' is treated as 'game'.
        html.append("                </div>\n")
                .append("\n")
                .append("                <div class=\"card\">\n")
                .append("                  <h2>Graffiti I've Left</h2>\n")
                .append("                  <div class=\"small\" style=\"margin-top:0;\">This is a quick status board for the labels you have already left on other pages.</div>\n")
                .append("                  <div class=\"owned-games\">\n")
                .append("                    ").append(graffitiPostsHtml).append("\n")
                .append("                  </div>\n")
                .append("                </div>\n")
                .append("\n")
                .append("                <script>\n")
                .append("                  (function() {\n")
                .append("                    function audienceChecks(kind) {\n")
                .append("                      var selector = kind === 'graffiti' ? '.audience-check-graffiti' : '.audience-check-game';\n")
                .append("                      return Array.prototype.slice.call(document.querySelectorAll(selector));\n")
                .append("                    }\n")
                .append("\n")
                .append("                    function selectedAudienceUsernames(kind) {\n")
                .append("                      return audienceChecks(kind)\n")
                .append("                        .filter(function(input) { return input.checked; })\n")
                .append("                        .map(function(input) { return (input.getAttribute('data-audience-user') || '').trim(); })\n")
                .append("                        .filter(function(value) { return value !== ''; });\n")
                .append("                    }\n")
                .append("\n")
                .append("                    function selectedAudienceText(kind) {\n")
                .append("                      return selectedAudienceUsernames(kind).join('\\n');\n")
                .append("                    }\n")
                .append("\n")
                .append("                    function graffitiNotifyRecipients() {\n")
                .append("                      var checkbox = document.getElementById('graffitiNotifyRecipients');\n")
                .append("                      return !!(checkbox && checkbox.checked);\n")
                .append("                    }\n")
                .append("\n")
                .append("                    function selectedLinkingPolicy() {\n")
                .append("                      var radios = Array.prototype.slice.call(document.querySelectorAll('input[name=\"linkingPolicy\"]'));\n")
                .append("                      var selected = radios.find(function(radio) { return radio.checked; });\n")
                .append("                      return selected ? (selected.value || 'open') : 'open';\n")
                .append("                    }\n")
                .append("\n")
                .append("                    function updateAudienceCount(kind, counterId) {\n")
                .append("                      var count = selectedAudienceUsernames(kind).length;\n")
                .append("                      var counter = document.getElementById(counterId);\n")
                .append("                      if (counter) {\n")
                .append("                        counter.textContent = String(count);\n")
                .append("                      }\n")
                .append("                    }\n")
                .append("\n")
                .append("                    window.scavnjAudienceAction = function(action, kind) {\n")
                .append("                      var audienceKind = kind === 'graffiti' ? 'graffiti' : 'game';\n")
                .append("                      var usernames = selectedAudienceText(audienceKind);\n")
                .append("                      var nextUrl = 'scavnj://' + action + '?usernames=' + encodeURIComponent(usernames);\n")
                .append("                      if (action === 'graffiti-send' && graffitiNotifyRecipients()) {\n")
                .append("                        nextUrl += '&notify=1';\n")
                .append("                      }\n")
                .append("                      window.location.href = nextUrl;\n")
                .append("                      return false;\n")
                .append("                    };\n")
                .append("\n")
                .append("                    window.scavnjSaveConnectionPolicy = function() {\n")
                .append("                      var policy = selectedLinkingPolicy();\n")
                .append("                      window.location.href = 'scavnj://connections-policy?policy=' + encodeURIComponent(policy);\n")
                .append("                      return false;\n")
                .append("                    };\n")
                .append("\n")
                .append("                    window.scavnjClearAudienceSelection = function(kind) {\n")
                .append("                      var audienceKind = kind === 'graffiti' ? 'graffiti' : 'game';\n")
                .append("                      var counterId = audienceKind === 'graffiti' ? 'graffitiSelectedCount' : 'audienceSelectedCountGame';\n")
                .append("                      audienceChecks(audienceKind).forEach(function(input) {\n")
                .append("                        input.checked = false;\n")
                .append("                      });\n");
        // After clearing, the counter is refreshed once, because setting checked from script fires
        // no change event. Change listeners keep each counter live, and the two closing calls
        // replace the server-printed count with the real checked count. The countdown script
        // updates every element with a data-countdown-target (epoch milliseconds) each second. For
        // example, 90061000 ms left shows "1d 1h left", 125000 ms shows "2m 5s left", and zero or
        // less shows "Expired". A missing or zero target is skipped.
        html.append("                      updateAudienceCount(audienceKind, counterId);\n")
                .append("                      return false;\n")
                .append("                    };\n")
                .append("\n")
                .append("                    audienceChecks('game').forEach(function(input) {\n")
                .append("                      input.addEventListener('change', function() {\n")
                .append("                        updateAudienceCount('game', 'audienceSelectedCountGame');\n")
                .append("                      });\n")
                .append("                    });\n")
                .append("                    audienceChecks('graffiti').forEach(function(input) {\n")
                .append("                      input.addEventListener('change', function() {\n")
                .append("                        updateAudienceCount('graffiti', 'graffitiSelectedCount');\n")
                .append("                      });\n")
                .append("                    });\n")
                .append("                    updateAudienceCount('game', 'audienceSelectedCountGame');\n")
                .append("                    updateAudienceCount('graffiti', 'graffitiSelectedCount');\n")
                .append("                  })();\n")
                .append("                </script>\n")
                .append("                ").append(scrollScript).append("\n")
                .append("              </div>\n")
                .append("              <script>\n")
                .append("                (function () {\n")
                .append("                  function formatCountdown(ms) {\n")
                .append("                    var seconds = Math.max(0, Math.floor(ms / 1000));\n")
                .append("                    if (seconds <= 0) {\n")
                .append("                      return 'Expired';\n")
                .append("                    }\n")
                .append("                    var days = Math.floor(seconds / 86400);\n")
                .append("                    var hours = Math.floor((seconds % 86400) / 3600);\n")
                .append("                    var minutes = Math.floor((seconds % 3600) / 60);\n")
                .append("                    var secs = seconds % 60;\n")
                .append("                    if (days > 0) {\n")
                .append("                      return days + 'd ' + hours + 'h left';\n")
                .append("                    }\n")
                .append("                    if (hours > 0) {\n")
                .append("                      return hours + 'h ' + minutes + 'm left';\n")
                .append("                    }\n")
                .append("                    if (minutes > 0) {\n")
                .append("                      return minutes + 'm ' + secs + 's left';\n")
                .append("                    }\n")
                .append("                    return secs + 's left';\n")
                .append("                  }\n")
                .append("\n")
                .append("                  function tickCountdowns() {\n")
                .append("                    var nodes = document.querySelectorAll('[data-countdown-target]');\n")
                .append("                    var now = Date.now();\n")
                .append("                    nodes.forEach(function (node) {\n")
                .append("                      var target = parseInt(node.getAttribute('data-countdown-target') || '0', 10);\n")
                .append("                      if (!target) {\n")
                .append("                        return;\n")
                .append("                      }\n")
                .append("                      node.textContent = formatCountdown(target - now);\n")
                .append("                    });\n")
                .append("                  }\n")
                .append("\n")
                .append("                  tickCountdowns();\n")
                .append("                  setInterval(tickCountdowns, 1000);\n")
                .append("                })();\n")
                .append("              </script>\n")
                .append("            </body>\n")
                .append("            </html>\n")
                .append("        ");

        // Several appended lines start at column zero (the nav-button rules and the page-nav
        // links), so the smallest common indent is zero. Here trimIndent removes only the first
        // line, which is empty, and the last line, which holds only eight spaces. Every other line
        // keeps its spaces, which HTML ignores.
        String pageHtml = StringsKt.trimIndent(html.toString());
        // The https base URL gives the page that origin and resolves any relative URLs against it.
        // The declared UTF-8 encoding matches the page's meta charset. The null history URL means
        // no real address is recorded for this page in the WebView's history.
        activity.webView.loadDataWithBaseURL("https://www.gamehub.example/connections/", pageHtml, "text/html", "UTF-8", null);
    }
}
