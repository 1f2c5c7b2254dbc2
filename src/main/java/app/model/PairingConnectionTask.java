/*
 * Runs one of three backend requests, chosen by which constructor set kind, and reports the result
 * through the callback. Kind 0 redeems a pairing code and yields a DevicePairResult. Kind 1 adds a
 * connection by username, and kind 2 removes one by username or peer install id; both yield a
 * ConnectionMutationResult. invoke delegates to performRequest, whose branches validate identity
 * and input before making any request, with kinds 1 and 2 also requiring enrollment. A successful
 * redeem writes shared ApiClient state: the saved username, the paired device list and the cleared
 * pairing code. Every branch turns any exception into a failed result.
 */
package app.model;

import android.content.Context;

import com.treasure.browser.MainActivity;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class PairingConnectionTask extends Lambda implements Function0 {
    /**
     * 0, 1 or 2, fixed by the constructor; any other value would fall into the remove branch.
     */
    public final int kind;
    public final Context context;
    public final Function1 callback;
    /**
     * The pairing code for kind 0, otherwise the username to add or remove.
     */
    public final String input;
    /**
     * The expected username for kind 0, the literal "add" for kind 1, and the peer install id
     * (possibly null) for kind 2.
     */
    public final String extra;

    /**
     * Kind 0: input is the pairing code; the expected username is sent with it, trimmed.
     */
    public PairingConnectionTask(MainActivity activity, CardRenderer callback, String input, String expectedUsername) {
        super(0);
        this.kind = 0;
        this.context = activity;
        this.callback = callback;
        this.input = input;
        this.extra = expectedUsername;
    }

    /**
     * Kind 1: extra is fixed to "add", so performRequest sends an add action.
     */
    public PairingConnectionTask(AudienceRowLambda callback, String username, Context context) {
        super(0);
        this.kind = 1;
        this.callback = callback;
        this.input = username;
        this.context = context;
        this.extra = "add";
    }

    /**
     * Kind 2: installId may be null; performRequest treats null as an empty string.
     */
    public PairingConnectionTask(AudienceRowLambda callback, String username, String installId, Context context) {
        super(0);
        this.kind = 2;
        this.callback = callback;
        this.input = username;
        this.extra = installId;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // All three cases run performRequest, which switches on kind again; invoke always returns
        // Unit.
        Unit done = Unit.INSTANCE;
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

    public final void performRequest() {
        switch (this.kind) {
            case 0:
                try {
                    // A non-null message means the identity is not ready and is reported as the
                    // failure reason without any request.
                    String identityMessage = ApiClient.identityNotReadyReason(context);
                    if (identityMessage != null) {
                        this.callback.invoke(new DevicePairResult(null, null, identityMessage, false));
                        return;
                    }
                    String code = StringsKt.trim(input).toString();
                    // A blank code is rejected locally as invalid_pairing_code before the redeem
                    // call.
                    if (StringsKt.isBlank(code)) {
                        this.callback.invoke(new DevicePairResult(null, null, "invalid_pairing_code", false));
                        return;
                    }
                    String expectedUsername = StringsKt.trim(extra).toString();
                    // Sends a redeem request with the trimmed code and trimmed expected username
                    // and returns the parsed JSON reply.
                    JSONObject response = ApiClient.requestPairing("redeem", code, expectedUsername);
                    // A missing ok counts as failure; the server reason is used, or pairing_failed
                    // if there is none.
                    if (!response.optBoolean("ok")) {
                        String failureReason = response.optString("reason", "pairing_failed");
                        callback.invoke(new DevicePairResult(null, null, failureReason, false));
                        return;
                    }
                    String rawSourceUsername = response.optString("source_username", "");
                    String sourceUsername = StringsKt.trim(rawSourceUsername).toString();
                    // The username is saved only when the reply has a non-blank one, so a blank
                    // source_username leaves the stored name unchanged.
                    if (!StringsKt.isBlank(sourceUsername)) {
                        ApiClient.saveUsername(context, sourceUsername);
                    }
                    JSONArray pairedDevices = response.optJSONArray("paired_devices");
                    // A reply without paired_devices becomes an empty array, so the stored device
                    // list is replaced by an empty one rather than kept.
                    if (pairedDevices == null) {
                        pairedDevices = new JSONArray();
                    }
                    ApiClient.pairedDevices = ApiClient.parseConnections(pairedDevices);
                    // The stored pairing code, its expiry and its TTL are reset only here, on a
                    // successful redeem, together with the new peer list.
                    ApiClient.pairingCode = "";
                    ApiClient.pairingExpiresTs = 0L;
                    ApiClient.pairingTtlSeconds = 0L;
                    String rawSourceInstallId = response.optString("source_install_id", "");
                    String sourceInstallId = StringsKt.trim(rawSourceInstallId).toString();
                    // Blank install id and username are reported as null in the result.
                    String sourceInstallIdOrNull = StringsKt.isBlank(sourceInstallId) ? null : sourceInstallId;
                    String sourceUsernameOrNull = StringsKt.isBlank(sourceUsername) ? null : sourceUsername;
                    String reason = response.optString("reason", "device_pairing_completed");
                    callback.invoke(new DevicePairResult(sourceInstallIdOrNull, sourceUsernameOrNull, reason, true));
                    return;
                } catch (Exception e) {
                    // Any exception, JSON parse errors included, becomes a failed result;
                    // "pairing_redeem_failed" is the fallback key passed to errorReason.
                    this.callback.invoke(new DevicePairResult(null, null, ApiClient.errorReason(e, "pairing_redeem_failed"), false));
                    return;
                }
            case 1:
                try {
                    // A blank fingerprint or signature reports identity_not_ready before any
                    // signature check, enrollment or request.
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    // A failed signature check reports the same reason as blank credentials.
                    if (!ApiClient.verifySignature()) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String requestedUsername = StringsKt.trim(input).toString();
                    // A blank username is rejected before enrollment is attempted.
                    if (StringsKt.isBlank(requestedUsername)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        // On enrollment failure, the reason reported is the current
                        // ApiClient.enrollmentState.
                        this.callback.invoke(new ConnectionMutationResult(null, null, ApiClient.enrollmentState, false));
                        return;
                    }
                    // The kind-1 constructor always sets extra to "add", so this resolves to add;
                    // only an extra of exactly "remove" would send remove.
                    String action = Intrinsics.areEqual(this.extra, "remove") ? "remove" : "add";
                    String encodedAction = ApiClient.urlEncode(action);
                    String encodedUsername = ApiClient.urlEncode(requestedUsername);
                    String encodedDevice = ApiClient.urlEncode(ApiClient.deviceFingerprint);
                    String encodedSignature = ApiClient.urlEncode(ApiClient.appSignature);
                    String encodedInstallId = ApiClient.urlEncode(ApiClient.installId);
                    String encodedProfile = ApiClient.urlEncode(ApiClient.deviceProfile);
                    // Four fields are signed in this order; device and sig go only into the form
                    // body.
                    Pair[] signedFields = new Pair[4];
                    signedFields[0] = new Pair("action", action);
                    signedFields[1] = new Pair("username", requestedUsername);
                    signedFields[2] = new Pair("install_id", ApiClient.installId);
                    signedFields[3] = new Pair("device_profile", ApiClient.deviceProfile);
                    // The body lists the encoded fields, then appends the signed query for the
                    // same action, username, install id and profile.
                    String requestBody = "action=" + encodedAction + "&username=" + encodedUsername + "&device=" + encodedDevice + "&sig=" + encodedSignature + "&install_id=" + encodedInstallId + "&device_profile=" + encodedProfile + ApiClient.signedQuery("connections", MapsKt.linkedMapOf(signedFields));
                    // A non-JSON reply throws here and is reported as connections_request_failed.
                    JSONObject response = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", requestBody));
                    if (!response.optBoolean("ok")) {
                        String rawInstallId = response.optString("install_id", "");
                        String responseInstallId = StringsKt.trim(rawInstallId).toString();
                        String installIdOrNull = StringsKt.isBlank(responseInstallId) ? null : responseInstallId;
                        // The username falls back to the requested one when the reply omits it or
                        // it is blank. For input " Ann " and reply {"ok":false}, the result is
                        // ("Ann", null, connection_not_saved, false).
                        String rawResponseUsername = response.optString("username", requestedUsername);
                        String responseUsername = StringsKt.trim(rawResponseUsername).toString();
                        String reportedUsername = StringsKt.isBlank(responseUsername) ? requestedUsername : responseUsername;
                        String reason = response.optString("reason", "connection_not_saved");
                        this.callback.invoke(new ConnectionMutationResult(reportedUsername, installIdOrNull, reason, false));
                        return;
                    }
                    // The success branch reads the same fields as the failure branch, defaulting
                    // the reason to connection_saved.
                    String rawResponseUsername = response.optString("username", requestedUsername);
                    String responseUsername = StringsKt.trim(rawResponseUsername).toString();
                    String reportedUsername = StringsKt.isBlank(responseUsername) ? requestedUsername : responseUsername;
                    String rawInstallId = response.optString("install_id", "");
                    String responseInstallId = StringsKt.trim(rawInstallId).toString();
                    String installIdOrNull = StringsKt.isBlank(responseInstallId) ? null : responseInstallId;
                    String reason = response.optString("reason", "connection_saved");
                    this.callback.invoke(new ConnectionMutationResult(reportedUsername, installIdOrNull, reason, true));
                    return;
                } catch (Exception e) {
                    String message = e.getMessage();
                    // A message-less exception falls back to its simple class name after the
                    // connections_request_failed: prefix.
                    this.callback.invoke(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e.getClass().getSimpleName() : message), false));
                    return;
                }
            default:
                try {
                    // The remove branch uses the same identity gate as the add branch.
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    if (!ApiClient.verifySignature()) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String requestedUsername = StringsKt.trim(input).toString();
                    // A null peer install id is treated as an empty string from here on.
                    String targetInstallId = extra != null ? StringsKt.trim(extra).toString() : null;
                    if (targetInstallId == null) {
                        targetInstallId = "";
                    }
                    // A remove needs at least one of username or peer install id; only when both
                    // are blank is it rejected, still with the empty_username reason.
                    if (StringsKt.isBlank(requestedUsername) && StringsKt.isBlank(targetInstallId)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, ApiClient.enrollmentState, false));
                        return;
                    }
                    StringBuilder form = new StringBuilder("action=");
                    form.append(ApiClient.urlEncode("remove"));
                    form.append("&username=");
                    // The username is always sent, even when blank and only the install id
                    // identifies the peer.
                    form.append(ApiClient.urlEncode(requestedUsername));
                    // peer_install_id is added to the body only when non-blank; the same test
                    // below adds it to the signed fields, keeping body and signature in step.
                    if (!StringsKt.isBlank(targetInstallId)) {
                        form.append("&peer_install_id=");
                        form.append(ApiClient.urlEncode(targetInstallId));
                    }
                    StringBuilder fullForm = form.append("&device=").append(ApiClient.urlEncode(ApiClient.deviceFingerprint)).append("&sig=").append(ApiClient.urlEncode(ApiClient.appSignature)).append("&install_id=").append(ApiClient.urlEncode(ApiClient.installId)).append("&device_profile=").append(ApiClient.urlEncode(ApiClient.deviceProfile));
                    // Base signed fields, in insertion order; peer_install_id, when present, is
                    // appended last.
                    LinkedHashMap signedFields = MapsKt.linkedMapOf(new Pair[]{new Pair("action", "remove"), new Pair("username", requestedUsername), new Pair("install_id", ApiClient.installId), new Pair("device_profile", ApiClient.deviceProfile)});
                    if (!StringsKt.isBlank(targetInstallId)) {
                        signedFields.put("peer_install_id", targetInstallId);
                    }
                    String requestBody = fullForm.append(ApiClient.signedQuery("connections", signedFields)).toString();
                    JSONObject response = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", requestBody));
                    if (!response.optBoolean("ok")) {
                        // On failure, the install id defaults to an empty string, so it is null
                        // unless the server returns one.
                        String rawInstallId = response.optString("install_id", "");
                        String responseInstallId = StringsKt.trim(rawInstallId).toString();
                        String installIdOrNull = StringsKt.isBlank(responseInstallId) ? null : responseInstallId;
                        String rawResponseUsername = response.optString("username", requestedUsername);
                        String responseUsername = StringsKt.trim(rawResponseUsername).toString();
                        String reportedUsername = StringsKt.isBlank(responseUsername) ? requestedUsername : responseUsername;
                        String reason = response.optString("reason", "connection_not_removed");
                        this.callback.invoke(new ConnectionMutationResult(reportedUsername, installIdOrNull, reason, false));
                        return;
                    }
                    String rawResponseUsername = response.optString("username", requestedUsername);
                    String responseUsername = StringsKt.trim(rawResponseUsername).toString();
                    String reportedUsername = StringsKt.isBlank(responseUsername) ? requestedUsername : responseUsername;
                    // On success, the install id defaults to the requested target. For target
                    // "abc" and reply {"ok":true}, the result carries "abc" with reason
                    // connection_removed.
                    String rawInstallId = response.optString("install_id", targetInstallId);
                    String responseInstallId = StringsKt.trim(rawInstallId).toString();
                    String installIdOrNull = StringsKt.isBlank(responseInstallId) ? null : responseInstallId;
                    String reason = response.optString("reason", "connection_removed");
                    this.callback.invoke(new ConnectionMutationResult(reportedUsername, installIdOrNull, reason, true));
                    return;
                } catch (Exception e) {
                    String message = e.getMessage();
                    // Same exception mapping as the add branch, using the
                    // connections_request_failed: prefix.
                    this.callback.invoke(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e.getClass().getSimpleName() : message), false));
                    return;
                }
        }
    }
}
