package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.treasure.browser.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * One task type runs four jobs, picked by kind. The download branch casts listener to MainActivity
 * and target to ImageView, so only the first constructor sets a task up for that branch. The other
 * kinds cast target to Context.
 */
public final class BackendTask extends m3.h_2 implements l3.a_2 {
    // 0 = graffiti ack, 1 = graffiti delete, 2 = username reservation, anything else = image download
    public final int kind;
    public final Object listener;
    public final String input;
    public final Object target;

    public BackendTask(String input, MainActivity activity, ImageView imageView) {
        super(0);
        this.kind = 3;
        this.listener = activity;
        this.input = input;
        this.target = imageView;
    }

    public BackendTask(l3.l_2 callback, String input, Context context, int kind) {
        super(0);
        this.kind = kind;
        this.listener = callback;
        this.input = input;
        this.target = context;
    }

    private final void runAck() {
        try {
            // Identity is checked before the input, so a missing identity reports
            // identity_not_ready with a null id even when the id is also empty.
            if (s3.m_2.A(HuntClient.deviceFingerprint) || s3.m_2.A(HuntClient.appSignature) || !HuntClient.verifySignature()) {
                ((l3.l_2) listener).h(new GraffitiAckResult(null, "identity_not_ready", false));
                return;
            }

            final String safeGraffitiId = s3.m_2.Q(input).toString();

            if (s3.m_2.A(safeGraffitiId)) {
                ((l3.l_2) listener).h(new GraffitiAckResult(null, "invalid_graffiti_id", false));
                return;
            }

            // Enrollment is attempted only after the id passes the check. On failure the reason is
            // enrollmentState as it stands after the call.
            if (!HuntClient.ensureEnrolled((Context) target)) {
                ((l3.l_2) listener).h(new GraffitiAckResult(safeGraffitiId, HuntClient.enrollmentState, false));
                return;
            }

            final String safeUsername = s3.m_2.Q(HuntClient.getUsername()).toString();

            // The signed pairs repeat the plain fields except device and sig. A plain field
            // changed without its matching pair sends two different values for one name.
            final String payload = "action=" + HuntClient.urlEncode("graffiti_ack")
                    + "&graffiti_id=" + HuntClient.urlEncode(safeGraffitiId)
                    + "&device=" + HuntClient.urlEncode(HuntClient.deviceFingerprint)
                    + "&sig=" + HuntClient.urlEncode(HuntClient.appSignature)
                    + "&install_id=" + HuntClient.urlEncode(HuntClient.installId)
                    + "&device_profile=" + HuntClient.urlEncode(HuntClient.deviceProfile)
                    + "&username=" + HuntClient.urlEncode(safeUsername)
                    + HuntClient.signedQuery(
                            "connections",
                            b3.i_2.p0(new a3.b_2[] {
                                    new a3.b_2("action", "graffiti_ack"),
                                    new a3.b_2("graffiti_id", safeGraffitiId),
                                    new a3.b_2("install_id", HuntClient.installId),
                                    new a3.b_2("device_profile", HuntClient.deviceProfile),
                                    new a3.b_2("username", safeUsername)
                            })
                    );

            // Network errors and replies that are not JSON both end in the catch below, as a
            // failure with a prefixed reason.
            final JSONObject json = new JSONObject(HuntClient.postForm("https://www.huntapp.example/backend/connections.php", payload));

            if (json.optBoolean("ok")) {
                // If the reply has no graffiti_id, or its id fails the same check as the input,
                // the id that was sent is reported instead.
                final String serverGraffitiId = s3.m_2.Q(json.optString("graffiti_id", safeGraffitiId)).toString();
                final String safeServerGraffitiId = s3.m_2.A(serverGraffitiId) ? safeGraffitiId : serverGraffitiId;

                ((l3.l_2) listener).h(
                        new GraffitiAckResult(
                                safeServerGraffitiId,
                                json.optString("reason", "graffiti_ack_saved"),
                                true
                        )
                );
                return;
            }

            final String serverGraffitiId = s3.m_2.Q(json.optString("graffiti_id", safeGraffitiId)).toString();
            final String safeServerGraffitiId = s3.m_2.A(serverGraffitiId) ? safeGraffitiId : serverGraffitiId;

            ((l3.l_2) listener).h(
                    new GraffitiAckResult(
                            safeServerGraffitiId,
                            json.optString("reason", "graffiti_ack_failed"),
                            false
                    )
            );
        } catch (Exception exception) {
            // The id is rebuilt from input because the try block's locals are out of scope here.
            // It is null if input fails the check.
            final String fallbackGraffitiId = s3.m_2.Q(input).toString();
            final String safeGraffitiId = s3.m_2.A(fallbackGraffitiId) ? null : fallbackGraffitiId;
            // A null message falls back to the class name, giving for example
            // "graffiti_ack_failed:JSONException".
            final String failureReason = exception.getMessage();

            ((l3.l_2) listener).h(
                    new GraffitiAckResult(
                            safeGraffitiId,
                            "graffiti_ack_failed:" + (failureReason == null ? exception.getClass().getSimpleName() : failureReason),
                            false
                    )
            );
        }
    }

