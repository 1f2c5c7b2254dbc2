package app.model;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.treasure.browser.MainActivity;

/**
 * Dialog button handler that runs onAccepted only when the entered text matches the fixed
 * developer code. Any other input shows an error message instead.
 */
public final class DeveloperCodeClickListener implements DialogInterface.OnClickListener {
   public final EditText input;
   public final l3.a_2 onAccepted;
   public final MainActivity activity;

   public DeveloperCodeClickListener(EditText input, OpenReportAction onAccepted, MainActivity activity) {
      this.input = input;
      this.onAccepted = onAccepted;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Editable text = this.input.getText();
      String raw;
      String code;
      if (text != null && (raw = text.toString()) != null) {
         code = s3.m_2.Q(raw).toString();
      } else {
         code = null;
      }

      // Missing text is compared as empty input and takes the rejection path.
      if (j1.a_2.c(code == null ? "" : code, "196691")) {
         this.onAccepted.a();
      } else {
         this.activity.showMessage("Incorrect developer code. Report not opened.");
      }
   }
}
