package app.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerRequestTask extends m3.h_2 implements l3.a_2 {
    public final int mode;
    public final l3.l_2 callback;
    public final String text;
    public final String title;
    public final String reason;
    public final Object currentUrl;
    public final Object extra;

    public ServerRequestTask(PairingListener callback, String text, String title, String reason, String currentUrl, String extra, int mode) {
        super(0);
        this.mode = mode;
        this.callback = callback;
        this.text = text;
        this.title = title;
        this.reason = reason;
        this.currentUrl = currentUrl;
        this.extra = extra;
    }

    public ServerRequestTask(Context context, String text, String title, String reason, List list, l3.l_2 callback) {
        super(0);
        this.mode = 2;
        this.currentUrl = context;
        this.callback = callback;
        this.text = text;
        this.title = title;
        this.reason = reason;
        this.extra = list;
    }

    @Override
    public final Object a() {
        perform();
        return a3.h_2.a;
    }

    public final void perform() {
        switch (mode) {
            case 0 -> submitReport();
            case 1 -> {
                    boolean sigOk = false;
                    if (!s3.m_2.A(HuntClient.appSignature)) {
                        try {
                            String deviceFp = HuntClient.deviceFingerprint;
                            sigOk = HuntClient.verifySignature();
                        } catch (Exception ignored) { }
                    }
                    if (s3.m_2.A(HuntClient.deviceFingerprint)) {
                        callback.h(new FeedbackSubmitResult(false, null, "identity_missing_device_fp"));
                        break;
                    }
                    if (s3.m_2.A(HuntClient.appSignature)) {
                        callback.h(new FeedbackSubmitResult(false, null, "identity_missing_app_signature"));
                        break;
                    }
                    if (!sigOk) {
                        callback.h(new FeedbackSubmitResult(false, null, "identity_signature_verification_failed"));
                        break;
                    }
                    Context appContext = HuntClient.appContext;
                    if (appContext == null) {
                        callback.h(new FeedbackSubmitResult(false, null, "missing_context"));
                        break;
                    }
                    String deviceFp = HuntClient.deviceFingerprint;
                    if (!HuntClient.ensureEnrolled(appContext)) {
                        callback.h(new FeedbackSubmitResult(false, null, HuntClient.enrollmentState));
                        break;
                    }
                    String feedbackBody = s3.m_2.Q(text).toString();
                    if (s3.m_2.A(feedbackBody)) {
                        callback.h(new FeedbackSubmitResult(false, null, "empty_feedback_body"));
                        break;
                    }
                    try {
                        String category = s3.m_2.Q(title).toString();
                        if (s3.m_2.A(category)) {
                            category = "General feedback";
                        }
                        String replyContact = s3.m_2.Q(reason).toString();
                        String url = s3.m_2.Q((String) currentUrl).toString();
                        String appVersion = s3.m_2.Q((String) extra).toString();
                        String encAction = HuntClient.urlEncode("submit");
                        String encDevice = HuntClient.urlEncode(HuntClient.deviceFingerprint);
                        String encSig = HuntClient.urlEncode(HuntClient.appSignature);
                        String encInstallId = HuntClient.urlEncode(HuntClient.installId);
                        String encDeviceProfile = HuntClient.urlEncode(HuntClient.deviceProfile);
                        String encCategory = HuntClient.urlEncode(category);
                        String encReply = HuntClient.urlEncode(replyContact);
                        String encUrl = HuntClient.urlEncode(url);
                        String encBody = HuntClient.urlEncode(feedbackBody);
                        String encVersion = HuntClient.urlEncode(appVersion);
                        LinkedHashMap signedFields = b3.i_2.p0(new a3.b_2[]{
                            new a3.b_2("action", "submit"),
                            new a3.b_2("install_id", HuntClient.installId),
                            new a3.b_2("device_profile", HuntClient.deviceProfile),
                            new a3.b_2("category", category),
                            new a3.b_2("reply_contact", replyContact),
                            new a3.b_2("current_url", url),
                            new a3.b_2("feedback_body", feedbackBody),
                            new a3.b_2("app_version", appVersion)
                        });
                        String body = "action=" + encAction + "&device=" + encDevice + "&sig=" + encSig +
                                "&install_id=" + encInstallId + "&device_profile=" + encDeviceProfile +
                                "&category=" + encCategory + "&reply_contact=" + encReply +
                                "&current_url=" + encUrl + "&feedback_body=" + encBody +
                                "&app_version=" + encVersion + HuntClient.signedQuery("feedback", signedFields);
                        j1.a_2.j(body, "StringBuilder().apply(builderAction).toString()");
                        String responseRaw = HuntClient.postForm("https://www.wayfarer.example/backend/feedback.php", body);
                        JSONObject response = new JSONObject(responseRaw);
                        if (!response.optBoolean("ok")) {
                            String reasonStr = s3.m_2.Q(response.optString("reason", "")).toString();
                            if (s3.m_2.A(reasonStr)) reasonStr = "feedback_not_ok";
                            callback.h(new FeedbackSubmitResult(false, null, reasonStr));
                            break;
                        }
                        callback.h(
                            new FeedbackSubmitResult(true, response.optLong("feedback_id", 0L) > 0L ? response.optLong("feedback_id", 0L) : null, "ok")
                        );
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        callback.h(new FeedbackSubmitResult(false, null, msg != null ? msg : e.getClass().getSimpleName()));
                    }
                }
            default -> performRequest();
        }
    }

    private final void submitReport() {
        boolean sigOk = false;
        if (!s3.m_2.A(HuntClient.appSignature)) {
            try {
                String deviceFp = HuntClient.deviceFingerprint;
                sigOk = HuntClient.verifySignature();
            } catch (Exception ignored) { }
        }
        if (s3.m_2.A(HuntClient.deviceFingerprint)) {
            callback.h(new DeveloperReportSubmitResult(false, null, "identity_missing_device_fp"));
            return;
        }
        if (s3.m_2.A(HuntClient.appSignature)) {
            callback.h(new DeveloperReportSubmitResult(false, null, "identity_missing_app_signature"));
            return;
        }
        if (!sigOk) {
            callback.h(new DeveloperReportSubmitResult(false, null, "identity_signature_verification_failed"));
            return;
        }
        Context appContext = HuntClient.appContext;
        if (appContext == null) {
            callback.h(new DeveloperReportSubmitResult(false, null, "missing_context"));
            return;
        }
        String deviceFp = HuntClient.deviceFingerprint;
        if (!HuntClient.ensureEnrolled(appContext)) {
            callback.h(new DeveloperReportSubmitResult(false, null, HuntClient.enrollmentState));
            return;
        }
        String bodyText = s3.m_2.Q(text).toString();
        if (s3.m_2.A(bodyText)) {
            callback.h(new DeveloperReportSubmitResult(false, null, "empty_report_body"));
            return;
        }
        try {
            String titleStr = s3.m_2.Q(title).toString();
            if (s3.m_2.A(titleStr)) {
                titleStr = "Wayfarer developer report";
            }
            String reasonStr = s3.m_2.Q(reason).toString();
            String url = s3.m_2.Q((String) currentUrl).toString();
            String appVersion = s3.m_2.Q((String) extra).toString();
            String encAction = HuntClient.urlEncode("submit");
            String encDevice = HuntClient.urlEncode(HuntClient.deviceFingerprint);
            String encSig = HuntClient.urlEncode(HuntClient.appSignature);
            String encInstallId = HuntClient.urlEncode(HuntClient.installId);
            String encDeviceProfile = HuntClient.urlEncode(HuntClient.deviceProfile);
            String encTitle = HuntClient.urlEncode(titleStr);
            String encReason = HuntClient.urlEncode(reasonStr);
            String encUrl = HuntClient.urlEncode(url);
            String encBody = HuntClient.urlEncode(bodyText);
            String encVersion = HuntClient.urlEncode(appVersion);
            LinkedHashMap signedFields = b3.i_2.p0(new a3.b_2[]{
                new a3.b_2("action", "submit"),
                new a3.b_2("install_id", HuntClient.installId),
                new a3.b_2("device_profile", HuntClient.deviceProfile),
                new a3.b_2("report_title", titleStr),
                new a3.b_2("report_reason", reasonStr),
                new a3.b_2("current_url", url),
                new a3.b_2("report_body", bodyText),
                new a3.b_2("app_version", appVersion)
            });
            String body = "action=" + encAction + "&device=" + encDevice + "&sig=" + encSig +
                    "&install_id=" + encInstallId + "&device_profile=" + encDeviceProfile +
                    "&report_title=" + encTitle + "&report_reason=" + encReason +
                    "&current_url=" + encUrl + "&report_body=" + encBody +
                    "&app_version=" + encVersion + HuntClient.signedQuery("developer_reports", signedFields);
            j1.a_2.j(body, "StringBuilder().apply(builderAction).toString()");
            String responseRaw = HuntClient.postForm("https://www.wayfarer.example/backend/developer_reports.php", body);
            JSONObject response = new JSONObject(responseRaw);
            if (!response.optBoolean("ok")) {
                String reasonStr2 = s3.m_2.Q(response.optString("reason", "")).toString();
                if (s3.m_2.A(reasonStr2)) reasonStr2 = "developer_report_not_ok";
                callback.h(new DeveloperReportSubmitResult(false, null, reasonStr2));
                return;
            }
            callback.h(
                new DeveloperReportSubmitResult(true, response.optLong("report_id", 0L) > 0L ? response.optLong("report_id", 0L) : null, "ok")
            );
        } catch (Exception e) {
            String msg = e.getMessage();
            callback.h(new DeveloperReportSubmitResult(false, null, msg != null ? msg : e.getClass().getSimpleName()));
        }
    }

    private final void performRequest() {
        String deviceFingerprint = HuntClient.deviceFingerprint;
        l3.l_2 callback = this.callback;
        String url = this.title;
        String title = this.reason;
        try {
            Context appContext = (Context) this.currentUrl;
            String blocker = HuntClient.enrollmentBlocker(appContext);
            if (blocker != null) {
                callback.h(new ActionResult(false, b3.o_2.c, blocker));
                return;
            }
            String action = s3.m_2.Q(text).toString();
            Locale locale = Locale.ROOT;
            // Only known actions pass through; anything else falls back to a full sync.
            String normalizedAction2 = "sync";
            String lowerAction = action.toLowerCase(locale);
            j1.a_2.j(lowerAction, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            switch (lowerAction.hashCode()) {
                case -1335458389:
                    if (lowerAction.equals("delete")) {
                        String rawAction = s3.m_2.Q(text).toString();
                        normalizedAction2 = rawAction.toLowerCase(locale);
                        j1.a_2.j(normalizedAction2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    }
                    break;
                case -934610812:
                    if (lowerAction.equals("remove")) {
                        String rawAction = s3.m_2.Q(text).toString();
                        normalizedAction2 = rawAction.toLowerCase(locale);
                        j1.a_2.j(normalizedAction2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    }
                    break;
                case 96417:
                    if (lowerAction.equals("add")) {
                        String rawAction = s3.m_2.Q(text).toString();
                        normalizedAction2 = rawAction.toLowerCase(locale);
                        j1.a_2.j(normalizedAction2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    }
                    break;
                case 3322014:
                    if (lowerAction.equals("list")) {
                        String rawAction = s3.m_2.Q(text).toString();
                        normalizedAction2 = rawAction.toLowerCase(locale);
                        j1.a_2.j(normalizedAction2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    }
                    break;
                case 97322682:
                    if (lowerAction.equals("fetch")) {
                        String rawAction = s3.m_2.Q(text).toString();
                        normalizedAction2 = rawAction.toLowerCase(locale);
                        j1.a_2.j(normalizedAction2, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    }
                    break;
            }
            LinkedHashMap params = b3.i_2.p0(new a3.b_2[]{
                new a3.b_2("action", normalizedAction2),
                new a3.b_2("install_id", HuntClient.installId),
                new a3.b_2("device_profile", HuntClient.deviceProfile)
            });
            String bookmarksJson = "";
            if (j1.a_2.c(normalizedAction2, "sync")) {
                JSONArray bookmarksArray = new JSONArray();
                for (BookmarkEntry bookmark : (List<BookmarkEntry>) b3.m_2.W((List) this.extra, 500)) {
                    JSONObject entry = new JSONObject();
                    entry.put("url", bookmark.url);
                    entry.put("title", bookmark.title);
                    entry.put("created_ts", bookmark.createdTs);
                    entry.put("updated_ts", bookmark.updatedTs);
                    bookmarksArray.put(entry);
                }
                bookmarksJson = bookmarksArray.toString();
            }
            j1.a_2.h(bookmarksJson);
            if (!s3.m_2.A(bookmarksJson)) {
                params.put("bookmarks_json", bookmarksJson);
            }
            if (!s3.m_2.A(url)) {
                if (j1.a_2.c(normalizedAction2, "add") || j1.a_2.c(normalizedAction2, "delete") || j1.a_2.c(normalizedAction2, "remove")) {
                    params.put("url", url);
                }
            }
            if (!s3.m_2.A(title) && j1.a_2.c(normalizedAction2, "add")) {
                params.put("title", title);
            }
            StringBuilder query = new StringBuilder();
            query.append("action=").append(HuntClient.urlEncode(normalizedAction2));
            query.append("&device=").append(HuntClient.urlEncode(HuntClient.deviceFingerprint));
            query.append("&sig=").append(HuntClient.urlEncode(HuntClient.appSignature));
            query.append("&install_id=").append(HuntClient.urlEncode(HuntClient.installId));
            query.append("&device_profile=").append(HuntClient.urlEncode(HuntClient.deviceProfile));
            if (!s3.m_2.A(bookmarksJson)) {
                query.append("&bookmarks_json=").append(HuntClient.urlEncode(bookmarksJson));
            }
            if (!s3.m_2.A(url)) {
                if (j1.a_2.c(normalizedAction2, "add") || j1.a_2.c(normalizedAction2, "delete") || j1.a_2.c(normalizedAction2, "remove")) {
                    query.append("&url=").append(HuntClient.urlEncode(url));
                }
            }
            if (!s3.m_2.A(title) && j1.a_2.c(normalizedAction2, "add")) {
                query.append("&title=").append(HuntClient.urlEncode(title));
            }
            query.append(HuntClient.signedQuery("bookmarks", params));
            String requestBody = query.toString();
            j1.a_2.j(requestBody, "StringBuilder().apply(builderAction).toString()");
            JSONObject response = new JSONObject(HuntClient.postForm("https://www.wayfarer.example/backend/bookmarks.php", requestBody));
            boolean ok = response.optBoolean("ok");
            JSONArray bookmarksArray = response.optJSONArray("bookmarks");
            if (bookmarksArray == null) {
                bookmarksArray = new JSONArray();
            }
            List parsed = HuntClient.parseRecentLinks(bookmarksArray);
            String reason = response.optString("reason", "ok");
            j1.a_2.j(reason, "optString(...)");
            callback.h(new ActionResult(ok, parsed, reason));
        } catch (Exception exception) {
            String message = HuntClient.errorMessage(exception, "bookmarks_request_failed");
            callback.h(new ActionResult(false, b3.o_2.c, message));
        }
    }
}
