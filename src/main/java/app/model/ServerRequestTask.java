/*
 * Runs one signed form POST to the backend and reports the outcome through a callback, choosing
 * the request by mode: 0 submits a developer report, 1 submits feedback, and any other value runs
 * a bookmarks action. All modes read identity values kept in ApiClient's static fields (device
 * fingerprint, app signature, install id, device profile). Each builds a URL-encoded body whose
 * tail comes from ApiClient.signedQuery over a field map. Identity problems, server refusals and
 * thrown exceptions all end in a callback with a result object rather than an exception escaping.
 * As a Function0, the task does its work when invoke is called, on the calling thread.
 */
package app.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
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
 * Extending Lambda lets the task be passed anywhere a no-argument Kotlin function is expected.
 */
public final class ServerRequestTask extends Lambda implements Function0 {
    /**
     * 0 means report and 1 means feedback. Any other value, including the 2 set by the list
     * constructor, goes to the bookmarks path.
     */
    public final int mode;
    public final Function1 callback;
    public final String text;
    public final String title;
    public final String reason;
    /**
     * Typed Object because its content depends on mode: a URL string in modes 0 and 1, the Context
     * in the bookmarks mode.
     */
    public final Object currentUrl;
    /**
     * Likewise an app version string in modes 0 and 1, or the bookmark list in the bookmarks mode.
     */
    public final Object extra;

    /**
     * Used for the report and feedback modes; currentUrl and extra must be strings here, since
     * perform casts them back to String.
     */
    public ServerRequestTask(CardRenderer callback, String text, String title, String reason, String currentUrl, String extra, int mode) {
        super(0);
        this.mode = mode;
        this.callback = callback;
        this.text = text;
        this.title = title;
        this.reason = reason;
        this.currentUrl = currentUrl;
        this.extra = extra;
    }

    /**
     * Bookmarks constructor, which always sets mode 2. Here text is the action, title the bookmark
     * URL and reason the bookmark title; the context and list go into the Object fields.
     */
    public ServerRequestTask(Context context, String text, String title, String reason, List list, Function1 callback) {
        super(0);
        this.mode = 2;
        this.currentUrl = context;
        this.callback = callback;
        this.text = text;
        this.title = title;
        this.reason = reason;
        this.extra = list;
    }

