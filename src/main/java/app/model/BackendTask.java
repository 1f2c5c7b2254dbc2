/*
 * Runs one backend job per instance, chosen by kind: acknowledging or deleting a graffiti entry,
 * reserving a username, or downloading an image into a view. The instance is a zero-argument
 * Kotlin function whose invoke delegates to dispatch, so callers can hand it to any runner of
 * Function0. The three form jobs follow the same order: check the identity values held in
 * ApiClient, trim and validate input, make sure the device is enrolled using the Context in
 * target, post a URL-encoded form with a signed query, then pass a result object to the Function1
 * in listener. Their failures, including exceptions, become results with a reason string instead
 * of being thrown. The image job never calls listener as a function; it decodes the download and
 * posts it to the activity's UI thread.
 */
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

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;


/**
 * Extends Lambda with arity 0 to match Function0, so the super(0) calls in both constructors
 * declare that invoke takes no arguments.
 */
public final class BackendTask extends Lambda implements Function0 {
    // 0 = graffiti ack, 1 = graffiti delete, 2 = username reservation, anything else = image download
    public final int kind;
    /**
     * Holds a Function1 that receives the result for kinds 0 to 2, and the MainActivity used to
     * reach the UI thread for the image job; dispatch casts it according to kind.
     */
    public final Object listener;
    /**
     * Holds the graffiti id for kinds 0 and 1, the requested username for kind 2, and the image
     * URL for the download job.
     */
    public final String input;
    /**
     * Holds the Context passed to enrollment and username saving for kinds 0 to 2, and the
     * ImageView that receives the bitmap for the image job.
     */
    public final Object target;

    /**
     * Fixes kind at 3 so dispatch falls through to the image download branch.
     */
    public BackendTask(String input, MainActivity activity, ImageView imageView) {
        super(0);
        this.kind = 3;
        this.listener = activity;
        this.input = input;
        this.target = imageView;
    }

    /**
     * The caller picks kind, so the callback must accept the result type of that job:
     * GraffitiAckResult, GraffitiDeleteResult or UsernameSubmitResult.
     */
    public BackendTask(Function1 callback, String input, Context context, int kind) {
        super(0);
        this.kind = kind;
        this.listener = callback;
        this.input = input;
        this.target = context;
    }

    /**
     * Runs the graffiti acknowledgement as a sequence of guards followed by one form post,
     * reporting every outcome as a GraffitiAckResult.
     */
    private final void runAck() {
        try {
            // The checks short-circuit, so verifySignature runs only when both fingerprint and
            // signature are non-blank; the id is reported as null because input has not been
            // validated yet.
            if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature) || !ApiClient.verifySignature()) {
                ((Function1) listener).invoke(new GraffitiAckResult(null, "identity_not_ready", false));
                return;
            }

            // Trimming turns " abc " into "abc", and a whitespace-only id becomes blank and is
            // rejected as invalid below.
            final String safeGraffitiId = StringsKt.trim(input).toString();

            if (StringsKt.isBlank(safeGraffitiId)) {
                ((Function1) listener).invoke(new GraffitiAckResult(null, "invalid_graffiti_id", false));
                return;
            }

            // When enrollment fails, ApiClient.enrollmentState is passed on as the reason, so the
            // listener sees why enrollment stopped.
            if (!ApiClient.ensureEnrolled((Context) target)) {
                ((Function1) listener).invoke(new GraffitiAckResult(safeGraffitiId, ApiClient.enrollmentState, false));
                return;
            }

            // The username is sent trimmed in both the plain fields and the signed map, so both
            // carry the same value.
            final String safeUsername = StringsKt.trim(ApiClient.getUsername()).toString();

            // device and sig go only in the plain fields, while the signed map repeats the other
            // fields under the "connections" scope; linkedMapOf keeps the pairs in the order
            // listed.
            final String payload = "action=" + ApiClient.urlEncode("graffiti_ack")
                    + "&graffiti_id=" + ApiClient.urlEncode(safeGraffitiId)
                    + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                    + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                    + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                    + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                    + "&username=" + ApiClient.urlEncode(safeUsername)
                    + ApiClient.signedQuery(
                            "connections",
                            MapsKt.linkedMapOf(new Pair[] {
                                    new Pair("action", "graffiti_ack"),
                                    new Pair("graffiti_id", safeGraffitiId),
                                    new Pair("install_id", ApiClient.installId),
                                    new Pair("device_profile", ApiClient.deviceProfile),
                                    new Pair("username", safeUsername)
                            })
                    );

