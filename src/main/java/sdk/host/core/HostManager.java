package sdk.host.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's host activity, which the ad and agreement code show their UI on.
 */
public final class HostManager {
    private static final HostManager INSTANCE = new HostManager();

    private WeakReference<Activity> mHost;

    public static HostManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        mHost = new WeakReference<>(activity);
    }

    /**
     * The attached activity, or null when none is attached or it is finishing or gone.
     */
    public Activity getActivity() {
        Activity activity = mHost == null ? null : mHost.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
