package app.model;

import android.webkit.WebView;

import com.treasure.browser.MainActivity;

import java.util.Iterator;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Callback whose behaviour is set by the constructor's type. Type 0 handles a delete result; any
 * other value opens a message from an inbox.
 */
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
    public final Object invoke(Object o) {
        Unit done = Unit.INSTANCE;
        MainActivity activity = this.activity;
        long id = this.messageId;
        MessageInbox inbox;
        switch (this.branch) {
            case 0:
                boolean ok = (Boolean) o;
                // The delete result is handed to the UI thread, where DeleteMessageTask updates
                // storage and views.
                activity.runOnUiThread(new DeleteMessageTask(ok, activity, id));
                return done;
            default: {
                // In this branch the argument is a MessageInbox, which may be null.
                inbox = (MessageInbox) o;

                InboxMessage iBoxMsg = null;
                Iterable messages;
                if (inbox != null && (messages = inbox.messages) != null) {
                    Iterator it = messages.iterator();
                    while (it.hasNext()) {
                        InboxMessage msg = (InboxMessage) it.next();
                        if (msg.id == id) {
                            iBoxMsg = msg;
                            break;
                        }
                    }
                } 
                InboxMessage iBoxMsg2 = iBoxMsg;
                // A null inbox, null message list or missing id all show the messages page with a
                // notice.
                if (iBoxMsg2 == null) {
                    String htm = MainActivity.buildMessagesPage(activity, inbox, "That message is no longer available.");
                    WebView webView = activity.webView;
                    webView.loadDataWithBaseURL("https://www.site.example/messages/", htm, "text/html", "UTF-8", null);
                    break;
                }
                // An unread message is first marked read on the server, then handled by
                // EggLookupFunction. A message already read is rendered directly.
                if (iBoxMsg2.unread) {
                    String fngrPrint = ApiClient.deviceFingerprint;
                    EggLookupFunction eggTask = new EggLookupFunction(activity, id, iBoxMsg2);
                    MessageActionTask t6 = new MessageActionTask(id, "read", eggTask);
                    ThreadsKt.thread(true, false, null, null, -1, t6);
                } else {
                    MainActivity.renderMessagePage(activity, iBoxMsg2);
                }
                break;
            }
        }

        return done;
    }
}
