package app.model;

import android.view.View;

import com.treasure.browser.MainActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final MainActivity activity;

    public ScrollChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        MainActivity activity = this.activity;
        j1.a_2.k(activity, "this$0");
        activity.placeTreasures(activity.density, x, y);
    }
}
