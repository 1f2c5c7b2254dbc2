package app.model;

import androidx.annotation.NonNull;

import com.treasure.browser.MainActivity;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EggLookupFunction extends Lambda implements Function1 {
  // 0 looks the game up in an inbox, 1 handles a boolean result on the UI thread
  public final int mode;

  @NonNull
  public final MainActivity activity;

  public final long gameId;

  @NonNull
  public final InboxMessage defaultGame;

  /**
   * This argument order selects mode 1; the other constructor selects mode 0. Both share the same
   * three fields.
   */
  public EggLookupFunction(@NonNull MainActivity activity, long gameId, @NonNull InboxMessage defaultGame) {
    super(1);
    this.mode = 1;
    this.activity = activity;
    this.gameId = gameId;
    this.defaultGame = defaultGame;
  }

  public EggLookupFunction(@NonNull InboxMessage defaultGame, @NonNull MainActivity activity, long gameId) {
    super(1);
    this.mode = 0;
    this.defaultGame = defaultGame;
    this.activity = activity;
    this.gameId = gameId;
  }

  @Override
  public final Object invoke(Object result) {
    switch (this.mode) {
      case 0: {
        MessageInbox inbox = (MessageInbox)result;
        InboxMessage game;
        // Falls back to defaultGame when the inbox is null, its message list is null, or no
        // message has gameId.
        if (inbox != null) {
          Iterable messages = inbox.messages;
          if (messages != null) {
            Iterator iterator = messages.iterator();

            Object element;
            // Linear search: the first message whose id equals gameId wins.
            while(true) {
              if (!iterator.hasNext()) {
                element = null;
                break;
              }

              element = iterator.next();
              if (((InboxMessage)element).id == this.gameId) {
                break;
              }
            }

            game = (InboxMessage)element;
            if (game == null) {
              game = this.defaultGame;
            }
          } else {
            game = this.defaultGame;
          }
        } else {
          game = this.defaultGame;
        }

        MainActivity.renderMessagePage(this.activity, game);
        return Unit.INSTANCE;
      }
      default: {
        // result must be a non-null Boolean, because unboxing null throws.
        boolean success = (Boolean)result;
        MainActivity activity = this.activity;
        // The outcome is handed to the UI thread via runOnUiThread, not handled here.
        activity.runOnUiThread(new EggLookupUiTask(success, activity, this.gameId, this.defaultGame));
        return Unit.INSTANCE;
      }
    }
  }
}
