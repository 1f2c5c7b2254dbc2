/*
 * One-argument Kotlin function class with two behaviours chosen by which constructor built it.
 * Mode 0 takes a MessageInbox, finds the message with messageId and renders it, using
 * fallbackMessage when there is no match. Mode 1 takes a Boolean result and posts an
 * EggLookupUiTask with it to the UI thread. Both modes return Unit.
 */
package app.model;

import androidx.annotation.NonNull;

import com.treasure.browser.MainActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EggLookupFunction extends Lambda implements Function1 {
  // 0 looks the message up in an inbox, 1 handles a boolean result on the UI thread
  public final int mode;

  @NonNull
  public final MainActivity activity;

  public final long messageId;

  @NonNull
  public final InboxMessage fallbackMessage;

  /**
   * Mode 1 constructor: the two constructors differ only in argument order, which is what selects
   * the mode.
   */
  public EggLookupFunction(@NonNull MainActivity activity, long messageId, @NonNull InboxMessage fallbackMessage) {
    super(1);
    this.mode = 1;
    this.activity = activity;
    this.messageId = messageId;
    this.fallbackMessage = fallbackMessage;
  }

  /**
   * Mode 0 constructor: fallbackMessage comes first here.
   */
  public EggLookupFunction(@NonNull InboxMessage fallbackMessage, @NonNull MainActivity activity, long messageId) {
    super(1);
    this.mode = 0;
    this.fallbackMessage = fallbackMessage;
    this.activity = activity;
    this.messageId = messageId;
  }

  /**
   * Mode 0 expects a MessageInbox or null; mode 1 expects a non-null Boolean, since a null would
   * throw when unboxed.
   */
  @Override
  public final Object invoke(Object result) {
    switch (this.mode) {
      case 0: {
        MessageInbox inbox = (MessageInbox)result;
        InboxMessage message;
        // Falls back to fallbackMessage when the inbox is null, its message list is null, or no
        // message has messageId.
        if (inbox != null) {
          Iterable messages = inbox.messages;
          if (messages != null) {
            Iterator iterator = messages.iterator();

            Object element;
            // Linear search: the first message whose id equals messageId wins.
            while(true) {
              if (!iterator.hasNext()) {
                element = null;
                break;
              }

              element = iterator.next();
              if (((InboxMessage)element).id == this.messageId) {
                break;
              }
            }

            message = (InboxMessage)element;
            if (message == null) {
              message = this.fallbackMessage;
            }
          } else {
            message = this.fallbackMessage;
          }
        } else {
          message = this.fallbackMessage;
        }

        // The page is always rendered, with the found message or with fallbackMessage.
        MainActivity.renderMessagePage(this.activity, message);
        return Unit.INSTANCE;
      }
      // Any mode other than 0 comes here; the constructors only ever set 0 or 1.
      default: {
        boolean success = (Boolean)result;
        MainActivity activity = this.activity;
        // The lookup result may arrive off the UI thread, so the follow-up is posted rather than
        // run here.
        activity.runOnUiThread(new EggLookupUiTask(success, activity, this.messageId, this.fallbackMessage));
        return Unit.INSTANCE;
      }
    }
  }
}
