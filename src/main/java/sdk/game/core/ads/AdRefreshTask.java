package sdk.game.core.ads;

/**
 * Run on the UI thread from time to time to bring new ads into what AdController shows.
 */
public final class AdRefreshTask implements Runnable {
    public static final AdRefreshTask INSTANCE = new AdRefreshTask();

    private AdRefreshTask() {
    }

    @Override
    public void run() {
        AdController.refresh();
    }
}
