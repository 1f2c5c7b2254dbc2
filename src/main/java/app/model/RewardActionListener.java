/*
 * Dialog click handler bound to one reward and one action code fixed at construction; the clicked
 * button index is not read, so each button gets its own instance.
 */
package app.model;

import android.content.DialogInterface;

import com.treasure.browser.MainActivity;

/**
 * Buttons of the "Reward unlocked" dialog: action 0 opens the reward, any other action copies its
 * code.
 */
public final class RewardActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final RewardCode reward;
    public final int action;

    public RewardActionListener(MainActivity activity, RewardCode reward, int action) {
        this.activity = activity;
        this.reward = reward;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both paths pass only the reward's code to the activity.
        if (action == 0) {
            activity.showRewardCode(reward.code);
        } else {
            activity.copyRewardCode(reward.code);
        }
    }
}
