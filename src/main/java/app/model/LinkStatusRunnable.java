/*
 * Runs on the UI thread once AudienceRowLambda.showResult posts it. It picks its text from
 * result.ok, result.reason and the action string, using exact string matches. Any text it doesn't
 * recognise falls to a generic message that carries the raw reason.
 */
package app.model;

import com.treasure.browser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns a ConnectionMutationResult into a status message. Kind 0 covers answering a request, kind
 * 1 adding or removing a link, and any other kind the link privacy policy. Every branch then calls
 * the showConnectionsPage default-args bridge with the same arguments.
 */
public final class LinkStatusRunnable implements Runnable {
    public final int kind;
    public final ConnectionMutationResult result;
    /**
     * Holds the action ("accept", "decline", "remove" and so on) for kinds 0 and 1, and the
     * normalised policy name for the last kind.
     */
    public final String action;
    public final MainActivity activity;

    public LinkStatusRunnable(ConnectionMutationResult result, String action, MainActivity activity, int kind) {
        this.kind = kind;
        this.result = result;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String action = this.action;
        MainActivity activity = this.activity;
        ConnectionMutationResult result = this.result;
        switch (this.kind) {
            case 0:
                // Any null field throws here, so no message is shown.
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(action, "$action");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // On success, "accept" gives a link message, "decline" a decline message, and any
                // other action reads as cancelled. A null username leaves the name empty, as in
                // "Linked with .".
                activity.showMessage(result.ok ? Intrinsics.areEqual(action, "accept") ? "Linked with " + (result.username != null ? result.username : "") + "." : Intrinsics.areEqual(action, "decline") ? "Request declined." : "Request cancelled." : "Request action failed: " + result.reason);
                MainActivity.showConnectionsPage(activity, null, false, 6);
                return;
            case 1: {
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(action, "$action");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String message;
                // On success, "remove" wins over any reason. For other actions,
                // connection_created, connection_reactivated, request_accepted and any unknown
                // success reason all read "Linked with".
                if (result.ok) {
                    String name = result.username != null ? result.username : "";
                    if (Intrinsics.areEqual(action, "remove")) {
                        message = "Removed link with " + name + ".";
                    } else if (Intrinsics.areEqual(result.reason, "request_pending")) {
                        message = "Request sent to " + name + ".";
                    } else if (Intrinsics.areEqual(result.reason, "request_accepted")) {
                        message = "Linked with " + name + ".";
                    } else if (Intrinsics.areEqual(result.reason, "connection_created") || Intrinsics.areEqual(result.reason, "connection_reactivated")) {
                        message = "Linked with " + name + ".";
                    } else if (Intrinsics.areEqual(result.reason, "request_pending_existing")) {
                        message = "Request already pending for " + name + ".";
                    } else {
                        message = "Linked with " + name + ".";
                    }
                } else {
                    String reason = result.reason;
                    // A null reason here throws NullPointerException, as any switch on a String
                    // does.
                    switch (reason) {
                        case "request_pending":
                        case "request_pending_existing":
                            message = "That request is already pending.";
                            break;
                        case "already_linked":
                            message = "Already linked.";
                            break;
                        case "self_link_not_allowed":
                            message = "You cannot link to your own username.";
                            break;
                        case "empty_username":
                            message = "Please enter a username first.";
                            break;
                        case "invalid_username":
                            // The same code gets different text by action: removal asks for a
                            // refresh, while adding repeats the username format rule.
                            message = Intrinsics.areEqual(action, "remove") ? "That linked user cannot be removed by username. Refresh Linked Users and try again." : "Use 3-24 letters, numbers, dashes, or underscores.";
                            break;
                        case "username_not_found":
                            message = "No trailmark user found with that name.";
                            break;
                        case "reserved_username":
                            message = "That username is reserved.";
                            break;
                        case "profanity_username":
                            message = "That username is not allowed.";
                            break;
                        case "linking_disabled":
                            message = "Linking is disabled for one of these users.";
                            break;
                        case "username_not_ready_for_linking":
                            message = "Set your own username first. trailmark needs a username on both sides before it can connect people.";
                            break;
                        case "connection_not_found":
                            message = "That link is no longer available.";
                            break;
                        default:
                            // An unlisted reason is appended as is, so reason "busy" shows
                            // "Connection update failed: busy".
                            message = "Connection update failed: ".concat(reason);
                            break;
                    }
                }
                activity.showMessage(message);
                // Runs only after showMessage, so the message is already queued before the page is
                // rebuilt.
                MainActivity.showConnectionsPage(activity, null, false, 6);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(result, "$result");
                // In this kind the action field carries the normalised policy, hence the different
                // check label.
                Intrinsics.checkNotNullParameter(action, "$normalizedPolicy");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String message;
                if (result.ok) {
                    // On success, "approval" and "disabled" have their own texts, and any other
                    // policy value reads as open linking.
                    message = Intrinsics.areEqual(action, "approval") ? "Linking now requires your approval." : Intrinsics.areEqual(action, "disabled") ? "New linking is disabled." : "Linking is open again.";
                } else if (Intrinsics.areEqual(result.reason, "username_not_ready")) {
                    message = "Set a username first.";
                } else {
                    message = Intrinsics.areEqual(result.reason, "identity_not_ready") ? "Your identity is not ready yet." : "Link privacy update failed: " + result.reason;
                }
                activity.showMessage(message);
                MainActivity.showConnectionsPage(activity, null, false, 6);
                return;
            }
        }
    }
}
