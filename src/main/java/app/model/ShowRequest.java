/*
 * Immutable pair of claim outcomes; either may be null: reward when none was issued, message when
 * the server sent a blank one.
 */
package app.model;

/**
 * Outcome of an egg claim (PairingFetchTask), handed to TaskRunnable kind 13: the reward issued
 * for the page, if any, and the server's message, if any.
 */
public final class ShowRequest {
    public final RewardCode reward;
    public final String message;

    public ShowRequest(RewardCode reward, String message) {
        this.reward = reward;
        this.message = message;
    }
}
