/*
 * Background task that calls the pairing and connections API through ApiClient's static state and
 * hands the outcome to a Function1 callback. The mode set by a constructor picks the job in
 * execute. Mode 0 requests a new pairing code and reports a PairingCodeResult. Mode 1 runs
 * fetchConnections, which loads links, requests, games and graffiti into one ConnectionListResult.
 * Any other mode refreshes the pairing status and passes ApiClient.pairedDevices on. In each mode,
 * success, refusal and thrown exceptions all lead to a callback call, and invoke, the Function0
 * entry point, only forwards to execute.
 */
package app.model;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.StringsKt;

/**
 * The arity given to Lambda is 0 to match Function0, so an instance can be passed wherever a
 * no-argument Kotlin function is expected and is run by calling invoke.
 */
public final class PairingStateTask extends Lambda implements Function0 {
    /**
     * Selects the work done by execute: 0 creates a pairing code, 1 loads the connection list, and
     * any other value refreshes the pairing status.
     */
    public final int mode;
    /**
     * Receives the outcome of a run. Its argument is a PairingCodeResult for mode 0, a
     * ConnectionListResult for mode 1, and ApiClient.pairedDevices for any other mode.
     */
    public final Function1 callback;
    /**
     * Used only when calling ApiClient, for the identity and enrollment checks and for saving the
     * username.
     */
    public final Context context;

