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

/**
 * Runs one of three backend requests, chosen by constructor through kind: 0 redeems a pairing
 * code, 1 adds a connection by username, 2 removes a connection by username or peer install id.
 * Every outcome, including thrown exceptions, goes to callback as a result object; nothing is
 * thrown to the caller.
 */
public final class PairingConnectionTask extends Lambda implements Function0 {
    public final int kind;
    public final Context context;
    public final Function1 callback;
    public final String input;
    public final String extra;

    /**
     * Kind 0: input is the pairing code and label is sent trimmed with it as the label.
     */
    public PairingConnectionTask(MainActivity activity, CardRenderer callback, String input, String label) {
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
    public PairingConnectionTask(AudienceRowLambda callback, String username, Context context) {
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
    public PairingConnectionTask(AudienceRowLambda callback, String username, String installId, Context context) {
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
    public final Object invoke() {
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

    /**
     * Validation failures report a reason and return before any network call. Only a successful
     * response changes stored client state.
     */
    public final void performRequest() {
        switch (this.kind) {
            case 0:
                try {
                    String fp = ApiClient.deviceFingerprint;
                    Context context = this.context;
                    // A non-null message means this device may not pair. That message becomes the
                    // reason, and the pairing code is not even checked.
                    String identityMessage = ApiClient.isDeviceProfileReadyFor(context);
                    if (identityMessage != null) {
                        this.callback.invoke(new DevicePairResult(null, null, identityMessage, false));
                        return;
                    }
                    String code = StringsKt.trim(input).toString();
                    if (StringsKt.isBlank(code)) {
                        this.callback.invoke(new DevicePairResult(null, null, "invalid_pairing_code", false));
                        return;
                    }
                    String label = StringsKt.trim(extra).toString();
                    JSONObject obj = ApiClient.requestPairing("redeem", code, label);
                    // When the server gives no reason, "pairing_failed" is used, so callers always
                    // get a non-null reason.
                    if (!obj.optBoolean("ok")) {
                        Function1 resultCallback = callback;
                        String optString = obj.optString("reason", "pairing_failed");
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        resultCallback.invoke(new DevicePairResult(null, null, optString, false));
                        return;
                    }
                    String optString2 = obj.optString("source_username", "");
                    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                    String sourceUsername = StringsKt.trim(optString2).toString();
                    // The saved username is overwritten only when the server returned a non-blank
                    // one; a blank value keeps the current username.
                    if (!StringsKt.isBlank(sourceUsername)) {
                        ApiClient.saveUsername(context, sourceUsername);
                    }
                    // A missing peer array counts as empty, so the stored peer list is replaced by
                    // an empty one rather than left as it was.
                    JSONArray pairedDevices = obj.optJSONArray("paired_devices");
                    if (pairedDevices == null) {
                        pairedDevices = new JSONArray();
                    }
                    ApiClient.lastMarkers = ApiClient.parseConnections(pairedDevices);
                    // Status and both timestamps are reset only here, on a successful redeem,
                    // together with the new peer list.
                    ApiClient.lastStatus = "";
                    ApiClient.lastProbeMillis = 0L;
                    ApiClient.lastMatchMillis = 0L;
                    Function1 resultCallback2 = callback;
                    String optString3 = obj.optString("source_install_id", "");
                    Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                    String sourceInstallId = StringsKt.trim(optString3).toString();
                    // Blank install id and username are reported as null, never as empty strings.
                    String str = StringsKt.isBlank(sourceInstallId) ? null : sourceInstallId;
                    String str2 = StringsKt.isBlank(sourceUsername) ? null : sourceUsername;
                    String optString4 = obj.optString("reason", "device_pairing_completed");
                    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                    resultCallback2.invoke(new DevicePairResult(str, str2, optString4, true));
                    return;
                } catch (Exception e) {
                    // Any exception, JSON parse errors included, becomes a failed result;
                    // "pairing_redeem_failed" is the fallback key passed to errorReason.
                    this.callback.invoke(new DevicePairResult(null, null, ApiClient.errorReason(e, "pairing_redeem_failed"), false));
                    return;
                }
            case 1:
                try {
                    // Identity must be present and verified before the username is read. A blank
                    // identity and a failed verification report the same reason.
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String fp = ApiClient.deviceFingerprint;
                    if (!ApiClient.verifySignature()) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String rawUsername = StringsKt.trim(input).toString();
                    if (StringsKt.isBlank(rawUsername)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    // If enrollment fails, enrollmentState is read afterwards and used as the
                    // reason.
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        Function1 resultCallback3 = this.callback;
                        String str3 = ApiClient.enrollmentState;
                        resultCallback3.invoke(new ConnectionMutationResult(null, null, str3, false));
                        return;
                    }
                    String action = Intrinsics.areEqual(this.extra, "remove") ? "remove" : "add";
                    String encodedAction = ApiClient.urlEncode(action);
                    String encodedUsername = ApiClient.urlEncode(rawUsername);
                    String encodedDevice = ApiClient.urlEncode(ApiClient.deviceFingerprint);
                    String encodedSignature = ApiClient.urlEncode(ApiClient.appSignature);
                    String encodedInstallId = ApiClient.urlEncode(ApiClient.installId);
                    String encodedProfile = ApiClient.urlEncode(ApiClient.deviceProfile);
                    // The signed map must carry the same action, username, install_id and
                    // device_profile values as the form, raw rather than URL-encoded. Change one
                    // and the other must change too. device and sig are sent but not put in the
                    // map.
                    Pair[] audioFetchResultArr = new Pair[4];
                    audioFetchResultArr[0] = new Pair("action", action);
                    audioFetchResultArr[1] = new Pair("username", rawUsername);
                    audioFetchResultArr[2] = new Pair("install_id", ApiClient.installId);
                    audioFetchResultArr[3] = new Pair("device_profile", ApiClient.deviceProfile);
                    // The signed query is appended straight after device_profile, with no
                    // separator added here.
                    String sb = "action=" + encodedAction + "&username=" + encodedUsername + "&device=" + encodedDevice + "&sig=" + encodedSignature + "&install_id=" + encodedInstallId + "&device_profile=" + encodedProfile + ApiClient.signedQuery("connections", MapsKt.linkedMapOf(audioFetchResultArr));
                    Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder().apply(builderAction).toString()");
                    JSONObject obj2 = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", sb));
                    // On failure the reported username falls back to the trimmed input when the
                    // response has none or a blank one. A blank install id becomes null.
                    if (!obj2.optBoolean("ok")) {
                        String optString5 = obj2.optString("install_id", "");
                        Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                        String responseInstallId = StringsKt.trim(optString5).toString();
                        String str4 = StringsKt.isBlank(responseInstallId) ? null : responseInstallId;
                        Function1 resultCallback4 = this.callback;
                        String optString6 = obj2.optString("username", rawUsername);
                        Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                        String trim = StringsKt.trim(optString6).toString();
                        String str5 = StringsKt.isBlank(trim) ? rawUsername : trim;
                        String optString7 = obj2.optString("reason", "connection_not_saved");
                        Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
                        resultCallback4.invoke(new ConnectionMutationResult(str5, str4, optString7, false));
                        return;
                    }
                    String optString8 = obj2.optString("username", rawUsername);
                    Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
                    String trim2 = StringsKt.trim(optString8).toString();
                    String str6 = StringsKt.isBlank(trim2) ? rawUsername : trim2;
                    String optString9 = obj2.optString("install_id", "");
                    Intrinsics.checkNotNullExpressionValue(optString9, "optString(...)");
                    String responseInstallId2 = StringsKt.trim(optString9).toString();
                    String str7 = StringsKt.isBlank(responseInstallId2) ? null : responseInstallId2;
                    Function1 resultCallback5 = this.callback;
                    String optString10 = obj2.optString("reason", "connection_saved");
                    Intrinsics.checkNotNullExpressionValue(optString10, "optString(...)");
                    resultCallback5.invoke(new ConnectionMutationResult(str6, str7, optString10, true));
                    return;
                } catch (Exception e2) {
                    String message = e2.getMessage();
                    // Example reason: an exception with no message gives
                    // "connections_request_failed:" followed by its class simple name, e.g.
                    // "connections_request_failed:JSONException".
                    this.callback.invoke(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e2.getClass().getSimpleName() : message), false));
                    return;
                }
            default:
                try {
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String fp2 = ApiClient.deviceFingerprint;
                    if (!ApiClient.verifySignature()) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "identity_not_ready", false));
                        return;
                    }
                    String rawUsername2 = StringsKt.trim(input).toString();
                    String extra = this.extra;
                    String targetInstallId = extra != null ? StringsKt.trim(extra).toString() : null;
                    if (targetInstallId == null) {
                        targetInstallId = "";
                    }
                    // At least one of username or target install id is required. Missing both
                    // still reports "empty_username".
                    if (StringsKt.isBlank(rawUsername2) && StringsKt.isBlank(targetInstallId)) {
                        this.callback.invoke(new ConnectionMutationResult(null, null, "empty_username", false));
                        return;
                    }
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        Function1 resultCallback6 = this.callback;
                        String str8 = ApiClient.enrollmentState;
                        resultCallback6.invoke(new ConnectionMutationResult(null, null, str8, false));
                        return;
                    }
                    StringBuilder sbAppend = new StringBuilder("action=");
                    sbAppend.append(ApiClient.urlEncode("remove"));
                    sbAppend.append("&username=");
                    sbAppend.append(ApiClient.urlEncode(rawUsername2));
                    // peer_install_id goes in only when non-blank. The map below adds it under the
                    // same condition, so form and signed data stay in step.
                    if (!StringsKt.isBlank(targetInstallId)) {
                        sbAppend.append("&peer_install_id=");
                        sbAppend.append(ApiClient.urlEncode(targetInstallId));
                    }
                    StringBuilder sbRequest = sbAppend.append("&device=").append(ApiClient.urlEncode(ApiClient.deviceFingerprint)).append("&sig=").append(ApiClient.urlEncode(ApiClient.appSignature)).append("&install_id=").append(ApiClient.urlEncode(ApiClient.installId)).append("&device_profile=").append(ApiClient.urlEncode(ApiClient.deviceProfile));
                    LinkedHashMap linkedHashMap = MapsKt.linkedMapOf(new Pair[]{new Pair("action", "remove"), new Pair("username", rawUsername2), new Pair("install_id", ApiClient.installId), new Pair("device_profile", ApiClient.deviceProfile)});
                    if (!StringsKt.isBlank(targetInstallId)) {
                        linkedHashMap.put("peer_install_id", targetInstallId);
                    }
                    String sb2 = sbRequest.append(ApiClient.signedQuery("connections", linkedHashMap)).toString();
                    Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder().apply(builderAction).toString()");
                    JSONObject obj3 = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", sb2));
                    if (!obj3.optBoolean("ok")) {
                        String optString11 = obj3.optString("install_id", "");
                        Intrinsics.checkNotNullExpressionValue(optString11, "optString(...)");
                        String responseInstallId3 = StringsKt.trim(optString11).toString();
                        String str9 = StringsKt.isBlank(responseInstallId3) ? null : responseInstallId3;
                        Function1 resultCallback7 = this.callback;
                        String optString12 = obj3.optString("username", rawUsername2);
                        Intrinsics.checkNotNullExpressionValue(optString12, "optString(...)");
                        String trim3 = StringsKt.trim(optString12).toString();
                        String str10 = StringsKt.isBlank(trim3) ? rawUsername2 : trim3;
                        String optString13 = obj3.optString("reason", "connection_not_removed");
                        Intrinsics.checkNotNullExpressionValue(optString13, "optString(...)");
                        resultCallback7.invoke(new ConnectionMutationResult(str10, str9, optString13, false));
                        return;
                    }
                    String optString14 = obj3.optString("username", rawUsername2);
                    Intrinsics.checkNotNullExpressionValue(optString14, "optString(...)");
                    String trim4 = StringsKt.trim(optString14).toString();
                    String str11 = StringsKt.isBlank(trim4) ? rawUsername2 : trim4;
                    // On success a missing install id falls back to the requested target. On
                    // failure it falls back to empty and so to null.
                    String optString15 = obj3.optString("install_id", targetInstallId);
                    Intrinsics.checkNotNullExpressionValue(optString15, "optString(...)");
                    String responseInstallId4 = StringsKt.trim(optString15).toString();
                    String str12 = StringsKt.isBlank(responseInstallId4) ? null : responseInstallId4;
                    Function1 resultCallback8 = this.callback;
                    String optString16 = obj3.optString("reason", "connection_removed");
                    Intrinsics.checkNotNullExpressionValue(optString16, "optString(...)");
                    resultCallback8.invoke(new ConnectionMutationResult(str11, str12, optString16, true));
                    return;
                } catch (Exception e3) {
                    String message = e3.getMessage();
                    this.callback.invoke(new ConnectionMutationResult(null, null, "connections_request_failed:".concat(message == null ? e3.getClass().getSimpleName() : message), false));
                    return;
                }
        }
    }
}
