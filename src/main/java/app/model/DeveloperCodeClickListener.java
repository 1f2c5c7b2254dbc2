/*
 * Handles the positive button of a developer-code dialog. It reads the text field, trims it and
 * compares it with a fixed code. On a match it runs the supplied action; otherwise it shows an
 * error message through the activity. The dialog itself is left to the caller.
 */
package app.model;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.treasure.browser.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DeveloperCodeClickListener implements DialogInterface.OnClickListener {
   public final EditText input;
   public final Function0 onAccepted;
   public final MainActivity activity;

   public DeveloperCodeClickListener(EditText input, Function0 onAccepted, MainActivity activity) {
      this.input = input;
      this.onAccepted = onAccepted;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Editable text = this.input.getText();
      String raw;
      String code;
      // A null Editable leaves code null, which the comparison below treats as an empty string, so
      // it fails and the error message is shown.
      if (text != null && (raw = text.toString()) != null) {
         code = StringsKt.trim(raw).toString();
      } else {
         code = null;
      }

      // Only surrounding whitespace is forgiven: " 196691 " trims to a match, while "196691x" or
      // "19669 1" fall to the error branch.
      if (Intrinsics.areEqual(code == null ? "" : code, "196691")) {
         this.onAccepted.invoke();
      } else {
         this.activity.showMessage("Incorrect developer code. Report not opened.");
      }
   }
}
