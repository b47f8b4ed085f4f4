package sdk.game.core.callback;

/**
 * Ad outcomes for the game, keyed by the ad name the game asked for.
 */
public interface AdListener {
    /** success is true when the ad was shown through (a rewarded video: the reward earned). */
    void onResult(boolean success, String adName);

    void onClose(String adName);

    void onClick(String adName);
}
