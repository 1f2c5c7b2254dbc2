/*
 * UI-thread step after a message's read request: on success it stamps read_ts on the stored copy
 * of that message and saves the list, then always reloads the inbox with a follow-up function that
 * shows the message.
 */
package app.model;

import com.treasure.browser.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to the UI thread once the "read" request for an opened message finishes (EggLookupFunction
 * mode 1). On success the local copy is marked read; either way the inbox is fetched again and the
 * message is shown (EggLookupFunction mode 0, which falls back to the message given here).
 */
public final class EggLookupUiTask implements Runnable {
    public final boolean success;
    public final MainActivity activity;
    public final long messageId;
    public final InboxMessage message;

    public EggLookupUiTask(boolean success, MainActivity activity, long messageId, InboxMessage message) {
        this.success = success;
        this.activity = activity;
        this.messageId = messageId;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.success) {
            // The stored list is edited in place and written back only when the id is found.
            JSONArray messages = this.activity.loadMessagesJson();
            // Stored timestamps are epoch seconds, as in DeleteMessageTask.
            long timeNow = System.currentTimeMillis() / 1000;
            // Linear scan by id; entries that are not objects are skipped, and a missing id reads
            // as 0.
            for (int k = 0; k < messages.length(); k++) {
                JSONObject storedMessage = messages.optJSONObject(k);
                if (storedMessage != null && storedMessage.optLong("id", 0L) == this.messageId) {
                    try {
                        // Math.max keeps an existing later read time: e.g. stored 500 with now 400
                        // keeps 500, while a missing read_ts reads as 0 and takes now.
                        storedMessage.put("read_ts", Math.max(storedMessage.optLong("read_ts", 0L), timeNow));
                    } catch (JSONException ignored) {
                    }
                    // Saved at most once, since the loop stops at the first matching id.
                    this.activity.saveMessages(messages);
                    break;
                }
            }
        }
        // Runs whether or not the request succeeded, so the message is still shown after a failed
        // read mark.
        this.activity.loadInbox(new EggLookupFunction(this.message, this.activity, this.messageId), true);
    }
}
