package app.model;

import android.view.View;

// Consumes the click without doing anything.
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Registering it makes a view clickable, so taps stop there.
     */
    @Override
    public void onClick(View view) {
    }
}