    /**
     * Function0 entry point; it always returns Unit, and the real outcome goes through callback.
     */
    @Override
    public final Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        switch (mode) {
            case 0 -> submitReport();
            case 1 -> {
                    // The signature is verified up front whenever one is set, and a verification
                    // that throws counts as a failure. The checks below then report only the first
                    // problem, in a fixed order: missing fingerprint, missing signature, failed
                    // verification, missing context, failed enrollment.
                    boolean sigOk = false;
                    if (!StringsKt.isBlank(ApiClient.appSignature)) {
                        try {
                            sigOk = ApiClient.verifySignature();
                        } catch (Exception ignored) { }
                    }
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint)) {
                        callback.invoke(new FeedbackSubmitResult(false, null, "identity_missing_device_fp"));
                        break;
                    }
                    if (StringsKt.isBlank(ApiClient.appSignature)) {
                        callback.invoke(new FeedbackSubmitResult(false, null, "identity_missing_app_signature"));
                        break;
                    }
                    if (!sigOk) {
                        callback.invoke(new FeedbackSubmitResult(false, null, "identity_signature_verification_failed"));
                        break;
                    }
                    Context appContext = ApiClient.appContext;
                    if (appContext == null) {
                        callback.invoke(new FeedbackSubmitResult(false, null, "missing_context"));
                        break;
                    }
                    // On enrollment failure the reason is whatever ApiClient.enrollmentState holds
                    // after the attempt.
                    if (!ApiClient.ensureEnrolled(appContext)) {
                        callback.invoke(new FeedbackSubmitResult(false, null, ApiClient.enrollmentState));
                        break;
                    }
                    // The body is the only required user input; empty or whitespace-only text
                    // stops here without any network call.
                    String feedbackBody = StringsKt.trim(text).toString();
                    if (StringsKt.isBlank(feedbackBody)) {
                        callback.invoke(new FeedbackSubmitResult(false, null, "empty_feedback_body"));
                        break;
                    }
                    try {
                        // A blank category falls back to a fixed label, while blank contact, URL
                        // and version are sent as empty values.
                        String category = StringsKt.trim(title).toString();
                        if (StringsKt.isBlank(category)) {
                            category = "General feedback";
                        }
                        String replyContact = StringsKt.trim(reason).toString();
                        String url = StringsKt.trim((String) currentUrl).toString();
                        String appVersion = StringsKt.trim((String) extra).toString();
                        String encAction = ApiClient.urlEncode("submit");
                        String encDevice = ApiClient.urlEncode(ApiClient.deviceFingerprint);
                        String encSig = ApiClient.urlEncode(ApiClient.appSignature);
                        String encInstallId = ApiClient.urlEncode(ApiClient.installId);
                        String encDeviceProfile = ApiClient.urlEncode(ApiClient.deviceProfile);
                        String encCategory = ApiClient.urlEncode(category);
                        String encReply = ApiClient.urlEncode(replyContact);
                        String encUrl = ApiClient.urlEncode(url);
                        String encBody = ApiClient.urlEncode(feedbackBody);
                        String encVersion = ApiClient.urlEncode(appVersion);
                        // Unlike the body, this map leaves out device and sig and holds raw,
                        // unencoded values. LinkedHashMap keeps insertion order, so signedQuery
                        // receives the fields in the order listed.
                        LinkedHashMap signedFields = MapsKt.linkedMapOf(new Pair[]{
                            new Pair("action", "submit"),
                            new Pair("install_id", ApiClient.installId),
                            new Pair("device_profile", ApiClient.deviceProfile),
                            new Pair("category", category),
                            new Pair("reply_contact", replyContact),
                            new Pair("current_url", url),
                            new Pair("feedback_body", feedbackBody),
                            new Pair("app_version", appVersion)
                        });
                        // The result of signedQuery is appended directly after app_version, with
                        // no separator added here.
                        String body = "action=" + encAction + "&device=" + encDevice + "&sig=" + encSig +
                                "&install_id=" + encInstallId + "&device_profile=" + encDeviceProfile +
                                "&category=" + encCategory + "&reply_contact=" + encReply +
                                "&current_url=" + encUrl + "&feedback_body=" + encBody +
                                "&app_version=" + encVersion + ApiClient.signedQuery("feedback", signedFields);
                        // A network failure or a non-JSON reply throws here and is turned into a
                        // failed result by the catch below.
                        String responseRaw = ApiClient.postForm("https://www.wayfarer.example/backend/feedback.php", body);
                        JSONObject response = new JSONObject(responseRaw);
                        // A missing or false ok counts as failure. The server's trimmed reason is
                        // used when it is non-blank, otherwise a fixed fallback.
                        if (!response.optBoolean("ok")) {
                            String responseReason = StringsKt.trim(response.optString("reason", "")).toString();
                            if (StringsKt.isBlank(responseReason)) responseReason = "feedback_not_ok";
                            callback.invoke(new FeedbackSubmitResult(false, null, responseReason));
                            break;
                        }
                        // A positive feedback_id is passed on boxed. Any other value, including
                        // the 0 default for a missing key, becomes null; for example {"ok":true}
                        // gives success with a null id.
                        callback.invoke(
                            new FeedbackSubmitResult(true, response.optLong("feedback_id", 0L) > 0L ? response.optLong("feedback_id", 0L) : null, "ok")
                        );
                    } catch (Exception e) {
                        // An exception without a message falls back to its simple class name, so
                        // the reason is never null.
                        String msg = e.getMessage();
                        callback.invoke(new FeedbackSubmitResult(false, null, msg != null ? msg : e.getClass().getSimpleName()));
                    }
                }
            // Covers mode 2 and any other unknown mode.
            default -> performRequest();
        }
    }

    /**
     * Follows the feedback branch step for step, but with report field names, fallbacks, endpoint
     * and DeveloperReportSubmitResult. A change to either flow should be carried into the other so
     * both keep the same check order.
     */
    private final void submitReport() {
        boolean sigOk = false;
        if (!StringsKt.isBlank(ApiClient.appSignature)) {
            try {
                sigOk = ApiClient.verifySignature();
            } catch (Exception ignored) { }
        }
        if (StringsKt.isBlank(ApiClient.deviceFingerprint)) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, "identity_missing_device_fp"));
            return;
        }
        if (StringsKt.isBlank(ApiClient.appSignature)) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, "identity_missing_app_signature"));
            return;
        }
        if (!sigOk) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, "identity_signature_verification_failed"));
            return;
        }
        Context appContext = ApiClient.appContext;
        if (appContext == null) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, "missing_context"));
            return;
        }
        if (!ApiClient.ensureEnrolled(appContext)) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, ApiClient.enrollmentState));
            return;
        }
        String reportBody = StringsKt.trim(text).toString();
        if (StringsKt.isBlank(reportBody)) {
            callback.invoke(new DeveloperReportSubmitResult(false, null, "empty_report_body"));
            return;
        }
        try {
            // The default title applies only when the trimmed title is blank; reason, URL and
            // version may go out empty.
            String reportTitle = StringsKt.trim(title).toString();
            if (StringsKt.isBlank(reportTitle)) {
                reportTitle = "Wayfarer developer report";
            }
            String reportReason = StringsKt.trim(reason).toString();
            String url = StringsKt.trim((String) currentUrl).toString();
            String appVersion = StringsKt.trim((String) extra).toString();
            String encAction = ApiClient.urlEncode("submit");
            String encDevice = ApiClient.urlEncode(ApiClient.deviceFingerprint);
            String encSig = ApiClient.urlEncode(ApiClient.appSignature);
            String encInstallId = ApiClient.urlEncode(ApiClient.installId);
            String encDeviceProfile = ApiClient.urlEncode(ApiClient.deviceProfile);
            String encTitle = ApiClient.urlEncode(reportTitle);
            String encReason = ApiClient.urlEncode(reportReason);
            String encUrl = ApiClient.urlEncode(url);
            String encBody = ApiClient.urlEncode(reportBody);
            String encVersion = ApiClient.urlEncode(appVersion);
            LinkedHashMap signedFields = MapsKt.linkedMapOf(new Pair[]{
                new Pair("action", "submit"),
                new Pair("install_id", ApiClient.installId),
                new Pair("device_profile", ApiClient.deviceProfile),
                new Pair("report_title", reportTitle),
                new Pair("report_reason", reportReason),
                new Pair("current_url", url),
                new Pair("report_body", reportBody),
                new Pair("app_version", appVersion)
            });
            String body = "action=" + encAction + "&device=" + encDevice + "&sig=" + encSig +
                    "&install_id=" + encInstallId + "&device_profile=" + encDeviceProfile +
                    "&report_title=" + encTitle + "&report_reason=" + encReason +
                    "&current_url=" + encUrl + "&report_body=" + encBody +
                    "&app_version=" + encVersion + ApiClient.signedQuery("developer_reports", signedFields);
            String responseRaw = ApiClient.postForm("https://www.wayfarer.example/backend/developer_reports.php", body);
            JSONObject response = new JSONObject(responseRaw);
            if (!response.optBoolean("ok")) {
                String responseReason = StringsKt.trim(response.optString("reason", "")).toString();
                if (StringsKt.isBlank(responseReason)) responseReason = "developer_report_not_ok";
                callback.invoke(new DeveloperReportSubmitResult(false, null, responseReason));
                return;
            }
            // report_id follows the same rule as feedback_id: only a positive id is passed on,
            // otherwise null.
            callback.invoke(
                new DeveloperReportSubmitResult(true, response.optLong("report_id", 0L) > 0L ? response.optLong("report_id", 0L) : null, "ok")
            );
        } catch (Exception e) {
            String msg = e.getMessage();
            callback.invoke(new DeveloperReportSubmitResult(false, null, msg != null ? msg : e.getClass().getSimpleName()));
        }
    }

    /**
     * Handles the bookmark actions. Unlike the other modes, identity readiness is decided entirely
     * by ApiClient.identityNotReadyReason; any non-null reason it returns is reported with an
     * empty bookmark list.
     */
    private final void performRequest() {
        // Field roles shift in this mode: title carries the bookmark URL and reason carries the
        // bookmark title.
        String url = this.title;
        String title = this.reason;
        try {
            Context appContext = (Context) this.currentUrl;
            String blocker = ApiClient.identityNotReadyReason(appContext);
            if (blocker != null) {
                callback.invoke(new ActionResult(false, CollectionsKt.emptyList(), blocker));
                return;
            }
            String action = StringsKt.trim(text).toString();
            Locale locale = Locale.ROOT;
            // Only known actions pass through; anything else falls back to a full sync.
            String normalizedAction = "sync";
            String lowerAction = action.toLowerCase(locale);
            // The case constants are string hash codes, and each is confirmed by equals, so a
            // string with a colliding hash does not match. A match sets the action to the trimmed
            // lowercase text: " Add " gives "add", while "rename" keeps the default "sync".
            switch (lowerAction.hashCode()) {
                case -1335458389:
                    if (lowerAction.equals("delete")) {
                        String trimmedAction = StringsKt.trim(text).toString();
                        normalizedAction = trimmedAction.toLowerCase(locale);
                    }
                    break;
                case -934610812:
                    if (lowerAction.equals("remove")) {
                        String trimmedAction = StringsKt.trim(text).toString();
                        normalizedAction = trimmedAction.toLowerCase(locale);
                    }
                    break;
                case 96417:
                    if (lowerAction.equals("add")) {
                        String trimmedAction = StringsKt.trim(text).toString();
                        normalizedAction = trimmedAction.toLowerCase(locale);
                    }
                    break;
                case 3322014:
                    if (lowerAction.equals("list")) {
                        String trimmedAction = StringsKt.trim(text).toString();
                        normalizedAction = trimmedAction.toLowerCase(locale);
                    }
                    break;
                case 97322682:
                    if (lowerAction.equals("fetch")) {
                        String trimmedAction = StringsKt.trim(text).toString();
                        normalizedAction = trimmedAction.toLowerCase(locale);
                    }
                    break;
            }
            // These raw values are what gets signed. The optional fields added to this map below
            // use the same conditions as those appended to the query, so the signed set matches
            // the sent set.
            LinkedHashMap params = MapsKt.linkedMapOf(new Pair[]{
                new Pair("action", normalizedAction),
                new Pair("install_id", ApiClient.installId),
                new Pair("device_profile", ApiClient.deviceProfile)
            });
            String bookmarksJson = "";
            if (Intrinsics.areEqual(normalizedAction, "sync")) {
                JSONArray bookmarksArray = new JSONArray();
                // Only sync uploads bookmarks, capped at the first 500 list entries; a list of 800
                // sends entries 0 to 499.
                for (BookmarkEntry bookmark : (List<BookmarkEntry>) CollectionsKt.take((List) this.extra, 500)) {
                    JSONObject entry = new JSONObject();
                    entry.put("url", bookmark.url);
                    entry.put("title", bookmark.title);
                    entry.put("created_ts", bookmark.createdTs);
                    entry.put("updated_ts", bookmark.updatedTs);
                    bookmarksArray.put(entry);
                }
                bookmarksJson = bookmarksArray.toString();
            }
            // An empty list still serializes to "[]", which is not blank, so a sync always sends
            // bookmarks_json.
            Intrinsics.checkNotNull(bookmarksJson);
            if (!StringsKt.isBlank(bookmarksJson)) {
                params.put("bookmarks_json", bookmarksJson);
            }
            // The URL goes out only for add, delete and remove, and the title only for add. For
            // list, fetch or sync, both are left out even when set.
            if (!StringsKt.isBlank(url)) {
                if (Intrinsics.areEqual(normalizedAction, "add") || Intrinsics.areEqual(normalizedAction, "delete") || Intrinsics.areEqual(normalizedAction, "remove")) {
                    params.put("url", url);
                }
            }
            if (!StringsKt.isBlank(title) && Intrinsics.areEqual(normalizedAction, "add")) {
                params.put("title", title);
            }
            StringBuilder query = new StringBuilder();
            query.append("action=").append(ApiClient.urlEncode(normalizedAction));
            query.append("&device=").append(ApiClient.urlEncode(ApiClient.deviceFingerprint));
            query.append("&sig=").append(ApiClient.urlEncode(ApiClient.appSignature));
            query.append("&install_id=").append(ApiClient.urlEncode(ApiClient.installId));
            query.append("&device_profile=").append(ApiClient.urlEncode(ApiClient.deviceProfile));
            if (!StringsKt.isBlank(bookmarksJson)) {
                query.append("&bookmarks_json=").append(ApiClient.urlEncode(bookmarksJson));
            }
            if (!StringsKt.isBlank(url)) {
                if (Intrinsics.areEqual(normalizedAction, "add") || Intrinsics.areEqual(normalizedAction, "delete") || Intrinsics.areEqual(normalizedAction, "remove")) {
                    query.append("&url=").append(ApiClient.urlEncode(url));
                }
            }
            if (!StringsKt.isBlank(title) && Intrinsics.areEqual(normalizedAction, "add")) {
                query.append("&title=").append(ApiClient.urlEncode(title));
            }
            // Signed over params, which by now holds exactly the optional fields appended to the
            // query above.
            query.append(ApiClient.signedQuery("bookmarks", params));
            String requestBody = query.toString();
            JSONObject response = new JSONObject(ApiClient.postForm("https://www.wayfarer.example/backend/bookmarks.php", requestBody));
            boolean ok = response.optBoolean("ok");
            // Bookmarks are parsed even when ok is false, and a missing array yields an empty
            // list.
            JSONArray bookmarksArray = response.optJSONArray("bookmarks");
            if (bookmarksArray == null) {
                bookmarksArray = new JSONArray();
            }
            List parsedBookmarks = ApiClient.parseBookmarks(bookmarksArray);
            // Without a reason field the result carries "ok", even when ok itself is false.
            String responseReason = response.optString("reason", "ok");
            callback.invoke(new ActionResult(ok, parsedBookmarks, responseReason));
        } catch (Exception exception) {
            // Any failure, including a bad context cast or an unparsable reply, becomes a failed
            // result with an empty list. Its reason comes from ApiClient.errorReason, with
            // bookmarks_request_failed passed as the default.
            String message = ApiClient.errorReason(exception, "bookmarks_request_failed");
            callback.invoke(new ActionResult(false, CollectionsKt.emptyList(), message));
        }
    }
}
