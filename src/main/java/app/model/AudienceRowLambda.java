/*
 * Works as one function object whose job is picked by variant. Variant 0 turns a LinkedConnection
 * into an HTML checkbox row, with value as the input's class attribute. Any other variant takes a
 * ConnectionMutationResult and posts a LinkStatusRunnable to the activity's UI thread, with value
 * passed on as the action string. The runnable kind follows from the variant: 1 gives kind 0, 2
 * gives kind 1, and any other gives kind 2.
 */
package app.model;

import com.treasure.browser.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class AudienceRowLambda extends Lambda implements Function1 {
    /**
     * Zero builds checkbox rows; every other number makes invoke report a
     * ConnectionMutationResult.
     */
    public final int variant;
    /**
     * Used as the checkbox class attribute in variant 0, and as the action or policy string
     * otherwise.
     */
    public final String value;
    public final MainActivity activity;

    /**
     * Fixes variant 0, so instances made here always build rows.
     */
    public AudienceRowLambda(MainActivity activity, String value) {
        super(1);
        this.variant = 0;
        this.value = value;
        this.activity = activity;
    }

    public AudienceRowLambda(MainActivity activity, String value, int variant) {
        super(1);
        this.variant = variant;
        this.activity = activity;
        this.value = value;
    }

    // Posts the server's answer to the matching status message on the UI thread.
    public final void showResult(ConnectionMutationResult result) {
        MainActivity activity = this.activity;
        String value = this.value;
        // Called directly with variant 0, this falls to the default and posts kind 2, though
        // invoke never routes variant 0 here.
        switch (this.variant) {
            case 1:
                // A null result throws here on the calling thread, before anything is queued on
                // the UI thread.
                Intrinsics.checkNotNullParameter(result, "result");
                activity.runOnUiThread(new LinkStatusRunnable(result, value, activity, 0));
                return;
            case 2:
                Intrinsics.checkNotNullParameter(result, "result");
                activity.runOnUiThread(new LinkStatusRunnable(result, value, activity, 1));
                return;
            default:
                Intrinsics.checkNotNullParameter(result, "result");
                activity.runOnUiThread(new LinkStatusRunnable(result, value, activity, 2));
                return;
        }
    }

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0: {
                // Builds the HTML checkbox row for one linked user.
                LinkedConnection connection = (LinkedConnection) arg;
                Intrinsics.checkNotNullParameter(connection, "connection");
                String userLabel = connection.username;
                // A blank name (empty or whitespace only) becomes the fallback, which then fills
                // both the data attribute and the visible text.
                if (StringsKt.isBlank(userLabel)) {
                    userLabel = "Unnamed user";
                }
                // Both escaped copies come from the same label: one goes into the
                // data-audience-user attribute, the other into the span text.
                String escapedUserName = MainActivity.escapeHtml(userLabel);
                String escapedLabel = MainActivity.escapeHtml(userLabel);
                StringBuilder sb = new StringBuilder();
                // The literal starts with a newline and indentation so that trimIndent can strip
                // the shared leading spaces and the blank first and last lines; the box starts
                // checked.
                sb.append("\n                    <label class=\"audience-check-row audience-item\">\n                      <input class=\"" + this.value + "\" type=\"checkbox\" data-audience-user=\"" + escapedUserName + "\" checked>\n                      <span>" + escapedLabel + "</span>\n                    </label>\n                    ");
                return StringsKt.trimIndent(sb.toString());
            }
            // All non-zero variants delegate alike, and showResult picks the runnable kind; the
            // caller gets Unit.
            case 1:
                showResult((ConnectionMutationResult) arg);
                return unit;
            case 2:
                showResult((ConnectionMutationResult) arg);
                return unit;
            default:
                showResult((ConnectionMutationResult) arg);
                return unit;
        }
    }
}
