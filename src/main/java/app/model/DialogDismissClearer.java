package app.model;

import android.content.DialogInterface;

import com.treasure.browser.MainActivity;

/**
 * Clears the activity's stored reference to a dialog once that dialog is dismissed, so no
 * dismissed dialog stays referenced.
 */
public final class DialogDismissClearer implements DialogInterface.OnDismissListener {
   public final int kind;
   public final MainActivity activity;

   public DialogDismissClearer(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      MainActivity activity = this.activity;
      // The kind selects which dialog reference of the activity is cleared.
      switch (this.kind) {
      case 0:
         activity.dialog = null;
         return;
      // Every kind other than 0 clears activeDialog.
      default:
         activity.activeDialog = null;
         return;
      }
   }
}
