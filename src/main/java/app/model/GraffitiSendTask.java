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

/**
 * Sends graffiti for one page to a list of usernames. Every outcome, including exceptions, goes to
 * callback as a GraffitiSubmitResult.
 */
public final class GraffitiSendTask extends Lambda implements Function0 {
    public final Function1 callback;
    public final List audienceUsernames;
    public final Context context;
    public final String pageUrl;
    public final boolean notifyRecipients;

    public GraffitiSendTask(MainActivity activity, String pageUrl, List audienceUsernames, CardRenderer callback, boolean notifyRecipients) {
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
    public final Object invoke() {
        String notifyFlag;
        try {
            if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature)) {
                this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
            } else {
                String fp = ApiClient.deviceFingerprint;
                if (!ApiClient.verifySignature()) {
                    this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "identity_not_ready"));
                    return Unit.INSTANCE;
                }
                // Names are trimmed, blanks dropped, and duplicates removed ignoring case, keeping
                // the first spelling and order. Example: [" Ann", "ann", "", "Bob"] becomes
                // ["Ann", "Bob"].
                List<String> list = this.audienceUsernames;
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                for (String str : list) {
                    arrayList.add(StringsKt.trim(str).toString());
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj : arrayList) {
                    if (!StringsKt.isBlank((String) obj)) {
                        arrayList2.add(obj);
                    }
                }
                HashSet seen = new HashSet();
                List unique = new ArrayList();
                for (Object next : arrayList2) {
                    // Locale.ROOT keeps the comparison independent of the device locale, e.g.
                    // Turkish dotted and dotless i.
                    String strToLowerCase = ((String) next).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(strToLowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    if (seen.add(strToLowerCase)) {
                        unique.add(next);
                    }
                }
                // An empty audience fails before enrollment is attempted.
                if (unique.isEmpty()) {
                    this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "empty_audience"));
                } else {
                    String fp2 = ApiClient.deviceFingerprint;
                    if (!ApiClient.ensureEnrolled(this.context)) {
                        this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, ApiClient.enrollmentState));
                    } else {
                        PublicPageTarget publicPageTarget = ApiClient.parsePageTarget(this.pageUrl);
                        // The page URL must yield a host and path; otherwise the request is not
                        // sent.
                        if (publicPageTarget == null) {
                            this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "invalid_page_target"));
                        } else {
                            String username = StringsKt.trim(ApiClient.getUsername()).toString();
                            if (StringsKt.isBlank(username)) {
                                this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "username_not_ready"));
                            } else {
                                // The audience goes to the server as one newline-separated field.
                                String audiencePayload = CollectionsKt.joinToString(unique, "\n", "", "", -1, "...", null);
                                boolean notify = this.notifyRecipients;
                                StringBuilder sbAppend2 = new StringBuilder().append("action=").append(ApiClient.urlEncode("graffiti_send")).append("&host=").append(ApiClient.urlEncode(publicPageTarget.host)).append("&path=").append(ApiClient.urlEncode(publicPageTarget.path)).append("&sender_username=").append(ApiClient.urlEncode(username)).append("&notify_recipients=");
                                // The flag is sent as "1" or "0". The signed map below uses the
                                // same value.
                                if (notify) {
                                    notifyFlag = "1";
                                } else {
                                    notifyFlag = "0";
                                }
                                StringBuilder sbAppend3 = sbAppend2.append(ApiClient.urlEncode(notifyFlag)).append("&device=").append(ApiClient.urlEncode(ApiClient.deviceFingerprint)).append("&sig=").append(ApiClient.urlEncode(ApiClient.appSignature)).append("&install_id=").append(ApiClient.urlEncode(ApiClient.installId)).append("&device_profile=").append(ApiClient.urlEncode(ApiClient.deviceProfile)).append("&audience_usernames=").append(ApiClient.urlEncode(audiencePayload));
                                // The signed map must carry the same eight values as the form, raw
                                // rather than URL-encoded. device and sig are sent but not put in
                                // the map.
                                Pair[] pairs = new Pair[8];
                                pairs[0] = new Pair("action", "graffiti_send");
                                String host = publicPageTarget.host;
                                pairs[1] = new Pair("host", host);
                                String path = publicPageTarget.path;
                                pairs[2] = new Pair("path", path);
                                pairs[3] = new Pair("sender_username", username);
                                String notifyValue = notify ? "1" : "0";
                                pairs[4] = new Pair("notify_recipients", notifyValue);
                                String installId = ApiClient.installId;
                                pairs[5] = new Pair("install_id", installId);
                                String deviceProfile = ApiClient.deviceProfile;
                                pairs[6] = new Pair("device_profile", deviceProfile);
                                pairs[7] = new Pair("audience_usernames", audiencePayload);
                                String sb2 = sbAppend3.append(ApiClient.signedQuery("connections", MapsKt.linkedMapOf(pairs))).toString();
                                Intrinsics.checkNotNullExpressionValue(sb2, "StringBuilder().apply(builderAction).toString()");
                                JSONObject obj2 = new JSONObject(ApiClient.postForm("https://app.example/backend/connections.php", sb2));
                                // Both branches read the response the same way: blank fields
                                // become null and notify_sent defaults to false. Only ok and the
                                // default reason differ.
                                if (!obj2.optBoolean("ok")) {
                                    Function1 resultCallback = this.callback;
                                    String optString = obj2.optString("graffiti_id", "");
                                    Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                                    String sanitized = StringsKt.trim(optString).toString();
                                    String str3 = StringsKt.isBlank(sanitized) ? null : sanitized;
                                    String optString2 = obj2.optString("url_hash", "");
                                    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                                    String trim = StringsKt.trim(optString2).toString();
                                    String str4 = StringsKt.isBlank(trim) ? null : trim;
                                    String optString3 = obj2.optString("label_text", "");
                                    Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                                    String trim2 = StringsKt.trim(optString3).toString();
                                    String str5 = StringsKt.isBlank(trim2) ? null : trim2;
                                    boolean notifySent = obj2.optBoolean("notify_sent", false);
                                    String optString4 = obj2.optString("reason", "graffiti_not_saved");
                                    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                                    resultCallback.invoke(new GraffitiSubmitResult(false, str3, str4, str5, notifySent, optString4));
                                } else {
                                    Function1 resultCallback2 = this.callback;
                                    String optString5 = obj2.optString("graffiti_id", "");
                                    Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                                    String sanitized2 = StringsKt.trim(optString5).toString();
                                    String str6 = StringsKt.isBlank(sanitized2) ? null : sanitized2;
                                    String optString6 = obj2.optString("url_hash", "");
                                    Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                                    String trim3 = StringsKt.trim(optString6).toString();
                                    String str7 = StringsKt.isBlank(trim3) ? null : trim3;
                                    String optString7 = obj2.optString("label_text", "");
                                    Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
                                    String trim4 = StringsKt.trim(optString7).toString();
                                    String str8 = StringsKt.isBlank(trim4) ? null : trim4;
                                    boolean notifySent2 = obj2.optBoolean("notify_sent", false);
                                    String optString8 = obj2.optString("reason", "graffiti_saved");
                                    Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
                                    resultCallback2.invoke(new GraffitiSubmitResult(true, str6, str7, str8, notifySent2, optString8));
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
            this.callback.invoke(new GraffitiSubmitResult(false, null, null, null, false, "graffiti_request_failed:".concat(message == null ? e.getClass().getSimpleName() : message)));
        }
        // Returned on every path, whether the request succeeded, failed or was never sent.
        return Unit.INSTANCE;
    }
}