            // A body that is not valid JSON throws here and ends in the catch block with a
            // "graffiti_ack_failed:" reason.
            final JSONObject json = new JSONObject(ApiClient.postForm("https://www.huntapp.example/backend/connections.php", payload));

            // optBoolean gives false when "ok" is missing or not boolean-like, so such replies
            // take the failure branch.
            if (json.optBoolean("ok")) {
                // The server's id wins when present; a missing or blank one (for example "  "
                // trimmed to "") falls back to the locally trimmed id.
                final String serverGraffitiId = StringsKt.trim(json.optString("graffiti_id", safeGraffitiId)).toString();
                final String safeServerGraffitiId = StringsKt.isBlank(serverGraffitiId) ? safeGraffitiId : serverGraffitiId;

                ((Function1) listener).invoke(
                        new GraffitiAckResult(
                                safeServerGraffitiId,
                                json.optString("reason", "graffiti_ack_saved"),
                                true
                        )
                );
                return;
            }

            // The failure branch applies the same id fallback as success and differs only in the
            // default reason and the false flag.
            final String serverGraffitiId = StringsKt.trim(json.optString("graffiti_id", safeGraffitiId)).toString();
            final String safeServerGraffitiId = StringsKt.isBlank(serverGraffitiId) ? safeGraffitiId : serverGraffitiId;

