/*
 * Applies the outcome of a message deletion. On success, it stamps the matching stored message as
 * deleted and read at the current time and saves the array; on failure, it shows an error. Either
 * way, it then reloads the inbox with a MessageDeleteCallback that carries the same outcome.
 */
package app.model;

import com.treasure.browser.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeleteMessageTask implements Runnable {

    public final boolean success;

    public final MainActivity activity;

    public final long messageId;
    
    public DeleteMessageTask(final boolean success, final MainActivity activity, final long messageId) {
        this.success = success;
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        try {
            MainActivity activity = this.activity;
            boolean success = this.success;

            if (success) {
                long targetId = this.messageId;

                JSONArray messages = activity.loadMessagesJson();
                // Timestamps are in epoch seconds. Math.max keeps a later existing deleted_ts or
                // read_ts rather than moving it back: a stored read_ts of 2000 with a current time
                // of 1500 stays 2000.
                long timeNow = System.currentTimeMillis() / 1000;

                int count = messages.length();
                int k = 0;

                // scan the array for the matching message by id
                while (true) {
                    if (k >= count) break;

                    JSONObject storedMessage = messages.optJSONObject(k);
                    if (storedMessage != null) {
                        // An entry without an id reads as 0. Only the first match is updated and
                        // saved, and if nothing matches, nothing is saved.
                        long storedId = storedMessage.optLong("id", 0L);

                        if (storedId == targetId) {
                            long prevDeletedTs = storedMessage.optLong("deleted_ts", 0L);
                            storedMessage.put("deleted_ts", Math.max(prevDeletedTs, timeNow));

                            long prevReadTs = storedMessage.optLong("read_ts", 0L);
                            storedMessage.put("read_ts", Math.max(prevReadTs, timeNow));

                            activity.saveMessages(messages);
                            break;
                        }
                    }
                    k++;
                }
            } else {
                activity.showMessage("Unable to delete message");
            }

            // The inbox reloads on both the success and the failure path. The callback receives
            // the original success flag.
            MessageDeleteCallback callback = new MessageDeleteCallback(activity, success);

            activity.loadInbox(callback, true);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // lets checked JSON errors pass through run() unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
