/*
 * A single-argument callback whose branch code selects one of two reactions. Code 0 takes a
 * Boolean deletion result and posts a DeleteMessageTask to the UI thread. Any other code takes a
 * MessageInbox and searches it for messageId. It then shows a not-available page, marks an unread
 * message read on a background thread, or renders a message already read.
 */
package app.model;

import com.treasure.browser.MainActivity;

import java.util.Iterator;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MessageOpenFunction extends Lambda implements Function1 {
    public final int branch;
    public final MainActivity activity;
    public final long messageId;

    public MessageOpenFunction(MainActivity activity, long messageId, int type) {
        super(1);
        branch = type;

        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public final Object invoke(Object result) {
        Unit done = Unit.INSTANCE;
        MainActivity activity = this.activity;
        long id = this.messageId;
        MessageInbox inbox;
        switch (this.branch) {
            case 0:
                // Unboxing requires result to be a non-null Boolean in this branch.
                boolean deleted = (Boolean) result;
                activity.runOnUiThread(new DeleteMessageTask(deleted, activity, id));
                return done;
            default: {
                inbox = (MessageInbox) result;

                InboxMessage message = null;
                Iterable messages;
                // A null inbox or message list leaves message null, which leads to the
                // not-available page.
                if (inbox != null && (messages = inbox.messages) != null) {
                    Iterator it = messages.iterator();
                    while (it.hasNext()) {
                        InboxMessage candidate = (InboxMessage) it.next();
                        // The search stops at the first message whose id matches. Any later
                        // duplicates are ignored.
                        if (candidate.id == id) {
                            message = candidate;
                            break;
                        }
                    }
                } 
                if (message == null) {
                    String html = MainActivity.buildMessagesPage(activity, inbox, "That message is no longer available.");
                    activity.webView.loadDataWithBaseURL("https://www.site.example/messages/", html, "text/html", "UTF-8", null);
                    break;
                }
                // An unread message is not rendered here. Instead, the read action runs on a new
                // thread, with an EggLookupFunction built from the id and message passed along.
                if (message.unread) {
                    EggLookupFunction onMarkedRead = new EggLookupFunction(activity, id, message);
                    MessageActionTask markReadTask = new MessageActionTask(id, "read", onMarkedRead);
                    ThreadsKt.thread(true, false, null, null, -1, markReadTask);
                } else {
                    MainActivity.renderMessagePage(activity, message);
                }
                break;
            }
        }

        return done;
    }
}