            ((Function1) listener).invoke(
                    new GraffitiAckResult(
                            safeServerGraffitiId,
                            json.optString("reason", "graffiti_ack_failed"),
                            false
                    )
            );
        } catch (Exception exception) {
            // The id is recomputed from input because the locals of the try block are out of scope
            // here; a blank id is reported as null.
            final String fallbackGraffitiId = StringsKt.trim(input).toString();
            final String safeGraffitiId = StringsKt.isBlank(fallbackGraffitiId) ? null : fallbackGraffitiId;
            // When the exception has no message, the class's simple name is used instead, so the
            // reason always has text after the colon.
            final String failureReason = exception.getMessage();

            ((Function1) listener).invoke(
                    new GraffitiAckResult(
                            safeGraffitiId,
                            "graffiti_ack_failed:" + (failureReason == null ? exception.getClass().getSimpleName() : failureReason),
                            false
                    )
            );
        }
    }

    @Override
    public final Object invoke() {
        // dispatch blocks on network I/O, so invoke() must not run on the Android main thread, which
        // rejects network calls.
        dispatch();
        // Returns Unit to meet the Function0 contract; results travel only through listener.
        return Unit.INSTANCE;
    }

    /**
     * Chooses the job by kind; only the acknowledgement lives in its own method, and the other
     * jobs run inline.
     */
    public final void dispatch() {
        switch (kind) {
            case 0 -> runAck();
            case 1 -> {
                try {
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature) || !ApiClient.verifySignature()) {
                        ((Function1) listener).invoke(new GraffitiDeleteResult(null, "identity_not_ready", false));
                        return;
                    }

                    // Trimmed like the acknowledgement id, so whitespace-only input is rejected as
                    // invalid.
                    String safeId = StringsKt.trim(input).toString();
                    if (StringsKt.isBlank(safeId)) {
                        ((Function1) listener).invoke(new GraffitiDeleteResult(null, "invalid_graffiti_id", false));
                        return;
                    }

                    if (!ApiClient.ensureEnrolled((Context) target)) {
                        ((Function1) listener).invoke(new GraffitiDeleteResult(safeId, ApiClient.enrollmentState, false));
                        return;
                    }

                    String username = StringsKt.trim(ApiClient.getUsername()).toString();

                    // Built like the acknowledgement payload, with action graffiti_delete in both
                    // the plain fields and the signed map.
                    String payload = "action=" + ApiClient.urlEncode("graffiti_delete")
                            + "&graffiti_id=" + ApiClient.urlEncode(safeId)
                            + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                            + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                            + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                            + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                            + "&username=" + ApiClient.urlEncode(username)
                            + ApiClient.signedQuery(
                                    "connections",
                                    MapsKt.linkedMapOf(new Pair[] {
                                            new Pair("action", "graffiti_delete"),
                                            new Pair("graffiti_id", safeId),
                                            new Pair("install_id", ApiClient.installId),
                                            new Pair("device_profile", ApiClient.deviceProfile),
                                            new Pair("username", username)
                                    })
                            );

                    JSONObject json = new JSONObject(ApiClient.postForm("https://www.huntapp.example/backend/connections.php", payload));

                    if (json.optBoolean("ok")) {
                        // Unlike the acknowledgement, the reported id comes only from the server:
                        // a missing or blank graffiti_id gives null rather than the requested id.
                        String graffitiId = StringsKt.trim(json.optString("graffiti_id", "")).toString();
                        if (StringsKt.isBlank(graffitiId)) {
                            graffitiId = null;
                        }

                        ((Function1) listener).invoke(
                                new GraffitiDeleteResult(
                                        graffitiId,
                                        json.optString("reason", "graffiti_deleted"),
                                        true
                                )
                        );
                        return;
                    }

                    // The failure branch also reports a null id unless the server names one.
                    String graffitiId = StringsKt.trim(json.optString("graffiti_id", "")).toString();
                    if (StringsKt.isBlank(graffitiId)) {
                        graffitiId = null;
                    }

                    ((Function1) listener).invoke(
                            new GraffitiDeleteResult(
                                    graffitiId,
                                    json.optString("reason", "graffiti_delete_failed"),
                                    false
                            )
                    );
                } catch (Exception exception) {
                    // Unlike the acknowledgement catch block, this one reports a null id even when
                    // input held a valid one.
                    String message = exception.getMessage();
                    if (message == null) {
                        message = exception.getClass().getSimpleName();
                    }

                    ((Function1) listener).invoke(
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
                    // The username job runs the same identity check but takes the username from
                    // input rather than from ApiClient.getUsername.
                    if (StringsKt.isBlank(ApiClient.deviceFingerprint) || StringsKt.isBlank(ApiClient.appSignature) || !ApiClient.verifySignature()) {
                        ((Function1) listener).invoke(new UsernameSubmitResult(false, null, "identity_not_ready", false));
                        return;
                    }

                    String username = StringsKt.trim(input).toString();
                    if (StringsKt.isBlank(username)) {
                        ((Function1) listener).invoke(new UsernameSubmitResult(false, null, "empty_username", false));
                        return;
                    }

                    if (!ApiClient.ensureEnrolled((Context) target)) {
                        ((Function1) listener).invoke(new UsernameSubmitResult(false, null, ApiClient.enrollmentState, false));
                        return;
                    }

                    // Signed under the "username" scope, with action reserve and without a
                    // graffiti id.
                    String payload = "action=" + ApiClient.urlEncode("reserve")
                            + "&username=" + ApiClient.urlEncode(username)
                            + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                            + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                            + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                            + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                            + ApiClient.signedQuery(
                                    "username",
                                    MapsKt.linkedMapOf(new Pair[] {
                                            new Pair("action", "reserve"),
                                            new Pair("username", username),
                                            new Pair("install_id", ApiClient.installId),
                                            new Pair("device_profile", ApiClient.deviceProfile)
                                    })
                            );

                    // postForm is also expected to throw HttpFailureException, which the first
                    // catch block below turns into a structured result.
                    JSONObject json = new JSONObject(ApiClient.postForm("https://www.huntapp.example/backend/username.php", payload));

                    if (json.optBoolean("ok")) {
                        // The server's form of the name is preferred, so a reply of "Alice " gives
                        // "Alice"; a blank or missing one keeps the local name.
                        String savedUsername = StringsKt.trim(json.optString("username", username)).toString();
                        if (!StringsKt.isBlank(savedUsername)) {
                            username = savedUsername;
                        }

                        // The name is persisted before the listener is called, and only on
                        // success; the failure branch saves nothing and reports a null name.
                        ApiClient.saveUsername((Context) target, username);

                        ((Function1) listener).invoke(
                                new UsernameSubmitResult(true, username, json.optString("reason", "username_saved"), false)
                        );
                    } else {
                        ((Function1) listener).invoke(
                                new UsernameSubmitResult(false, null, json.optString("reason", "username_not_saved"), false)
                        );
                    }
                } catch (HttpFailureException failure) {
                    // The error body may still carry the server's username, reason and pairing flag
                    JSONObject json = null;
                    // A null detail, or one that does not parse as JSON, leaves json null, so the
                    // fields below fall back to their defaults.
                    if (failure.detail != null) {
                        try {
                            json = new JSONObject(failure.detail);
                        } catch (Exception ignored) {
                        }
                    }

                    String existingUsername = null;
                    if (json != null) {
                        // A missing or blank username in the error body becomes null, so the
                        // listener sees a name only when the server gives one.
                        existingUsername = json.optString("username", "");
                        existingUsername = StringsKt.trim(existingUsername).toString();
                        if (StringsKt.isBlank(existingUsername)) {
                            existingUsername = null;
                        }
                    }

                    // The reason comes first from the body, then from failure.failureReason, then from
                    // "username_request_failed". None of these gets the ":message" suffix used
                    // below.
                    String reason = json == null ? null : json.optString("reason", "");
                    // Example: a body reason of "  " trims to blank and becomes null, so the next
                    // step uses failureReason, or "username_request_failed" if that is blank too.
                    if (reason != null) {
                        reason = StringsKt.trim(reason).toString();
                        if (StringsKt.isBlank(reason)) {
                            reason = null;
                        }
                    }
                    if (reason == null) {
                        reason = StringsKt.isBlank(failure.failureReason) ? "username_request_failed" : failure.failureReason;
                    }

                    // This is the only path that can report pairingRequired as true; it needs a
                    // parsed body whose pairing_required flag is true.
                    boolean pairingRequired = json != null && json.optBoolean("pairing_required", false);

                    ((Function1) listener).invoke(
                            new UsernameSubmitResult(false, existingUsername, reason, pairingRequired)
                    );
                } catch (Exception exception) {
                    // Covers failures other than HttpFailureException, such as a success body that
                    // is not valid JSON.
                    String message = exception.getMessage();
                    if (message == null) {
                        message = exception.getClass().getSimpleName();
                    }

                    ((Function1) listener).invoke(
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
                // The input is used as given; a malformed URL throws at once and leaves bitmap
                // null.
                String url = input;

                Bitmap bitmap = null;
                try {
                    URL urlObject = new URL(url);
                    URLConnection connection = urlObject.openConnection();
                    // Each limit is 8000 ms, one for connecting and one for each read, so a
                    // stalled server ends in the silent catch rather than blocking forever.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // Redirect following and the request headers apply only to HTTP connections;
                    // other URL schemes are opened without them.
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        httpConnection.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("User-Agent", "HuntApp/5.10");
                        connection.setRequestProperty("Accept", "image/*,*/*;q=0.8");
                    }
                    Bitmap decoded;
                    // try-with-resources closes the stream before bitmap is set, and decodeStream
                    // returns null for data it cannot decode.
                    try (InputStream inputStream = connection.getInputStream()) {
                        decoded = BitmapFactory.decodeStream(inputStream);
                    }
                    // Only a stream that also closed cleanly yields an image
                    bitmap = decoded;
                } catch (Exception ignored) {
                }

                // Any failure leaves bitmap null, so the view keeps its current image and nothing
                // is reported.
                if (bitmap != null) {
                    MainActivity activity = (MainActivity) listener;
                    final ImageView imageView = (ImageView) target;
                    // The ImageView may only be changed on the main thread, so the bitmap, view
                    // and URL go to UiRunnable through runOnUiThread.
                    activity.runOnUiThread(new UiRunnable(imageView, url, bitmap, 5));
                }
            }
        }
    }
}
