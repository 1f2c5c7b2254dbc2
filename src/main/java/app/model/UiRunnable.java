/*
 * Single Runnable class whose run dispatches on kind and casts the three untyped arguments to the
 * types that kind expects, so a mismatched argument throws ClassCastException. Each branch updates
 * a view or shows a message through the activity, then returns.
 */
package app.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.treasure.browser.MainActivity;

import hunt.ListResult;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The app's multi-kind UI-thread Runnable. kind picks what the three arguments are: 4 graffiti
 * acknowledgement (TreasureNode, GraffitiAckResult, MainActivity), 5 downloaded image (ImageView,
 * String url, Bitmap), 6 private hint result (ListResult, List of install ids, MainActivity),
 * 7 inbox callback (MainActivity, inbox result, Function1).
 */
public final class UiRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public UiRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 4, 5 or 6, including 7, takes the default branch.
        switch (this.kind) {
            case 4: {
                TreasureNode node = (TreasureNode) this.first;
                GraffitiAckResult result = (GraffitiAckResult) this.second;
                MainActivity activity = (MainActivity) this.third;
                View view = node.view;
                if (result.ok) {
                    // The label has been read: it leaves the page, and the sender gets the receipt.
                    node.collected = true;
                    // A null view is tolerated; the node is still marked collected.
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    activity.showMessage("Graffiti acknowledged.");
                } else {
                    // The tap disabled the bubble while the request ran; it can be tapped again.
                    if (view != null) {
                        view.setEnabled(true);
                    }
                    activity.showMessage("Graffiti acknowledgement failed: " + result.reason);
                }
                return;
            }
            case 5: {
                ImageView imageView = (ImageView) this.first;
                String url = (String) this.second;
                // A view reused for another URL meanwhile keeps its newer image.
                Object tag = imageView.getTag();
                if (tag == null || url.equals(tag)) {
                    // A null bitmap clears the image.
                    imageView.setImageBitmap((Bitmap) this.third);
                }
                return;
            }
            case 6: {
                ListResult result = (ListResult) this.first;
                List installIds = (List) this.second;
                MainActivity activity = (MainActivity) this.third;
                if (result.ok) {
                    // Prefers the server's sentCount; when it is 0 or less the number of ids sent
                    // is used, e.g. sentCount 0 with 3 ids gives "3 linked players."
                    int count = result.sentCount > 0 ? result.sentCount : installIds.size();
                    // Singular wording only when the count is exactly 1.
                    activity.showMessage("Private hint sent to " + count + (count == 1 ? " linked player." : " linked players."));
                } else {
                    activity.showMessage("Private hint failed: " + result.reason);
                }
                return;
            }
            default: {
                ((Function1) this.third).invoke(this.second);
                return;
            }
        }
    }
}
