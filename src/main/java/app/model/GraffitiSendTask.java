package app.model;

import android.content.Context;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import collections.CollectionSizes;
import collections.ListJoiner;
import collections.QueryBuilder;
import core.AudioFetchResult;
import core.Done;
import functions.ButtonAction;
import functions.ResultCallback;
import intrinsics.Checks;
import tasks.SuspendTask;
import text.StringSanitizer;

/**
 * Sends graffiti for one page to a list of usernames. Every outcome, including exceptions, goes to
 * callback as a GraffitiSubmitResult.
 */
public final class GraffitiSendTask extends SuspendTask implements ButtonAction {
    public final ResultCallback callback;
    public final List audienceUsernames;
    public final Context context;
    public final String pageUrl;
    public final boolean notifyRecipients;

    public GraffitiSendTask(MainActivity activity, String pageUrl, List audienceUsernames, MainActivityCallback callback, boolean notifyRecipients) {
        super(0);
        this.callback = callback;
        this.audienceUsernames = audienceUsernames;
        this.context = activity;
        this.pageUrl = pageUrl;
        this.notifyRecipients = notifyRecipients;
    }

    /**
     * Checks run in a fixed order, each with its own reason: identity, audience, enrollment, page
     * target, sender username. Only after all pass is the request posted.
     */
    @Override
    public final Object invokeSuspend() {
        String notifyFlag;
        try {
            if (StringSanitizer.isBlank(BackendClient.deviceFingerprint) || StringSanitizer.isBlank(BackendClient.appSignature)) {
                this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
            } else {
                String fp = BackendClient.deviceFingerprint;
                if (!BackendClient.verifySignature()) {
                    this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
                    return Done.INSTANCE;
                }
                // Names are trimmed, blanks dropped, and duplicates removed ignoring case, keeping
                // the first spelling and order. Example: [" Ann", "ann", "", "Bob"] becomes
                // ["Ann", "Bob"].
                List<String> list = this.audienceUsernames;
                ArrayList arrayList = new ArrayList(CollectionSizes.of(list));
                for (String str : list) {
                    arrayList.add(StringSanitizer.trim(str).toString());
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj : arrayList) {
                    if (!StringSanitizer.isBlank((String) obj)) {
                        arrayList2.add(obj);
                    }
                }
                HashSet seen = new HashSet();
                List unique = new ArrayList();
                for (Object next : arrayList2) {
                    // Locale.ROOT keeps the comparison independent of the device locale, e.g.
                    // Turkish dotted and dotless i.
                    String strToLowerCase = ((String) next).toLowerCase(Locale.ROOT);
                    Checks.checkNotNullExpressionValue(strToLowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    if (seen.add(strToLowerCase)) {
                        unique.add(next);
                    }
                }
                // An empty audience fails before enrollment is attempted.
                if (unique.isEmpty()) {
                    this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "empty_audience"));
                } else {
                    String fp2 = BackendClient.deviceFingerprint;
                    if (!BackendClient.ensureEnrolled(this.context)) {
                        this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, BackendClient.enrollmentState));
                    } else {
                        PublicPageTarget publicPageTarget = BackendClient.parsePageTarget(this.pageUrl);
                        // The page URL must yield a host and path; otherwise the request is not
                        // sent.
                        if (publicPageTarget == null) {
                            this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "invalid_page_target"));
                        } else {
                            String username = StringSanitizer.trim(BackendClient.getUsername()).toString();
                            if (StringSanitizer.isBlank(username)) {
                                this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "username_not_ready"));
                            } else {
                                // The audience goes to the server as one newline-separated field.
                                String audiencePayload = ListJoiner.join(unique, "\n", null, null, null, 62);
                                boolean notify = this.notifyRecipients;
                                StringBuilder sbAppend2 = new StringBuilder().append("action=").append(BackendClient.urlEncode("graffiti_send")).append("&host=").append(BackendClient.urlEncode(publicPageTarget.host)).append("&path=").append(BackendClient.urlEncode(publicPageTarget.path)).append("&sender_username=").append(BackendClient.urlEncode(username)).append("&notify_recipients=");
                                // The flag is sent as "1" or "0". The signed map below uses the
                                // same value.
                                if (notify) {
                                    notifyFlag = "1";
                                } else {
                                    notifyFlag = "0";
                                }
                                StringBuilder sbAppend3 = sbAppend2.append(BackendClient.urlEncode(notifyFlag)).append("&device=").append(BackendClient.urlEncode(BackendClient.deviceFingerprint)).append("&sig=").append(BackendClient.urlEncode(BackendClient.appSignature)).append("&install_id=").append(BackendClient.urlEncode(BackendClient.installId)).append("&device_profile=").append(BackendClient.urlEncode(BackendClient.deviceProfile)).append("&audience_usernames=").append(BackendClient.urlEncode(audiencePayload));
                                // The signed map must carry the same eight values as the form, raw
                                // rather than URL-encoded. device and sig are sent but not put in
                                // the map.
                                AudioFetchResult[] pairs = new AudioFetchResult[8];
                                pairs[0] = new AudioFetchResult("action", "graffiti_send");
                                String host = publicPageTarget.host;
                                pairs[1] = new AudioFetchResult("host", host);
                                String path = publicPageTarget.path;
                                pairs[2] = new AudioFetchResult("path", path);
                                pairs[3] = new AudioFetchResult("sender_username", username);
                                String notifyValue = notify ? "1" : "0";
                                pairs[4] = new AudioFetchResult("notify_recipients", notifyValue);
                                String installId = BackendClient.installId;
                                pairs[5] = new AudioFetchResult("install_id", installId);
                                String deviceProfile = BackendClient.deviceProfile;
                                pairs[6] = new AudioFetchResult("device_profile", deviceProfile);
                                pairs[7] = new AudioFetchResult("audience_usernames", audiencePayload);
                                String sb2 = sbAppend3.append(BackendClient.signedQuery("connections", QueryBuilder.toLinkedHashMap(pairs))).toString();
                                Checks.checkNotNullExpressionValue(sb2, "StringBuilder().apply(builderAction).toString()");
                                JSONObject obj2 = new JSONObject(BackendClient.postForm("https://app.example/backend/connections.php", sb2));
                                // Both branches read the response the same way: blank fields
                                // become null and notify_sent defaults to false. Only ok and the
                                // default reason differ.
                                if (!obj2.optBoolean("ok")) {
                                    ResultCallback resultCallback = this.callback;
                                    String optString = obj2.optString("graffiti_id", "");
                                    Checks.checkNotNullExpressionValue(optString, "optString(...)");
                                    String sanitized = StringSanitizer.trim(optString).toString();
                                    String str3 = StringSanitizer.isBlank(sanitized) ? null : sanitized;
                                    String optString2 = obj2.optString("url_hash", "");
                                    Checks.checkNotNullExpressionValue(optString2, "optString(...)");
                                    String trim = StringSanitizer.trim(optString2).toString();
                                    String str4 = StringSanitizer.isBlank(trim) ? null : trim;
                                    String optString3 = obj2.optString("label_text", "");
                                    Checks.checkNotNullExpressionValue(optString3, "optString(...)");
                                    String trim2 = StringSanitizer.trim(optString3).toString();
                                    String str5 = StringSanitizer.isBlank(trim2) ? null : trim2;
                                    boolean notifySent = obj2.optBoolean("notify_sent", false);
                                    String optString4 = obj2.optString("reason", "graffiti_not_saved");
                                    Checks.checkNotNullExpressionValue(optString4, "optString(...)");
                                    resultCallback.handle(new GraffitiSubmitResult(false, str3, str4, str5, notifySent, optString4));
                                } else {
                                    ResultCallback resultCallback2 = this.callback;
                                    String optString5 = obj2.optString("graffiti_id", "");
                                    Checks.checkNotNullExpressionValue(optString5, "optString(...)");
                                    String sanitized2 = StringSanitizer.trim(optString5).toString();
                                    String str6 = StringSanitizer.isBlank(sanitized2) ? null : sanitized2;
                                    String optString6 = obj2.optString("url_hash", "");
                                    Checks.checkNotNullExpressionValue(optString6, "optString(...)");
                                    String trim3 = StringSanitizer.trim(optString6).toString();
                                    String str7 = StringSanitizer.isBlank(trim3) ? null : trim3;
                                    String optString7 = obj2.optString("label_text", "");
                                    Checks.checkNotNullExpressionValue(optString7, "optString(...)");
                                    String trim4 = StringSanitizer.trim(optString7).toString();
                                    String str8 = StringSanitizer.isBlank(trim4) ? null : trim4;
                                    boolean notifySent2 = obj2.optBoolean("notify_sent", false);
                                    String optString8 = obj2.optString("reason", "graffiti_saved");
                                    Checks.checkNotNullExpressionValue(optString8, "optString(...)");
                                    resultCallback2.handle(new GraffitiSubmitResult(true, str6, str7, str8, notifySent2, optString8));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Example reason: "graffiti_request_failed:" plus the message, or the class simple
            // name when the message is null.
            String message = e.getMessage();
            this.callback.handle(new GraffitiSubmitResult(false, null, null, null, false, "graffiti_request_failed:".concat(message == null ? e.getClass().getSimpleName() : message)));
        }
        // Returned on every path, whether the request succeeded, failed or was never sent.
        return Done.INSTANCE;
    }
}
