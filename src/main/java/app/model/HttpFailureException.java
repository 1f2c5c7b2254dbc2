/*
 * IOException for an HTTP failure whose message comes from the status code and a reason. The
 * reason and a separate detail string are also kept as fields, so callers can read them without
 * parsing the message.
 */
package app.model;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HttpFailureException extends IOException {
    public final String failureReason;
    public final String detail;

    public HttpFailureException(int code, String failureReason, String detail) {
        // buildMessage must be static because it runs before super has finished, when no instance
        // field can be used yet.
        super(buildMessage(code, failureReason));
        this.failureReason = failureReason;
        this.detail = detail;
    }

    /**
     * Example: code 503 with reason "busy" gives "HTTP 503:busy"; a blank reason such as "  "
     * gives just "HTTP 503", with no colon.
     */
    private static String buildMessage(int code, String reason) {
        // A null reason throws here, during construction, instead of producing an exception with a
        // null reason.
        Intrinsics.checkNotNullParameter(reason, "failureReason");
        StringBuilder builder = new StringBuilder();
        builder.append("HTTP ").append(code);
        if (!StringsKt.isBlank(reason)) {
            builder.append(':').append(reason);
        }
        return builder.toString();
    }
}
