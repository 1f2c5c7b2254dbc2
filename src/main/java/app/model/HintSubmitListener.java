/*
 * Handles the confirm button of a hint dialog. It reads and trims the title and body fields and
 * rejects a blank title or body with a message. Otherwise it submits the hint on a new background
 * thread through SubmitHintTask, together with a DebugPageTask that carries the target install ids
 * for the result.
 */
package app.model;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import app.debug.DebugPageTask;
import app.work.scheduling.SubmitHintTask;

import com.treasure.browser.MainActivity;

import java.util.List;

import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

public final class HintSubmitListener implements DialogInterface.OnClickListener {
    public final EditText titleInput;
    public final EditText bodyInput;
    public final MainActivity activity;
    /**
     * A raw List of the install ids the hint targets. It is passed unchanged to both the submit
     * task and the result task.
     */
    public final List targetInstallIds;
    
    public HintSubmitListener(final EditText titleInput, final EditText bodyInput, final MainActivity activity, final List targetInstallIds) {
        this.titleInput = titleInput;
        this.bodyInput = bodyInput;
        this.activity = activity;
        this.targetInstallIds = targetInstallIds;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String bodyText;
        String titleText;
        EditText titleInput = this.titleInput;
        EditText bodyInput = this.bodyInput;
        MainActivity activity = this.activity;
        List targetInstallIds = this.targetInstallIds;

        // A null Editable is treated as an empty string before it reaches StringsKt.trim.
        // titleText and trimmedTitle hold the title text.
        Editable titleEditable = titleInput.getText();
        if (titleEditable != null) {
            titleText = titleEditable.toString();
        } else {
            titleText = null;
        }

        if (titleText == null) {
            titleText = "";
        }
        String trimmedTitle = StringsKt.trim(titleText).toString();
        Editable bodyEditable = bodyInput.getText();
        if (bodyEditable != null) {
            bodyText = bodyEditable.toString();
        } else {
            bodyText = null;
        }
        if (bodyText == null) {
            bodyText = "";
        }
        String trimmedBody = StringsKt.trim(bodyText).toString();
        // The title is checked first, so when both fields are blank only the title message is
        // shown and nothing is sent.
        if (StringsKt.isBlank(trimmedTitle)) {
            activity.showMessage("Enter a hint title.");
            return;
        } else if (StringsKt.isBlank(trimmedBody)) {
            activity.showMessage("Write a private hint first.");
            return;
        } else {
            String fingerprint = ApiClient.deviceFingerprint;
            DebugPageTask resultTask = new DebugPageTask(activity, 4, targetInstallIds);
            // Only the trimmed title and body are sent, so leading and trailing whitespace never
            // reaches the submission.
            SubmitHintTask hintTask = new SubmitHintTask(resultTask, trimmedTitle, trimmedBody, targetInstallIds, 2);
            // The thread starts at once and is non-daemon, and onClick returns without waiting for
            // the submission.
            ThreadsKt.thread(true, false, null, null, -1, hintTask);
        }
    }
}
