package app.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Background job that sends one action for one message and reports the outcome to the callback as
 * a Boolean.
 */
public final class MessageActionTask extends m3.h_2 implements l3.a_2 {
    public final long messageId;
    public final l3.l_2 callback;
    public final String action;

    public MessageActionTask(long messageId, String action, l3.l_2 callback) {
        super(0);
        this.messageId = messageId;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final Object a() {
        long messageId = this.messageId;
        String action = this.action;
        l3.l_2 callback = this.callback;
        try {
            // The message id must be positive. Any failed precondition here reports false without
            // a network call.
            if (messageId <= 0 || s3.m_2.A(HuntClient.deviceFingerprint) || s3.m_2.A(HuntClient.appSignature)) {
                callback.h(Boolean.FALSE);
            } else if (!HuntClient.verifySignature()) {
                callback.h(Boolean.FALSE);
            } else {
                Context context = HuntClient.appContext;
                if (context == null) {
                    callback.h(Boolean.FALSE);
                } else {
                    // Enrollment is checked only after the signature and context checks pass, so
                    // ensureEnrolled never runs when verifySignature fails.
                    if (!HuntClient.ensureEnrolled(context)) {
                        callback.h(Boolean.FALSE);
                    } else {
                        String messageIdStr = String.valueOf(messageId);
                        String encodedAction = HuntClient.urlEncode(action);
                        String encodedMessageId = HuntClient.urlEncode(messageIdStr);
                        String encodedFp = HuntClient.urlEncode(HuntClient.deviceFingerprint);
                        String encodedSig = HuntClient.urlEncode(HuntClient.appSignature);
                        String encodedInstall = HuntClient.urlEncode(HuntClient.installId);
                        String encodedProfile = HuntClient.urlEncode(HuntClient.deviceProfile);
                        // Only these four fields, with raw unencoded values, go into signedQuery.
                        // The device and sig values travel in the form but stay outside that list.
                        a3.b_2[] params = new a3.b_2[4];
                        params[0] = new a3.b_2("action", action);
                        params[1] = new a3.b_2("message_id", messageIdStr);
                        params[2] = new a3.b_2("install_id", HuntClient.installId);
                        params[3] = new a3.b_2("device_profile", HuntClient.deviceProfile);
                        StringBuilder sb = new StringBuilder();
                        sb.append("action=" + encodedAction + "&message_id=" + encodedMessageId + "&device=" + encodedFp + "&sig=" + encodedSig + "&install_id=" + encodedInstall + "&device_profile=" + encodedProfile + HuntClient.signedQuery("messages", b3.i_2.p0(params)));
                        String data = sb.toString();
                        j1.a_2.j(data, "StringBuilder().apply(builderAction).toString()");
                        String rawResponse = HuntClient.postForm("https://www.trailmark.example/backend/messages.php", data);
                        // A reply without "ok" counts as false. A reply that is not JSON throws
                        // and is handled by the catch below.
                        callback.h(Boolean.valueOf(new JSONObject(rawResponse).optBoolean("ok")));
                    }
                }
            }
        } catch (Exception th) {
            // An exception without a message is treated as an empty reason, so the match below
            // never works on null.
            String reason = th.getMessage();
            if (reason == null) {
                reason = "";
            }
            // Deleting or reading a message the server no longer knows counts as done.
            boolean handledTaskAction = (j1.a_2.c(action, "delete") || j1.a_2.c(action, "read")) && s3.m_2.r(reason, "unknown_message", true);
            if (handledTaskAction) {
                callback.h(Boolean.TRUE);
            } else {
                callback.h(Boolean.FALSE);
            }
        }
        return a3.h_2.a;
    }
}
