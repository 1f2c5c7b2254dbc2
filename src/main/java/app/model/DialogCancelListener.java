package app.model;

import android.content.DialogInterface;

/**
 * Cancel listener with no effect, so cancelling triggers nothing beyond the dialog's own
 * behaviour.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      // Cancelling the dialog needs no further handling.
   }
}
