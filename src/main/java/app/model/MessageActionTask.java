/*
 * Sends one action (such as "read" or "delete") on a message to the backend and reports success as
 * a Boolean through the callback. It checks local identity data, enrollment and the signature
 * before any network call, and any failed check reports false. The form body carries URL-encoded
 * fields plus ApiClient.signedQuery over a subset of them. Exceptions are also mapped to the
 * callback, so the caller learns the outcome only from the callback.
 */
package app.model;

import android.content.Context;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class MessageActionTask extends Lambda implements Function0 {
    public final long messageId;
    public final Function1 callback;
    public final String action;

    public MessageActionTask(long messageId, String action, Function1 callback) {
        super(0);
        this.messageId = messageId;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        long messageId = this.messageId;
        String action = this.action;
        Function1 callback = this.callback;
        try {
            // A non-positive id or a blank fingerprint or signature fails at once, with no request
            // sent.
            if (messageId <= 0 || StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                callback.invoke(Boolean.FALSE);
            } else if (!ApiClient.verifySignature()) {
                callback.invoke(Boolean.FALSE);
            } else {
                Context context = ApiClient.appContext;
                if (context == null) {
                    callback.invoke(Boolean.FALSE);
                } else {
                    // Enrollment must succeed before posting; the context is needed for it, so a
                    // null context also fails.
                    if (!ApiClient.ensureEnrolled(context)) {
                        callback.invoke(Boolean.FALSE);
                    } else {
                        String messageIdStr = String.valueOf(messageId);
                        String encodedAction = ApiClient.urlEncode(action);
                        String encodedMessageId = ApiClient.urlEncode(messageIdStr);
                        String encodedFingerprint = ApiClient.urlEncode(ApiClient.deviceFingerprint);
                        String encodedSig = ApiClient.urlEncode(ApiClient.appSignature);
                        String encodedInstall = ApiClient.urlEncode(ApiClient.installId);
                        String encodedProfile = ApiClient.urlEncode(ApiClient.deviceProfile);
                        // linkedMapOf keeps this order, so the signed fields keep it too; device
                        // and sig are sent but not part of this map.
                        Pair[] params = new Pair[4];
                        params[0] = new Pair("action", action);
                        params[1] = new Pair("message_id", messageIdStr);
                        params[2] = new Pair("install_id", ApiClient.installId);
                        params[3] = new Pair("device_profile", ApiClient.deviceProfile);
                        StringBuilder sb = new StringBuilder();
                        // signedQuery's output is appended right after device_profile, with no
                        // separator added here.
                        sb.append("action=" + encodedAction + "&message_id=" + encodedMessageId + "&device=" + encodedFingerprint + "&sig=" + encodedSig + "&install_id=" + encodedInstall + "&device_profile=" + encodedProfile + ApiClient.signedQuery("messages", MapsKt.linkedMapOf(params)));
                        String data = sb.toString();
                        String rawResponse = ApiClient.postForm("https://www.trailmark.example/backend/messages.php", data);
                        // optBoolean gives false when "ok" is missing or not a boolean. Malformed
                        // JSON throws and lands in the catch below, which reports false.
                        callback.invoke(Boolean.valueOf(new JSONObject(rawResponse).optBoolean("ok")));
                    }
                }
            }
        } catch (Exception e) {
            String reason = e.getMessage();
            if (reason == null) {
                reason = "";
            }
            // Deleting or reading a message the server no longer knows counts as done.
            boolean messageAlreadyGone = (Intrinsics.areEqual(action, "delete") || Intrinsics.areEqual(action, "read")) && StringsKt.contains(reason, "unknown_message", true);
            if (messageAlreadyGone) {
                callback.invoke(Boolean.TRUE);
            } else {
                callback.invoke(Boolean.FALSE);
            }
        }
        // Always returns Unit; the real outcome goes only through the callback.
        return Unit.INSTANCE;
    }
}