    /**
     * The caller supplies the mode, so this constructor can set up any of the three jobs with a
     * CardRenderer as the receiver.
     */
    public PairingStateTask(Context context, CardRenderer callback, int mode) {
        super(0);
        this.mode = mode;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Fixes mode to 1, so an instance built here always runs fetchConnections.
     */
    public PairingStateTask(Context context, ConnectionListCallback dispatcher) {
        super(0);
        this.mode = 1;
        this.callback = dispatcher;
        this.context = context;
    }

    /**
     * Loads the account's data in one POST and turns the JSON reply into a ConnectionListResult.
     * Work is split across two try regions. The first covers the checks, the request and the
     * connections array. The second loops over incoming requests and then parses the remaining
     * sections. An exception in either region is kept in failure and reported at the end. Missing
     * array fields are read as empty arrays, and entries that are not objects or lack their key
     * field are skipped instead of failing the whole reply.
     */
    private final void fetchConnections() {
        Function1 callback = this.callback;
        Throwable failure;
        block: {
            List connections;
            JSONArray incomingArray;
            int incomingIndex;
            int incomingCount;
            List incomingRequests;
            JSONObject response;
            try {
                // Both identity strings must be non-blank and verifySignature must pass before any
                // network call. Otherwise the result carries identity_not_ready and nothing is
                // sent.
                if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature) || !ApiClient.verifySignature()) {
                    callback.invoke(new ConnectionListResult("identity_not_ready"));
                    return;
                }
                // Enrollment is tried next. When it fails, the reason passed back is whatever
                // ApiClient.enrollmentState holds at that moment.
                if (!ApiClient.ensureEnrolled(this.context)) {
                    callback.invoke(new ConnectionListResult(ApiClient.enrollmentState));
                    return;
                }
                // Each value is URL-encoded before joining. device and sig are sent in the query
                // but are not in the map given to signConnectionsQuery. That map holds action,
                // install_id and device_profile in insertion order, which linkedMapOf keeps. The
                // returned string is appended right after device_profile with no separator added
                // here.
                String query = "action=" + ApiClient.urlEncode("list") + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint) + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                        + "&install_id=" + ApiClient.urlEncode(ApiClient.installId) + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                        + ApiClient.signConnectionsQuery(MapsKt.linkedMapOf(new Pair("action", "list"), new Pair("install_id", ApiClient.installId),
                        new Pair("device_profile", ApiClient.deviceProfile)));
                String body = ApiClient.postConnections(query);
                // A body that is not a JSON object makes this constructor throw, which ends in the
                // failure path rather than a refusal result.
                response = new JSONObject(body);
                // A missing or false ok flag counts as a refusal. The server's reason is
                // forwarded, or connections_not_loaded when it gives none.
                if (!response.optBoolean("ok")) {
                    String reason = response.optString("reason", "connections_not_loaded");
                    callback.invoke(new ConnectionListResult(reason));
                    return;
                }
                // A missing connections key, or one that is not an array, gives an empty list
                // instead of an error.
                JSONArray connectionArray = response.optJSONArray("connections");
                if (connectionArray == null) {
                    connectionArray = new JSONArray();
                }
                List connectionList = CollectionsKt.createListBuilder();
                int connectionCount = connectionArray.length();
                // Only entries whose trimmed peer_install_id is non-blank become LinkedConnection
                // items. A missing username becomes empty and missing timestamps become 0. For
                // example, [{"peer_install_id":" a1 "}, {"peer_install_id":""}, 7] yields one
                // connection with id a1.
                for (int index = 0; index < connectionCount; index++) {
                    JSONObject connectionItem = connectionArray.optJSONObject(index);
                    if (connectionItem != null) {
                        String peerInstallIdRaw = connectionItem.optString("peer_install_id", "");
                        String peerInstallId = StringsKt.trim(peerInstallIdRaw).toString();
                        if (!StringsKt.isBlank(peerInstallId)) {
                            String peerUsernameRaw = connectionItem.optString("peer_username", "");
                            String peerUsername = StringsKt.trim(peerUsernameRaw).toString();
                            long createdTs = connectionItem.optLong("created_ts", 0L);
                            long updatedTs = connectionItem.optLong("updated_ts", 0L);
                            connectionList.add(new LinkedConnection(peerInstallId, peerUsername, createdTs, updatedTs));
                        }
                    }
                }
                connections = CollectionsKt.build(connectionList);
                incomingArray = response.optJSONArray("incoming_connection_requests");
                if (incomingArray == null) {
                    incomingArray = new JSONArray();
                }
                // The incoming-request loop runs in the while loop below rather than a for loop,
                // so its state is set up here. incomingIndex starts at 0 and advances once per
                // entry there.
                incomingRequests = CollectionsKt.createListBuilder();
                incomingCount = incomingArray.length();
                incomingIndex = 0;
            } catch (Exception exception) {
                failure = exception;
                break block;
            }
            // Each pass either parses one incoming request and continues, or, once incomingIndex
            // reaches incomingCount, parses every remaining section, builds the result and leaves
            // the loop.
            while (true) {
                ConnectionListResult result;
                try {
                    if (incomingIndex < incomingCount) {
                        JSONObject requestItem = incomingArray.optJSONObject(incomingIndex);
                        if (requestItem != null) {
                            long requestId = requestItem.optLong("request_id", 0L);
                            // Requests with a missing, zero or negative request_id are dropped.
                            // Missing can_accept, can_decline and can_cancel flags become false,
                            // so a request offers no action unless the server allows it.
                            if (requestId > 0L) {
                                String requesterInstallIdRaw = requestItem.optString("requester_install_id", "");
                                String requesterInstallId = StringsKt.trim(requesterInstallIdRaw).toString();
                                String requesterUsernameRaw = requestItem.optString("requester_username", "");
                                String requesterUsername = StringsKt.trim(requesterUsernameRaw).toString();
                                String recipientInstallIdRaw = requestItem.optString("recipient_install_id", "");
                                String recipientInstallId = StringsKt.trim(recipientInstallIdRaw).toString();
                                String recipientUsernameRaw = requestItem.optString("recipient_username", "");
                                String recipientUsername = StringsKt.trim(recipientUsernameRaw).toString();
                                // The pending default applies only when the key is absent. A
                                // present but whitespace-only status trims to an empty string.
                                String statusRaw = requestItem.optString("status", "pending");
                                String status = StringsKt.trim(statusRaw).toString();
                                long createdTs = requestItem.optLong("created_ts", 0L);
                                long updatedTs = requestItem.optLong("updated_ts", 0L);
                                boolean canAccept = requestItem.optBoolean("can_accept", false);
                                boolean canDecline = requestItem.optBoolean("can_decline", false);
                                boolean canCancel = requestItem.optBoolean("can_cancel", false);
                                incomingRequests.add(new ConnectionRequestEntry(requestId, requesterInstallId, requesterUsername, recipientInstallId, recipientUsername, status, createdTs, updatedTs, canAccept,
                                        canDecline, canCancel));
                            }
                        }
                        // The index also advances for skipped entries, so a non-object or invalid
                        // item does not stall the loop.
                        incomingIndex++;
                        continue;
                    }
                    List incomingList = CollectionsKt.build(incomingRequests);
                    JSONArray outgoingArray = response.optJSONArray("outgoing_connection_requests");
                    if (outgoingArray == null) {
                        outgoingArray = new JSONArray();
                    }
                    List outgoingRequests = CollectionsKt.createListBuilder();
                    int outgoingCount = outgoingArray.length();
                    // Outgoing requests follow the same rules and defaults as incoming ones and
                    // produce the same ConnectionRequestEntry shape. Only the JSON key differs.
                    for (int outgoingIndex = 0; outgoingIndex < outgoingCount; outgoingIndex++) {
                        JSONObject outgoingItem = outgoingArray.optJSONObject(outgoingIndex);
                        if (outgoingItem != null) {
                            long requestId = outgoingItem.optLong("request_id", 0L);
                            if (requestId > 0L) {
                                String requesterInstallIdRaw = outgoingItem.optString("requester_install_id", "");
                                String requesterInstallId = StringsKt.trim(requesterInstallIdRaw).toString();
                                String requesterUsernameRaw = outgoingItem.optString("requester_username", "");
                                String requesterUsername = StringsKt.trim(requesterUsernameRaw).toString();
                                String recipientInstallIdRaw = outgoingItem.optString("recipient_install_id", "");
                                String recipientInstallId = StringsKt.trim(recipientInstallIdRaw).toString();
                                String recipientUsernameRaw = outgoingItem.optString("recipient_username", "");
                                String recipientUsername = StringsKt.trim(recipientUsernameRaw).toString();
                                String statusRaw = outgoingItem.optString("status", "pending");
                                String status = StringsKt.trim(statusRaw).toString();
                                long createdTs = outgoingItem.optLong("created_ts", 0L);
                                long updatedTs = outgoingItem.optLong("updated_ts", 0L);
                                boolean canAccept = outgoingItem.optBoolean("can_accept", false);
                                boolean canDecline = outgoingItem.optBoolean("can_decline", false);
                                boolean canCancel = outgoingItem.optBoolean("can_cancel", false);
                                outgoingRequests.add(new ConnectionRequestEntry(requestId, requesterInstallId, requesterUsername, recipientInstallId, recipientUsername, status, createdTs, updatedTs, canAccept,
                                        canDecline, canCancel));
                            }
                        }
                    }
                    List outgoingList = CollectionsKt.build(outgoingRequests);
                    String linkingPolicyRaw = response.optString("linking_policy", "open");
                    String linkingPolicy = StringsKt.trim(linkingPolicyRaw).toString();
                    // A missing or whitespace-only linking_policy is treated as open.
                    if (StringsKt.isBlank(linkingPolicy)) {
                        linkingPolicy = "open";
                    }
                    JSONArray incomingGamesArray = response.optJSONArray("incoming_games");
                    if (incomingGamesArray == null) {
                        incomingGamesArray = new JSONArray();
                    }
                    List incomingGames = CollectionsKt.createListBuilder();
                    int incomingGamesCount = incomingGamesArray.length();
                    for (int gameIndex = 0; gameIndex < incomingGamesCount; gameIndex++) {
                        JSONObject gameItem = incomingGamesArray.optJSONObject(gameIndex);
                        if (gameItem != null) {
                            String targetUrlRaw = gameItem.optString("target_url", "");
                            String targetUrl = StringsKt.trim(targetUrlRaw).toString();
                            // An incoming game needs a non-blank target_url. url_hash and the text
                            // fields may be empty, and timestamps default to 0.
                            if (!StringsKt.isBlank(targetUrl)) {
                                String urlHashRaw = gameItem.optString("url_hash", "");
                                String urlHash = StringsKt.trim(urlHashRaw).toString();
                                String senderUsernameRaw = gameItem.optString("sender_username", "");
                                String senderUsername = StringsKt.trim(senderUsernameRaw).toString();
                                String gameTitleRaw = gameItem.optString("game_title", "");
                                String gameTitle = StringsKt.trim(gameTitleRaw).toString();
                                String successMessageRaw = gameItem.optString("success_message", "");
                                String successMessage = StringsKt.trim(successMessageRaw).toString();
                                long publishedTs = gameItem.optLong("published_ts", 0L);
                                long expiresTs = gameItem.optLong("expires_ts", 0L);
                                incomingGames.add(new IncomingGameEntry(urlHash, senderUsername, gameTitle, targetUrl, successMessage, publishedTs, expiresTs));
                            }
                        }
                    }
                    List incomingGamesList = CollectionsKt.build(incomingGames);
                    JSONArray ownedArray = response.optJSONArray("owned_games");
                    if (ownedArray == null) {
                        ownedArray = new JSONArray();
                    }
                    List ownedGames = CollectionsKt.createListBuilder();
                    int ownedCount = ownedArray.length();
                    for (int ownedIndex = 0; ownedIndex < ownedCount; ownedIndex++) {
                        JSONObject ownedItem = ownedArray.optJSONObject(ownedIndex);
                        if (ownedItem != null) {
                            String urlHashRaw = ownedItem.optString("url_hash", "");
                            String urlHash = StringsKt.trim(urlHashRaw).toString();
                            String targetUrlRaw = ownedItem.optString("target_url", "");
                            String targetUrl = StringsKt.trim(targetUrlRaw).toString();
                            // An owned game needs both url_hash and target_url. can_edit and
                            // can_delete default to true while can_cancel defaults to false, so a
                            // reply that omits the flags still allows editing and deleting.
                            if (!StringsKt.isBlank(urlHash) && !StringsKt.isBlank(targetUrl)) {
                                String ownerUsernameRaw = ownedItem.optString("owner_username", "");
                                String ownerUsername = StringsKt.trim(ownerUsernameRaw).toString();
                                String gameTitleRaw = ownedItem.optString("game_title", "");
                                String gameTitle = StringsKt.trim(gameTitleRaw).toString();
                                String successMessageRaw = ownedItem.optString("success_message", "");
                                String successMessage = StringsKt.trim(successMessageRaw).toString();
                                long publishedTs = ownedItem.optLong("published_ts", 0L);
                                long expiresTs = ownedItem.optLong("expires_ts", 0L);
                                long remainingSeconds = ownedItem.optLong("remaining_seconds", 0L);
                                String statusRaw = ownedItem.optString("status", "");
                                String status = StringsKt.trim(statusRaw).toString();
                                String statusReasonRaw = ownedItem.optString("status_reason", "");
                                String statusReason = StringsKt.trim(statusReasonRaw).toString();
                                boolean canEdit = ownedItem.optBoolean("can_edit", true);
                                boolean canCancel = ownedItem.optBoolean("can_cancel", false);
                                boolean canDelete = ownedItem.optBoolean("can_delete", true);
                                String markerModeRaw = ownedItem.optString("marker_mode", "");
                                String markerMode = StringsKt.trim(markerModeRaw).toString();
                                int markerSizePx = ownedItem.optInt("marker_size_px", 0);
                                List audienceUsernames = CollectionsKt.createListBuilder();
                                JSONArray usernamesArray = ownedItem.optJSONArray("audience_usernames");
                                if (usernamesArray == null) {
                                    usernamesArray = new JSONArray();
                                }
                                int usernameCount = usernamesArray.length();
                                // Audience lists keep only trimmed, non-blank values in array
                                // order, and duplicates are kept. For ["  ann ", "  ", "bo"] the
                                // list is [ann, bo].
                                for (int usernameIndex = 0; usernameIndex < usernameCount; usernameIndex++) {
                                    String usernameRaw = usernamesArray.optString(usernameIndex);
                                    String username = StringsKt.trim(usernameRaw).toString();
                                    if (!StringsKt.isBlank(username)) {
                                        audienceUsernames.add(username);
                                    }
                                }
                                List audienceUsernameList = CollectionsKt.build(audienceUsernames);
                                List installIds = CollectionsKt.createListBuilder();
                                JSONArray installIdsArray = ownedItem.optJSONArray("audience_install_ids");
                                if (installIdsArray == null) {
                                    installIdsArray = new JSONArray();
                                }
                                int installIdCount = installIdsArray.length();
                                for (int installIndex = 0; installIndex < installIdCount; installIndex++) {
                                    String installIdRaw = installIdsArray.optString(installIndex);
                                    String installId = StringsKt.trim(installIdRaw).toString();
                                    if (!StringsKt.isBlank(installId)) {
                                        installIds.add(installId);
                                    }
                                }
                                List audienceInstallIdList = CollectionsKt.build(installIds);
                                ownedGames.add(new OwnedGameEntry(urlHash, ownerUsername, gameTitle, targetUrl, successMessage, publishedTs, expiresTs, remainingSeconds, status, statusReason,
                                        canEdit, canCancel, canDelete, markerMode, markerSizePx, audienceUsernameList, audienceInstallIdList));
                            }
                        }
                    }
                    List ownedList = CollectionsKt.build(ownedGames);
                    JSONArray graffitiArray = response.optJSONArray("graffiti_posts");
                    if (graffitiArray == null) {
                        graffitiArray = new JSONArray();
                    }
                    List graffitiPosts = CollectionsKt.createListBuilder();
                    int graffitiCount = graffitiArray.length();
                    for (int graffitiIndex = 0; graffitiIndex < graffitiCount; graffitiIndex++) {
                        JSONObject graffitiItem = graffitiArray.optJSONObject(graffitiIndex);
                        if (graffitiItem != null) {
                            String graffitiIdRaw = graffitiItem.optString("graffiti_id", "");
                            String graffitiId = StringsKt.trim(graffitiIdRaw).toString();
                            String urlHashRaw = graffitiItem.optString("url_hash", "");
                            String urlHash = StringsKt.trim(urlHashRaw).toString();
                            // A graffiti post needs a non-blank graffiti_id and url_hash. The
                            // other text fields may be empty.
                            if (!StringsKt.isBlank(graffitiId) && !StringsKt.isBlank(urlHash)) {
                                String targetUrlRaw = graffitiItem.optString("target_url", "");
                                String targetUrl = StringsKt.trim(targetUrlRaw).toString();
                                String senderUsernameRaw = graffitiItem.optString("sender_username", "");
                                String senderUsername = StringsKt.trim(senderUsernameRaw).toString();
                                String labelTextRaw = graffitiItem.optString("label_text", "");
                                String labelText = StringsKt.trim(labelTextRaw).toString();
                                List graffitiAudienceUsernames = CollectionsKt.createListBuilder();
                                JSONArray graffitiUsernamesArray = graffitiItem.optJSONArray("audience_usernames");
                                if (graffitiUsernamesArray == null) {
                                    graffitiUsernamesArray = new JSONArray();
                                }
                                int graffitiUsernameCount = graffitiUsernamesArray.length();
                                for (int graffitiUsernameIndex = 0; graffitiUsernameIndex < graffitiUsernameCount; graffitiUsernameIndex++) {
                                    String usernameRaw = graffitiUsernamesArray.optString(graffitiUsernameIndex);
                                    String username = StringsKt.trim(usernameRaw).toString();
                                    if (!StringsKt.isBlank(username)) {
                                        graffitiAudienceUsernames.add(username);
                                    }
                                }
                                List graffitiUsernameList = CollectionsKt.build(graffitiAudienceUsernames);
                                List graffitiInstallIds = CollectionsKt.createListBuilder();
                                JSONArray graffitiInstallArray = graffitiItem.optJSONArray("audience_install_ids");
                                if (graffitiInstallArray == null) {
                                    graffitiInstallArray = new JSONArray();
                                }
                                int graffitiInstallCount = graffitiInstallArray.length();
                                for (int graffitiInstallIndex = 0; graffitiInstallIndex < graffitiInstallCount; graffitiInstallIndex++) {
                                    String installIdRaw = graffitiInstallArray.optString(graffitiInstallIndex);
                                    String installId = StringsKt.trim(installIdRaw).toString();
                                    if (!StringsKt.isBlank(installId)) {
                                        graffitiInstallIds.add(installId);
                                    }
                                }
                                List graffitiInstallIdList = CollectionsKt.build(graffitiInstallIds);
                                // Negative counts are clamped to 0, so -3 becomes 0 while 4 stays
                                // 4.
                                int audienceCount = RangesKt.coerceAtLeast(graffitiItem.optInt("audience_count", 0), 0);
                                int readCount = RangesKt.coerceAtLeast(graffitiItem.optInt("read_count", 0), 0);
                                // Position fractions default to 0.5 each when missing and are
                                // narrowed from double to float.
                                float xFraction = (float) graffitiItem.optDouble("x_fraction", 0.5);
                                float yFraction = (float) graffitiItem.optDouble("y_fraction", 0.5);
                                String createdAtRaw = graffitiItem.optString("created_at", "");
                                String createdAt = StringsKt.trim(createdAtRaw).toString();
                                long createdTs = graffitiItem.optLong("created_ts", 0L);
                                graffitiPosts.add(new GraffitiPostEntry(graffitiId, urlHash, targetUrl, senderUsername, labelText, graffitiUsernameList, graffitiInstallIdList, audienceCount, readCount,
                                        xFraction, yFraction, createdAt, createdTs));
                            }
                        }
                    }
                    List graffitiList = CollectionsKt.build(graffitiPosts);
                    // Finds the newest publishedTs among the parsed incoming games, or null when
                    // the list is empty. For games published at 100 and 250 it yields 250.
                    Iterator incomingGameIterator = incomingGamesList.iterator();
                    boolean hasNext = incomingGameIterator.hasNext();
                    Long latestGraffiti = null;
                    Long latestIncomingGame;
                    if (!hasNext) {
                        latestIncomingGame = null;
                    } else {
                        latestIncomingGame = ((IncomingGameEntry) incomingGameIterator.next()).getPublishedTs();
                        while (incomingGameIterator.hasNext()) {
                            Long publishedTs = ((IncomingGameEntry) incomingGameIterator.next()).getPublishedTs();
                            if (((Comparable) latestIncomingGame).compareTo(publishedTs) < 0) {
                                latestIncomingGame = publishedTs;
                            }
                        }
                    }
                    // The server's latest_incoming_game_ts wins when present. The computed
                    // maximum, or 0 with no games, is only the fallback. With games at 100 and 250
                    // and no such key, the value is 250.
                    long latestIncomingGameTs = response.optLong("latest_incoming_game_ts", latestIncomingGame != null ? latestIncomingGame.longValue() : 0L);
                    // Same maximum search for owned games, again with the reply's
                    // latest_owned_game_ts taking precedence over it.
                    Iterator ownedIterator = ownedList.iterator();
                    Long latestOwnedGame;
                    if (!ownedIterator.hasNext()) {
                        latestOwnedGame = null;
                    } else {
                        latestOwnedGame = ((OwnedGameEntry) ownedIterator.next()).getPublishedTs();
                        while (ownedIterator.hasNext()) {
                            Long candidate = ((OwnedGameEntry) ownedIterator.next()).getPublishedTs();
                            if (((Comparable) latestOwnedGame).compareTo(candidate) < 0) {
                                latestOwnedGame = candidate;
                            }
                        }
                    }
                    long latestOwnedGameTs = response.optLong("latest_owned_game_ts", latestOwnedGame != null ? latestOwnedGame.longValue() : 0L);
                    Iterator graffitiIterator = graffitiList.iterator();
                    // keeps the largest timestamp seen so far; a larger candidate restarts the scan with it
                    if (graffitiIterator.hasNext()) {
                        Long candidate = ((GraffitiPostEntry) graffitiIterator.next()).getCreatedTs();
                        scan:
                        while (true) {
                            // Worked case: createdTs values 5, 9, 7 first set latest to 5. Then 9
                            // is larger, so the scan restarts with latest 9. Then 7 is not larger,
                            // so the inner loop ends and break leaves with 9.
                            latestGraffiti = candidate;
                            while (graffitiIterator.hasNext()) {
                                candidate = ((GraffitiPostEntry) graffitiIterator.next()).getCreatedTs();
                                if (((Comparable) latestGraffiti).compareTo(candidate) < 0) {
                                    continue scan;
                                }
                            }
                            break;
                        }
                    }
                    // As with games, latest_graffiti_ts from the reply overrides the computed
                    // maximum. 0 is used when neither exists.
                    long latestGraffitiTs = response.optLong("latest_graffiti_ts", latestGraffiti != null ? latestGraffiti.longValue() : 0L);
                    String usernameRaw = response.optString("username", "");
                    String username = StringsKt.trim(usernameRaw).toString();
                    // A blank username in the reply falls back to the locally stored one from
                    // ApiClient.getUsername.
                    if (StringsKt.isBlank(username)) {
                        username = ApiClient.getUsername();
                    }
                    String installIdRaw = response.optString("install_id", "");
                    String installId = StringsKt.trim(installIdRaw).toString();
                    // The reply's install_id is used only when non-blank. Otherwise
                    // ApiClient.installId is reported.
                    String resolvedInstallId = StringsKt.isBlank(installId) ? ApiClient.installId : installId;
                    String reason = response.optString("reason", "ok");
                    // Only the exact strings disabled and approval set a flag. open or any other
                    // value leaves both false, and the policy string itself is still passed on.
                    boolean linkingDisabled = Intrinsics.areEqual(linkingPolicy, "disabled");
                    boolean linkingRequiresAccept = Intrinsics.areEqual(linkingPolicy, "approval");
                    result = new ConnectionListResult(true, username, resolvedInstallId, connections, reason, incomingList, outgoingList, linkingPolicy, linkingDisabled, linkingRequiresAccept,
                            incomingGamesList, latestIncomingGameTs, ownedList, latestOwnedGameTs, graffitiList, latestGraffitiTs);
                } catch (Exception exception) {
                    failure = exception;
                    while (true) {
                        try {
                            break;
                        } catch (Exception retryException) {
                            failure = retryException;
                        }
                    }
                    break;
                }
                // The callback runs inside a try. An exception it throws is caught and leads to a
                // second callback call, this time with a failure result.
                try {
                    callback.invoke(result);
                    return;
                } catch (Exception exception) {
                    failure = exception;
                    break;
                }
            }
        }
        // The failure reason uses the exception's message, or its simple class name when the
        // message is null, for example connections_request_failed:NullPointerException.
        String message = failure.getMessage();
        String errorReason = "connections_request_failed:".concat(message == null ? failure.getClass().getSimpleName() : message);
        callback.invoke(new ConnectionListResult(errorReason));
    }

    @Override
    public final Object invoke() {
        // Every mode runs execute and returns Unit.INSTANCE. The real choice between modes is made
        // in execute.
        Unit done = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                execute();
                return done;
            case 1:
                execute();
                return done;
            default:
                execute();
                return done;
        }
    }

    /**
     * Runs the job picked by mode on the caller's thread and reports only through callback, never
     * through a return value.
     */
    public final void execute() {
        switch (this.mode) {
            case 0:
                try {
                    // A non-null blocker means identity or enrollment is not ready. It becomes the
                    // failure reason and no request is made.
                    String blocker = ApiClient.identityNotReadyReason(this.context);
                    if (blocker != null) {
                        this.callback.invoke(new PairingCodeResult(false, null, 0L, 0L, blocker));
                    } else {
                        JSONObject response = ApiClient.requestPairing("create", "", "");
                        // A missing or false ok flag returns a failed PairingCodeResult with no
                        // code and zero times, and leaves the stored pairing fields as they were.
                        if (!response.optBoolean("ok")) {
                            String reason = response.optString("reason", "pairing_code_not_created");
                            this.callback.invoke(new PairingCodeResult(false, null, 0L, 0L, reason));
                        } else {
                            String pairingCode = response.optString("pairing_code", "");
                            // The code, expires_ts and ttl_seconds are kept in ApiClient's
                            // pairingCode, pairingExpiresTs and pairingTtlSeconds, so they outlive
                            // this task. The result is then built from those stored values.
                            ApiClient.pairingCode = StringsKt.trim(pairingCode).toString();
                            ApiClient.pairingExpiresTs = response.optLong("expires_ts", 0L);
                            ApiClient.pairingTtlSeconds = response.optLong("ttl_seconds", 0L);
                            String storedCode = ApiClient.pairingCode;
                            // A blank stored code is reported as null even though the request
                            // itself succeeded.
                            String code = StringsKt.isBlank(storedCode) ? null : storedCode;
                            long expiresTs = ApiClient.pairingExpiresTs;
                            long ttlSeconds = ApiClient.pairingTtlSeconds;
                            String reason = response.optString("reason", "pairing_code_created");
                            this.callback.invoke(new PairingCodeResult(true, code, expiresTs, ttlSeconds, reason));
                        }
                    }
                } catch (Exception exception) {
                    // Any exception in this branch, including one thrown by the callback, produces
                    // a failed result whose reason ApiClient.errorReason builds from the exception
                    // and pairing_create_failed.
                    String errorMessage = ApiClient.errorReason(exception, "pairing_create_failed");
                    this.callback.invoke(new PairingCodeResult(false, null, 0L, 0L, errorMessage));
                }
                return;
            case 1:
                // fetchConnections handles its own errors and callback, so this case needs no try
                // of its own.
                fetchConnections();
                return;
            default:
                try {
                    if (ApiClient.identityNotReadyReason(this.context) != null) {
                        // When enrollment is blocked, no request is made and the callback gets the
                        // currently stored pairedDevices.
                        this.callback.invoke(ApiClient.pairedDevices);
                    } else {
                        JSONObject response = ApiClient.requestPairing("status", "", "");
                        // Only an ok response updates local state. A non-blank username is saved,
                        // and pairedDevices is replaced by the parsed paired_devices, where a
                        // missing array is passed as empty. A response that is not ok leaves both
                        // unchanged.
                        if (response.optBoolean("ok")) {
                            String usernameRaw = response.optString("username", "");
                            String username = StringsKt.trim(usernameRaw).toString();
                            if (!StringsKt.isBlank(username)) {
                                ApiClient.saveUsername(this.context, username);
                            }
                            JSONArray pairedDevices = response.optJSONArray("paired_devices");
                            ApiClient.pairedDevices = ApiClient.parseConnections(pairedDevices == null ? new JSONArray() : pairedDevices);
                        }
                        this.callback.invoke(ApiClient.pairedDevices);
                    }
                } catch (Exception exception) {
                    // Any exception still calls back, passing the last stored pairedDevices.
                    this.callback.invoke(ApiClient.pairedDevices);
                }
                return;
        }
    }
}