    @Override
    public final Object a() {
        // dispatch blocks on network I/O, so a() must not run on the Android main thread, which
        // rejects network calls.
        dispatch();
        return a3.h_2.a;
    }

    public final void dispatch() {
        switch (kind) {
            case 0 -> runAck();
            case 1 -> {
                try {
                    if (s3.m_2.A(HuntClient.deviceFingerprint) || s3.m_2.A(HuntClient.appSignature) || !HuntClient.verifySignature()) {
                        ((l3.l_2) listener).h(new GraffitiDeleteResult(null, "identity_not_ready", false));
                        return;
                    }

                    String safeId = s3.m_2.Q(input).toString();
                    if (s3.m_2.A(safeId)) {
                        ((l3.l_2) listener).h(new GraffitiDeleteResult(null, "invalid_graffiti_id", false));
                        return;
                    }

                    if (!HuntClient.ensureEnrolled((Context) target)) {
                        ((l3.l_2) listener).h(new GraffitiDeleteResult(safeId, HuntClient.enrollmentState, false));
                        return;
                    }

                    String username = s3.m_2.Q(HuntClient.getUsername()).toString();

                    String payload = "action=" + HuntClient.urlEncode("graffiti_delete")
                            + "&graffiti_id=" + HuntClient.urlEncode(safeId)
                            + "&device=" + HuntClient.urlEncode(HuntClient.deviceFingerprint)
                            + "&sig=" + HuntClient.urlEncode(HuntClient.appSignature)
                            + "&install_id=" + HuntClient.urlEncode(HuntClient.installId)
                            + "&device_profile=" + HuntClient.urlEncode(HuntClient.deviceProfile)
                            + "&username=" + HuntClient.urlEncode(username)
                            + HuntClient.signedQuery(
                                    "connections",
                                    b3.i_2.p0(new a3.b_2[] {
                                            new a3.b_2("action", "graffiti_delete"),
                                            new a3.b_2("graffiti_id", safeId),
                                            new a3.b_2("install_id", HuntClient.installId),
                                            new a3.b_2("device_profile", HuntClient.deviceProfile),
                                            new a3.b_2("username", username)
                                    })
                            );

                    JSONObject json = new JSONObject(HuntClient.postForm("https://www.huntapp.example/backend/connections.php", payload));

                    if (json.optBoolean("ok")) {
                        // Unlike the ack, a missing graffiti_id defaults to "" and so reports
                        // null, not the id that was sent.
                        String graffitiId = s3.m_2.Q(json.optString("graffiti_id", "")).toString();
                        if (s3.m_2.A(graffitiId)) {
                            graffitiId = null;
                        }

                        ((l3.l_2) listener).h(
                                new GraffitiDeleteResult(
                                        graffitiId,
                                        json.optString("reason", "graffiti_deleted"),
                                        true
                                )
                        );
                        return;
                    }

                    String graffitiId = s3.m_2.Q(json.optString("graffiti_id", "")).toString();
                    if (s3.m_2.A(graffitiId)) {
                        graffitiId = null;
                    }

                    ((l3.l_2) listener).h(
                            new GraffitiDeleteResult(
                                    graffitiId,
                                    json.optString("reason", "graffiti_delete_failed"),
                                    false
                            )
                    );
                } catch (Exception exception) {
                    // A failed delete always reports a null id, even when input was valid.
                    String message = exception.getMessage();
                    if (message == null) {
                        message = exception.getClass().getSimpleName();
                    }

                    ((l3.l_2) listener).h(
                            new GraffitiDeleteResult(
                                    null,
                                    "graffiti_delete_failed:" + message,
                                    false
                            )
                    );
                }
            }
            case 2 -> {
                try {
                    if (s3.m_2.A(HuntClient.deviceFingerprint) || s3.m_2.A(HuntClient.appSignature) || !HuntClient.verifySignature()) {
                        ((l3.l_2) listener).h(new UsernameSubmitResult(false, null, "identity_not_ready", false));
                        return;
                    }

                    String username = s3.m_2.Q(input).toString();
                    // An empty username is rejected before enrollment, so no enrollment request is
                    // made for it.
                    if (s3.m_2.A(username)) {
                        ((l3.l_2) listener).h(new UsernameSubmitResult(false, null, "empty_username", false));
                        return;
                    }

                    if (!HuntClient.ensureEnrolled((Context) target)) {
                        ((l3.l_2) listener).h(new UsernameSubmitResult(false, null, HuntClient.enrollmentState, false));
                        return;
                    }

                    String payload = "action=" + HuntClient.urlEncode("reserve")
                            + "&username=" + HuntClient.urlEncode(username)
                            + "&device=" + HuntClient.urlEncode(HuntClient.deviceFingerprint)
                            + "&sig=" + HuntClient.urlEncode(HuntClient.appSignature)
                            + "&install_id=" + HuntClient.urlEncode(HuntClient.installId)
                            + "&device_profile=" + HuntClient.urlEncode(HuntClient.deviceProfile)
                            + HuntClient.signedQuery(
                                    "username",
                                    b3.i_2.p0(new a3.b_2[] {
                                            new a3.b_2("action", "reserve"),
                                            new a3.b_2("username", username),
                                            new a3.b_2("install_id", HuntClient.installId),
                                            new a3.b_2("device_profile", HuntClient.deviceProfile)
                                    })
                            );

                    JSONObject json = new JSONObject(HuntClient.postForm("https://www.huntapp.example/backend/username.php", payload));

                    if (json.optBoolean("ok")) {
                        // The server's spelling of the name wins unless it fails the check. In
                        // that case the submitted name is kept.
                        String savedUsername = s3.m_2.Q(json.optString("username", username)).toString();
                        if (!s3.m_2.A(savedUsername)) {
                            username = savedUsername;
                        }

                        // The name is stored locally only after ok, and before the listener hears
                        // of success.
                        HuntClient.saveUsername((Context) target, username);

                        ((l3.l_2) listener).h(
                                new UsernameSubmitResult(true, username, json.optString("reason", "username_saved"), false)
                        );
                    } else {
                        ((l3.l_2) listener).h(
                                new UsernameSubmitResult(false, null, json.optString("reason", "username_not_saved"), false)
                        );
                    }
                } catch (HttpFailureException failure) {
                    // The error body may still carry the server's username, reason and pairing flag
                    JSONObject json = null;
                    // An HTTP failure is handled ahead of the general Exception handler, so it
                    // keeps the details parsed from the error body.
                    if (failure.body != null) {
                        try {
                            // A body that is not JSON leaves json null, and every field below then
                            // takes its fallback.
                            json = new JSONObject(failure.body);
                        } catch (Exception ignored) {
                        }
                    }

                    String existingUsername = null;
                    if (json != null) {
                        existingUsername = json.optString("username", "");
                        existingUsername = s3.m_2.Q(existingUsername).toString();
                        if (s3.m_2.A(existingUsername)) {
                            existingUsername = null;
                        }
                    }

                    // The reason comes first from the body, then from failure.reason, then from
                    // "username_request_failed". None of these gets the ":message" suffix used
                    // below.
                    String reason = json == null ? null : json.optString("reason", "");
                    if (reason != null) {
                        reason = s3.m_2.Q(reason).toString();
                        if (s3.m_2.A(reason)) {
                            reason = null;
                        }
                    }
                    if (reason == null) {
                        reason = s3.m_2.A(failure.reason) ? "username_request_failed" : failure.reason;
                    }

                    // The pairing flag can be true only when the error body says so. All other
                    // failures report false.
                    boolean pairingRequired = json != null && json.optBoolean("pairing_required", false);

                    ((l3.l_2) listener).h(
                            new UsernameSubmitResult(false, existingUsername, reason, pairingRequired)
                    );
                } catch (Exception exception) {
                    String message = exception.getMessage();
                    if (message == null) {
                        message = exception.getClass().getSimpleName();
                    }

                    ((l3.l_2) listener).h(
                            new UsernameSubmitResult(
                                    false,
                                    null,
                                    "username_request_failed:" + message,
                                    false
                            )
                    );
                }
            }
            default -> {
                // input goes straight into URL. A malformed value throws inside the try and ends
                // as no image.
                String url = input;

                Bitmap bitmap = null;
                try {
                    URL urlObject = new URL(url);
                    URLConnection connection = urlObject.openConnection();
                    // Connect and read each get 8000 ms. The read timeout applies per blocking
                    // read, not to the whole download.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        httpConnection.setInstanceFollowRedirects(true);
                        // The headers are set only on HTTP(S) connections. Other schemes open
                        // without them.
                        connection.setRequestProperty("User-Agent", "HuntApp/5.10");
                        connection.setRequestProperty("Accept", "image/*,*/*;q=0.8");
                    }
                    Bitmap decoded;
                    try (InputStream inputStream = connection.getInputStream()) {
                        decoded = BitmapFactory.decodeStream(inputStream);
                    }
                    // Only a stream that also closed cleanly yields an image
                    bitmap = decoded;
                } catch (Exception ignored) {
                }

                // Any failure, including a stream that does not decode (decodeStream returns
                // null), leaves the ImageView untouched and sends nothing to the activity.
                if (bitmap != null) {
                    MainActivity activity = (MainActivity) listener;
                    final ImageView imageView = (ImageView) target;
                    // The bitmap is decoded on this worker thread. The ImageView is only touched
                    // on the UI thread.
                    activity.runOnUiThread(new androidx.emoji2.text.n_2(imageView, url, bitmap, 5));
                }
            }
        }
    }
}
