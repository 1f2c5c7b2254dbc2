package app.model;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A hardware Enter fires for key-down and key-up, with action id 2 or Enter's key code;
        // only the down navigates, and the up is consumed as before.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && (actionId == EditorInfo.IME_ACTION_GO || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }
        // Action id 2 is handled before the key event is looked at, so it navigates even when the
        // event is null.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            EditText addressBar = activity.addressBar;
            activity.navigateTo(addressBar.getText().toString());
            activity.hideAddressBarKeyboard();
            return true;
        } else if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        } else {
            EditText addressBar = activity.addressBar;
            activity.navigateTo(addressBar.getText().toString());
            activity.hideAddressBarKeyboard();
            return true;
        }
    }
}
