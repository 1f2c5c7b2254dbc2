package app.model;

import android.content.Context;

import com.treasure.browser.MainActivity;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import collections.QueryBuilder;
import core.AudioFetchResult;
import core.Done;
import functions.ButtonAction;
import functions.ResultCallback;
import intrinsics.Checks;
import tasks.SuspendTask;
import text.StringSanitizer;

/**
 * Runs one of three backend requests, chosen by constructor through kind: 0 redeems a pairing
 * code, 1 adds a connection by username, 2 removes a connection by username or peer install id.
 * Every outcome, including thrown exceptions, goes to callback as a result object; nothing is
 * thrown to the caller.
 */
public final class PairingConnectionTask extends SuspendTask implements ButtonAction {
    public final int kind;
    public final Context context;
    public final ResultCallback callback;
    public final String input;
    public final String extra;

    /**
     * Kind 0: input is the pairing code and label is sent trimmed with it as the label.
     */
    public PairingConnectionTask(MainActivity activity, MainActivityCallback callback, String input, String label) {
        super(0);
        this.kind = 0;
        this.context = activity;
        this.callback = callback;
        this.input = input;
        this.extra = label;
    }

    /**
     * Kind 1: extra is fixed to "add". The request maps anything other than "remove" to "add", so
     * this constructor always produces an add.
     */
    public PairingConnectionTask(ConnectionCallback callback, String username, Context context) {
        super(0);
        this.kind = 1;
        this.callback = callback;
        this.input = username;
        this.context = context;
        this.extra = "add";
    }

    /**
     * Kind 2: installId may be null. It is then treated as empty, so username alone identifies the
     * connection to remove.
     */
    public PairingConnectionTask(ConnectionCallback callback, String username, String installId, Context context) {
        super(0);
        this.kind = 2;
        this.callback = callback;
        this.input = username;
        this.extra = installId;
        this.context = context;
    }

    /**
     * All three kinds do the same thing here: run the blocking request, then report completion.
     */
    @Override
    public final Object invokeSuspend() {
        Done done = Done.INSTANCE;
        switch (this.kind) {
            case 0:
                performRequest();
                return done;
            case 1:
                performRequest();
                return done;
            default:
                performRequest();
                return done;
        }
    }

