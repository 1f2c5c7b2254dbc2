/*
 * A no-argument Kotlin function that posts a private hint to the connections backend and reports
 * the outcome through a one-argument callback. invoke first checks the device identity, then
 * cleans the target install ids, then makes sure the device is enrolled. Only after all three
 * checks pass does it build the form body, whose trailing signed query covers the same hint
 * fields. Every early exit, the server's reply and any thrown exception each end in a ListResult
 * handed to callback. All identity data comes from static ApiClient fields, so those must be set
 * up before invoke runs.
 */
package app.work.scheduling;

import android.content.Context;

import app.model.ApiClient;

import hunt.ListResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Sends a private hint to linked players (the "Send a Private Hint" dialog), signed like the other
 * connections.php requests. Every outcome, exceptions included, goes to callback as a ListResult.
 */
public final class SubmitHintTask extends Lambda implements Function0 {
    public final Function1 callback;
    public final String title;
    public final String body;
    public final List installIds;
    public final int kind;

    public SubmitHintTask(Function1 callback, String title, String body, List installIds, int kind) {
        super(0);
        this.callback = callback;
        this.title = title;
        this.body = body;
        this.installIds = installIds;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            // The identity check comes first, so a device without a fingerprint or signature fails
            // fast with identity_not_ready and a zero count, before any list work or network call.
            if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature) || !ApiClient.verifySignature()) {
                this.callback.invoke(new ListResult(false, "identity_not_ready", 0));
                return Unit.INSTANCE;
            }
            List<String> targets = new ArrayList<>();
            // Each id is turned into a string and trimmed. Blank ids are skipped and duplicates
            // are kept once, in first-seen order: for example [" a", "a", "", "b"] gives [a, b].
            for (Object id : this.installIds) {
                String trimmed = StringsKt.trim(String.valueOf(id)).toString();
                if (!StringsKt.isBlank(trimmed) && !targets.contains(trimmed)) {
                    targets.add(trimmed);
                }
            }
            if (targets.isEmpty()) {
                this.callback.invoke(new ListResult(false, "empty_audience", 0));
                return Unit.INSTANCE;
            }
            Context context = ApiClient.appContext;
            // A missing context or a failed enrollment reports whatever ApiClient.enrollmentState
            // holds at that moment as the reason.
            if (context == null || !ApiClient.ensureEnrolled(context)) {
                this.callback.invoke(new ListResult(false, ApiClient.enrollmentState, 0));
                return Unit.INSTANCE;
            }
            String username = StringsKt.trim(ApiClient.getUsername()).toString();
            // A limit of -1 means no truncation, so the "..." marker never appears and every
            // target is on its own line.
            String audience = CollectionsKt.joinToString(targets, "\n", "", "", -1, "...", null);
            // The signed map carries the same values as the form except device and sig.
            String form = "action=" + ApiClient.urlEncode("send_hint")
                    + "&hint_title=" + ApiClient.urlEncode(this.title)
                    + "&hint_body=" + ApiClient.urlEncode(this.body)
                    + "&audience_install_ids=" + ApiClient.urlEncode(audience)
                    + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                    + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                    + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                    + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                    + "&username=" + ApiClient.urlEncode(username)
                    + ApiClient.signedQuery("connections", MapsKt.linkedMapOf(new Pair[] {
                            new Pair("action", "send_hint"),
                            new Pair("hint_title", this.title),
                            new Pair("hint_body", this.body),
                            new Pair("audience_install_ids", audience),
                            new Pair("install_id", ApiClient.installId),
                            new Pair("device_profile", ApiClient.deviceProfile),
                            new Pair("username", username)
                    }));
            // A reply that is not JSON throws here and is reported by the catch below as a
            // hint_request_failed reason.
            JSONObject json = new JSONObject(ApiClient.postConnections(form));
            if (json.optBoolean("ok")) {
                // The count is the server's sent_count, falling back to the number of cleaned
                // targets: three unique ids and no sent_count gives 3.
                this.callback.invoke(new ListResult(true, json.optString("reason", "hint_sent"), json.optInt("sent_count", targets.size())));
            } else {
                this.callback.invoke(new ListResult(false, json.optString("reason", "hint_not_sent"), 0));
            }
        } catch (Exception exception) {
            String message = exception.getMessage();
            // The exception message is used when present, otherwise the class's simple name, e.g.
            // hint_request_failed:JSONException.
            this.callback.invoke(new ListResult(false, "hint_request_failed:" + (message == null ? exception.getClass().getSimpleName() : message), 0));
        }
        return Unit.INSTANCE;
    }
}
