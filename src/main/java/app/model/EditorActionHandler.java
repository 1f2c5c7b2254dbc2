package app.model;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.treasure.browser.MainActivity;

// Navigates to the address bar text when the "go" action or the Enter key is fired.
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public EditorActionHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        MainActivity mainActivity = this.activity;
        // A hardware Enter fires for key-down and key-up, with action id 2 or Enter's key code;
        // only the down navigates, and the up is consumed as before.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && (i == 2 || keyEvent.getKeyCode() == 66)) {
            return true;
        }
        // Action id 2 is handled before the key event is looked at, so it navigates even when the
        // event is null.
        if (i == 2) {
            EditText addressBar = mainActivity.addressBar;
            activity.navigateTo(addressBar.getText().toString());
            mainActivity.hideAddressBarKeyboard();
            return true;
        } else if (keyEvent == null || keyEvent.getKeyCode() != 66) {
            return false;
        } else {
            EditText addressBar = mainActivity.addressBar;
            activity.navigateTo(addressBar.getText().toString());
            mainActivity.hideAddressBarKeyboard();
            return true;
        }
    }
}
