/*
 * Sends a graffiti for a public page to a list of recipient usernames as one form POST to the
 * connections backend, and reports the outcome to the callback as a GraffitiSubmitResult. invoke
 * runs a fixed chain of guards: device identity and signature, a cleaned non-empty audience,
 * enrollment, a parseable page target, and a non-blank own username. The first guard that fails
 * reports its own reason and stops. Past them, it builds a URL-encoded body plus a signed query
 * over the same fields, posts it and maps the JSON reply onto the result. Any exception inside
 * becomes a failed result instead of escaping invoke.
 */
package app.model;

import android.content.Context;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class GraffitiSendTask extends Lambda implements Function0 {
    public final Function1 callback;
    /**
     * Raw recipient names; invoke trims them, drops blanks and removes case-insensitive duplicates
     * before sending.
     */
    public final List audienceUsernames;
    public final Context context;
    public final String pageUrl;
    /**
     * Sent to the backend as "1" or "0" in both the form body and the signed fields.
     */
    public final boolean notifyRecipients;

    /**
     * The activity doubles as the Context used for enrollment; the callback receives the
     * GraffitiSubmitResult built by invoke.
     */
    public GraffitiSendTask(MainActivity activity, String pageUrl, List audienceUsernames, CardRenderer callback, boolean notifyRecipients) {
        // Arity 0, matching Function0: the task takes no arguments and is run by calling invoke.
        super(0);
        this.callback = callback;
        this.audienceUsernames = audienceUsernames;
        this.context = activity;
        this.pageUrl = pageUrl;
        this.notifyRecipients = notifyRecipients;
    }

    @Override
    public final Object invoke() {
        String notifyFlag;
        try {
            // A blank fingerprint or signature reports identity_not_ready before any signature
            // check or request is made.
            if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
            } else {
                // A failed signature check reports the same identity_not_ready reason as blank
                // credentials, so a caller cannot tell the two cases apart.
                if (!ApiClient.verifySignature()) {
                    this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
                    return Unit.INSTANCE;
                }
                List<String> requestedNames = this.audienceUsernames;
                ArrayList trimmedNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(requestedNames, 10));
                for (String name : requestedNames) {
                    trimmedNames.add(StringsKt.trim(name).toString());
                }
                ArrayList nonBlankNames = new ArrayList();
                for (Object name : trimmedNames) {
                    if (!StringsKt.isBlank((String) name)) {
                        nonBlankNames.add(name);
                    }
                }
                // De-duplication lowercases with Locale.ROOT but keeps the first spelling seen:
                // ["Ann", " ann ", "", "Bob"] trims to ["Ann","ann","","Bob"], drops the blank,
                // and leaves ["Ann","Bob"].
                HashSet seen = new HashSet();
                List unique = new ArrayList();
                for (Object name : nonBlankNames) {
                    String lowerName = ((String) name).toLowerCase(Locale.ROOT);
                    if (seen.add(lowerName)) {
                        unique.add(name);
                    }
                }
                // An audience that is empty after cleaning, for example only blank names, stops
                // here before enrollment is attempted.
                if (unique.isEmpty()) {
                    this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "empty_audience"));
                } else {
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        // On enrollment failure, the reason reported is whatever
                        // ApiClient.enrollmentState currently holds.
                        this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, ApiClient.enrollmentState));
                    } else {
                        PublicPageTarget pageTarget = ApiClient.parsePageTarget(this.pageUrl);
                        // A null target means pageUrl could not be turned into a host and path, so
                        // there is nothing to attach the graffiti to.
                        if (pageTarget == null) {
                            this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "invalid_page_target"));
                        } else {
                            String username = StringsKt.trim(ApiClient.getUsername()).toString();
                            if (StringsKt.isBlank(username)) {
                                this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "username_not_ready"));
                            } else {
                                // Newline-separated with no prefix or suffix; a limit of -1 means
                                // no truncation, so "..." is never added. ["Ann","Bob"] becomes
                                // "Ann\nBob".
                                String audiencePayload = CollectionsKt.joinToString(unique, "\n", "", "", -1, "...", null);
                                boolean notify = this.notifyRecipients;
                                // Body fields come in a fixed order; device and sig appear in the
                                // body but are left out of the signed pairs built below.
                                StringBuilder formStart = new StringBuilder().append("action=").append(ApiClient.urlEncode("graffiti_send")).append("&host=").append(ApiClient.urlEncode(pageTarget.host)).append("&path=").append(ApiClient.urlEncode(pageTarget.path)).append("&sender_username=").append(ApiClient.urlEncode(username)).append("&notify_recipients=");
                                if (notify) {
                                    notifyFlag = "1";
                                } else {
                                    notifyFlag = "0";
                                }
                                StringBuilder form = formStart.append(ApiClient.urlEncode(notifyFlag)).append("&device=").append(ApiClient.urlEncode(ApiClient.deviceFingerprint)).append("&sig=").append(ApiClient.urlEncode(ApiClient.appSignature)).append("&install_id=").append(ApiClient.urlEncode(ApiClient.installId)).append("&device_profile=").append(ApiClient.urlEncode(ApiClient.deviceProfile)).append("&audience_usernames=").append(ApiClient.urlEncode(audiencePayload));
                                // Eight fields are signed; linkedMapOf keeps this insertion order,
                                // which is the order signedQuery receives them in.
                                Pair[] pairs = new Pair[8];
                                pairs[0] = new Pair("action", "graffiti_send");
                                pairs[1] = new Pair("host", pageTarget.host);
                                pairs[2] = new Pair("path", pageTarget.path);
                                pairs[3] = new Pair("sender_username", username);
                                String notifyValue = notify ? "1" : "0";
                                pairs[4] = new Pair("notify_recipients", notifyValue);
                                pairs[5] = new Pair("install_id", ApiClient.installId);
                                pairs[6] = new Pair("device_profile", ApiClient.deviceProfile);
                                pairs[7] = new Pair("audience_usernames", audiencePayload);
                                // The signed query string is appended straight after
                                // audience_usernames, completing the request body.
                                String requestBody = form.append(ApiClient.signedQuery("connections", MapsKt.linkedMapOf(pairs))).toString();
                                // A reply that is not valid JSON throws here and is reported
                                // through the catch below as graffiti_request_failed.
                                JSONObject response = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", requestBody));
                                // A missing ok field counts as failure; the failure branch still
                                // passes through any id, hash and label the server returned.
                                if (!response.optBoolean("ok")) {
                                    String rawGraffitiId = response.optString("graffiti_id", "");
                                    String graffitiId = StringsKt.trim(rawGraffitiId).toString();
                                    // A blank or missing value becomes null rather than an empty
                                    // string.
                                    String graffitiIdOrNull = StringsKt.isBlank(graffitiId) ? null : graffitiId;
                                    String rawUrlHash = response.optString("url_hash", "");
                                    String urlHash = StringsKt.trim(rawUrlHash).toString();
                                    String urlHashOrNull = StringsKt.isBlank(urlHash) ? null : urlHash;
                                    String rawLabelText = response.optString("label_text", "");
                                    String labelText = StringsKt.trim(rawLabelText).toString();
                                    String labelTextOrNull = StringsKt.isBlank(labelText) ? null : labelText;
                                    boolean notifySent = response.optBoolean("notify_sent", false);
                                    // Server reason if present, otherwise graffiti_not_saved.
                                    String reason = response.optString("reason", "graffiti_not_saved");
                                    this.callback.invoke(new GraffitiSubmitResult(false, graffitiIdOrNull, urlHashOrNull, labelTextOrNull, notifySent, reason));
                                } else {
                                    // Mirrors the failure branch field for field; only the success
                                    // flag and the default reason graffiti_saved differ.
                                    String rawGraffitiId = response.optString("graffiti_id", "");
                                    String graffitiId = StringsKt.trim(rawGraffitiId).toString();
                                    String graffitiIdOrNull = StringsKt.isBlank(graffitiId) ? null : graffitiId;
                                    String rawUrlHash = response.optString("url_hash", "");
                                    String urlHash = StringsKt.trim(rawUrlHash).toString();
                                    String urlHashOrNull = StringsKt.isBlank(urlHash) ? null : urlHash;
                                    String rawLabelText = response.optString("label_text", "");
                                    String labelText = StringsKt.trim(rawLabelText).toString();
                                    String labelTextOrNull = StringsKt.isBlank(labelText) ? null : labelText;
                                    boolean notifySent = response.optBoolean("notify_sent", false);
                                    String reason = response.optString("reason", "graffiti_saved");
                                    this.callback.invoke(new GraffitiSubmitResult(true, graffitiIdOrNull, urlHashOrNull, labelTextOrNull, notifySent, reason));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // A message-less exception falls back to its simple class name, giving for example
            // "graffiti_request_failed:NullPointerException".
            this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "graffiti_request_failed:".concat(message == null ? e.getClass().getSimpleName() : message)));
        }
        return Unit.INSTANCE;
    }
}