    /**
     * Validation failures report a reason and return before any network call. Only a successful
     * response changes stored client state.
     */
    public final void performRequest() {
        switch (this.kind) {
            case 0:
                try {
                    String fp = BackendClient.deviceFingerprint;
                    Context context = this.context;
                    // A non-null message means this device may not pair. That message becomes the
                    // reason, and the pairing code is not even checked.
                    String identityMessage = BackendClient.enrollmentBlocker(context);
                    if (identityMessage != null) {
                        this.callback.handle(new DevicePairResult(null, null, identityMessage, false));
                        return;
                    }
                    String code = StringSanitizer.trim(input).toString();
                    if (StringSanitizer.isBlank(code)) {
                        this.callback.handle(new DevicePairResult(null, null, "invalid_pairing_code", false));
                        return;
                    }
                    String label = StringSanitizer.trim(extra).toString();
                    JSONObject obj = BackendClient.pairingRequest("redeem", code, label);
                    // When the server gives no reason, "pairing_failed" is used, so callers always
                    // get a non-null reason.
                    if (!obj.optBoolean("ok")) {
                        ResultCallback resultCallback = callback;
                        String optString = obj.optString("reason", "pairing_failed");
                        Checks.checkNotNullExpressionValue(optString, "optString(...)");
                        resultCallback.handle(new DevicePairResult(null, null, optString, false));
                        return;
                    }
                    String optString2 = obj.optString("source_username", "");
                    Checks.checkNotNullExpressionValue(optString2, "optString(...)");
                    String sourceUsername = StringSanitizer.trim(optString2).toString();
                    // The saved username is overwritten only when the server returned a non-blank
                    // one; a blank value keeps the current username.
                    if (!StringSanitizer.isBlank(sourceUsername)) {
                        BackendClient.saveUsername(context, sourceUsername);
                    }
                    // A missing peer array counts as empty, so the stored peer list is replaced by
                    // an empty one rather than left as it was.
                    JSONArray pairedDevices = obj.optJSONArray("paired_devices");
                    if (pairedDevices == null) {
                        pairedDevices = new JSONArray();
                    }
                    BackendClient.graffitiMarkers = BackendClient.parsePeers(pairedDevices);
                    // Status and both timestamps are reset only here, on a successful redeem,
                    // together with the new peer list.
                    BackendClient.lastStatus = "";
                    BackendClient.lastProbeMillis = 0L;
                    BackendClient.lastMatchMillis = 0L;
                    ResultCallback resultCallback2 = callback;
                    String optString3 = obj.optString("source_install_id", "");
                    Checks.checkNotNullExpressionValue(optString3, "optString(...)");
                    String sourceInstallId = StringSanitizer.trim(optString3).toString();
                    // Blank install id and username are reported as null, never as empty strings.
                    String str = StringSanitizer.isBlank(sourceInstallId) ? null : sourceInstallId;
                    String str2 = StringSanitizer.isBlank(sourceUsername) ? null : sourceUsername;
                    String optString4 = obj.optString("reason", "device_pairing_completed");
                    Checks.checkNotNullExpressionValue(optString4, "optString(...)");
                    resultCallback2.handle(new DevicePairResult(str, str2, optString4, true));
                    return;
                } catch (Exception e) {
                    // Any exception, JSON parse errors included, becomes a failed result;
                    // "pairing_redeem_failed" is the fallback key passed to errorMessage.
                    this.callback.handle(new DevicePairResult(null, null, BackendClient.errorMessage(e, "pairing_redeem_failed"), false));
                    return;
                }
            case 1:
                try {
                    // Identity must be present and verified before the username is read. A blank
                    // identity and a failed verification report the same reason.
                    if (StringSanitizer.isBlank(BackendClient.deviceFingerprint) || StringSanitizer.isBlank(BackendClient.appSignature)) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String fp = BackendClient.deviceFingerprint;
                    if (!BackendClient.verifySignature()) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String rawUsername = StringSanitizer.trim(input).toString();
                    if (StringSanitizer.isBlank(rawUsername)) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    // If enrollment fails, enrollmentState is read afterwards and used as the
                    // reason.
                    if (!BackendClient.ensureEnrolled(this.context)) {
                        ResultCallback resultCallback3 = this.callback;
                        String str3 = BackendClient.enrollmentState;
                        resultCallback3.handle(new ConnectionMutationResult(null, null, str3, false));
                        return;
                    }
                    String action = Checks.areEqual(this.extra, "remove") ? "remove" : "add";
                    String encodedAction = BackendClient.urlEncode(action);
                    String encodedUsername = BackendClient.urlEncode(rawUsername);
                    String encodedDevice = BackendClient.urlEncode(BackendClient.deviceFingerprint);
                    String encodedSignature = BackendClient.urlEncode(BackendClient.appSignature);
                    String encodedInstallId = BackendClient.urlEncode(BackendClient.installId);
                    String encodedProfile = BackendClient.urlEncode(BackendClient.deviceProfile);
                    // The signed map must carry the same action, username, install_id and
                    // device_profile values as the form, raw rather than URL-encoded. Change one
                    // and the other must change too. device and sig are sent but not put in the
                    // map.
                    AudioFetchResult[] audioFetchResultArr = new AudioFetchResult[4];
                    audioFetchResultArr[0] = new AudioFetchResult("action", action);
                    audioFetchResultArr[1] = new AudioFetchResult("username", rawUsername);
                    audioFetchResultArr[2] = new AudioFetchResult("install_id", BackendClient.installId);
                    audioFetchResultArr[3] = new AudioFetchResult("device_profile", BackendClient.deviceProfile);
                    // The signed query is appended straight after device_profile, with no
                    // separator added here.
                    String sb = "action=" + encodedAction + "&username=" + encodedUsername + "&device=" + encodedDevice + "&sig=" + encodedSignature + "&install_id=" + encodedInstallId + "&device_profile=" + encodedProfile + BackendClient.signedQuery("connections", QueryBuilder.toLinkedHashMap(audioFetchResultArr));
                    Checks.checkNotNullExpressionValue(sb, "StringBuilder().apply(builderAction).toString()");
                    JSONObject obj2 = new JSONObject(BackendClient.postForm("https://app.example/backend/connections.php", sb));
                    // On failure the reported username falls back to the trimmed input when the
                    // response has none or a blank one. A blank install id becomes null.
                    if (!obj2.optBoolean("ok")) {
                        String optString5 = obj2.optString("install_id", "");
                        Checks.checkNotNullExpressionValue(optString5, "optString(...)");
                        String responseInstallId = StringSanitizer.trim(optString5).toString();
                        String str4 = StringSanitizer.isBlank(responseInstallId) ? null : responseInstallId;
                        ResultCallback resultCallback4 = this.callback;
                        String optString6 = obj2.optString("username", rawUsername);
                        Checks.checkNotNullExpressionValue(optString6, "optString(...)");
                        String trim = StringSanitizer.trim(optString6).toString();
                        String str5 = StringSanitizer.isBlank(trim) ? rawUsername : trim;
                        String optString7 = obj2.optString("reason", "connection_not_saved");
                        Checks.checkNotNullExpressionValue(optString7, "optString(...)");
                        resultCallback4.handle(new ConnectionMutationResult(str5, str4, optString7, false));
                        return;
                    }
                    String optString8 = obj2.optString("username", rawUsername);
                    Checks.checkNotNullExpressionValue(optString8, "optString(...)");
                    String trim2 = StringSanitizer.trim(optString8).toString();
                    String str6 = StringSanitizer.isBlank(trim2) ? rawUsername : trim2;
                    String optString9 = obj2.optString("install_id", "");
                    Checks.checkNotNullExpressionValue(optString9, "optString(...)");
                    String responseInstallId2 = StringSanitizer.trim(optString9).toString();
                    String str7 = StringSanitizer.isBlank(responseInstallId2) ? null : responseInstallId2;
                    ResultCallback resultCallback5 = this.callback;
                    String optString10 = obj2.optString("reason", "connection_saved");
                    Checks.checkNotNullExpressionValue(optString10, "optString(...)");
                    resultCallback5.handle(new ConnectionMutationResult(str6, str7, optString10, true));
                    return;
                } catch (Exception e2) {
                    String message = e2.getMessage();
                    // Example reason: an exception with no message gives
                    // "connections_request_failed:" followed by its class simple name, e.g.
                    // "connections_request_failed:JSONException".
                    this.callback.handle(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e2.getClass().getSimpleName() : message), false));
                    return;
                }
            default:
                try {
                    if (StringSanitizer.isBlank(BackendClient.deviceFingerprint) || StringSanitizer.isBlank(BackendClient.appSignature)) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String fp2 = BackendClient.deviceFingerprint;
                    if (!BackendClient.verifySignature()) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String rawUsername2 = StringSanitizer.trim(input).toString();
                    String extra = this.extra;
                    String targetInstallId = extra != null ? StringSanitizer.trim(extra).toString() : null;
                    if (targetInstallId == null) {
                        targetInstallId = "";
                    }
                    // At least one of username or target install id is required. Missing both
                    // still reports "empty_username".
                    if (StringSanitizer.isBlank(rawUsername2) && StringSanitizer.isBlank(targetInstallId)) {
                        this.callback.handle(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    if (!BackendClient.ensureEnrolled(this.context)) {
                        ResultCallback resultCallback6 = this.callback;
                        String str8 = BackendClient.enrollmentState;
                        resultCallback6.handle(new ConnectionMutationResult(null, null, str8, false));
                        return;
                    }
                    StringBuilder sbAppend = new StringBuilder("action=");
                    sbAppend.append(BackendClient.urlEncode("remove"));
                    sbAppend.append("&username=");
                    sbAppend.append(BackendClient.urlEncode(rawUsername2));
                    // peer_install_id goes in only when non-blank. The map below adds it under the
                    // same condition, so form and signed data stay in step.
                    if (!StringSanitizer.isBlank(targetInstallId)) {
                        sbAppend.append("&peer_install_id=");
                        sbAppend.append(BackendClient.urlEncode(targetInstallId));
                    }
                    StringBuilder sbRequest = sbAppend.append("&device=").append(BackendClient.urlEncode(BackendClient.deviceFingerprint)).append("&sig=").append(BackendClient.urlEncode(BackendClient.appSignature)).append("&install_id=").append(BackendClient.urlEncode(BackendClient.installId)).append("&device_profile=").append(BackendClient.urlEncode(BackendClient.deviceProfile));
                    LinkedHashMap linkedHashMap = QueryBuilder.toLinkedHashMap(new AudioFetchResult[]{new AudioFetchResult("action", "remove"), new AudioFetchResult("username", rawUsername2), new AudioFetchResult("install_id", BackendClient.installId), new AudioFetchResult("device_profile", BackendClient.deviceProfile)});
                    if (!StringSanitizer.isBlank(targetInstallId)) {
                        linkedHashMap.put("peer_install_id", targetInstallId);
                    }
                    String sb2 = sbRequest.append(BackendClient.signedQuery("connections", linkedHashMap)).toString();
                    Checks.checkNotNullExpressionValue(sb2, "StringBuilder().apply(builderAction).toString()");
                    JSONObject obj3 = new JSONObject(BackendClient.postForm("https://app.example/backend/connections.php", sb2));
                    if (!obj3.optBoolean("ok")) {
                        String optString11 = obj3.optString("install_id", "");
                        Checks.checkNotNullExpressionValue(optString11, "optString(...)");
                        String responseInstallId3 = StringSanitizer.trim(optString11).toString();
                        String str9 = StringSanitizer.isBlank(responseInstallId3) ? null : responseInstallId3;
                        ResultCallback resultCallback7 = this.callback;
                        String optString12 = obj3.optString("username", rawUsername2);
                        Checks.checkNotNullExpressionValue(optString12, "optString(...)");
                        String trim3 = StringSanitizer.trim(optString12).toString();
                        String str10 = StringSanitizer.isBlank(trim3) ? rawUsername2 : trim3;
                        String optString13 = obj3.optString("reason", "connection_not_removed");
                        Checks.checkNotNullExpressionValue(optString13, "optString(...)");
                        resultCallback7.handle(new ConnectionMutationResult(str10, str9, optString13, false));
                        return;
                    }
                    String optString14 = obj3.optString("username", rawUsername2);
                    Checks.checkNotNullExpressionValue(optString14, "optString(...)");
                    String trim4 = StringSanitizer.trim(optString14).toString();
                    String str11 = StringSanitizer.isBlank(trim4) ? rawUsername2 : trim4;
                    // On success a missing install id falls back to the requested target. On
                    // failure it falls back to empty and so to null.
                    String optString15 = obj3.optString("install_id", targetInstallId);
                    Checks.checkNotNullExpressionValue(optString15, "optString(...)");
                    String responseInstallId4 = StringSanitizer.trim(optString15).toString();
                    String str12 = StringSanitizer.isBlank(responseInstallId4) ? null : responseInstallId4;
                    ResultCallback resultCallback8 = this.callback;
                    String optString16 = obj3.optString("reason", "connection_removed");
                    Checks.checkNotNullExpressionValue(optString16, "optString(...)");
                    resultCallback8.handle(new ConnectionMutationResult(str11, str12, optString16, true));
                    return;
                } catch (Exception e3) {
                    String message = e3.getMessage();
                    this.callback.handle(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e3.getClass().getSimpleName() : message), false));
                    return;
                }
        }
    }
}
