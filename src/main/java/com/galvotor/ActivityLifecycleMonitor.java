/*
 * Application-wide activity lifecycle hub held as a single enum instance. registerRootLifeCycle
 * installs one root callback on the Application. That callback reports activity creation through
 * IPLLib, counts started activities to detect a return from background, and remembers the last
 * resumed activity. It then relays every lifecycle event to the callbacks added through
 * subscribeLifeCycle. After a return from background, resumes ask AdsManager to show an
 * interstitial. getForegroundActivity gives other code, such as AdsManager's splash handling, an
 * activity to attach views to.
 */
package com.galvotor;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.delegate.ISender;
import com.eldedor.ga.GameAnalyticsWrapper;
import com.galvotor.stump.LogHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public enum ActivityLifecycleMonitor
{
    instance;

    private final static String TAG = ActivityLifecycleMonitor.class.getSimpleName();
    /**
     * Number of activities between onActivityStarted and onActivityStopped; zero means no activity
     * is started. It stays consistent only if the root callback was registered before the first
     * activity started, because a stop without a matching start drives it below zero.
     */
    private int mActivityCount ;
    /**
     * Set when an activity starts while the count is zero after the first launch, and read in
     * onActivityResumed. It stays set until a start arrives with the count above zero.
     */
    private volatile boolean mShouldShow ;
    /**
     * Subscribers relayed to by the root callback. Because this is a HashSet, relay order is
     * unspecified and a callback added twice is relayed once.
     */
    private final Set<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new HashSet<>();
    /**
     * Set only after a successful registration; getInstance logs a warning while it is false.
     */
    private static boolean lifeCycleSuccessRegister = false;

    public static ActivityLifecycleMonitor getInstance()
    {
        if (!lifeCycleSuccessRegister)
        {
            LogHelper.d(TAG, "no life cycle callbacks available, malfunction of some mediation SDK may be found");
        }
        return instance;
    }

    /**
     * Last resumed activity, held weakly so it does not keep a finished activity alive;
     * onActivityPaused does not clear it.
     */
    private WeakReference<Activity> mForegroundActivity = null;

    /**
     * True until the first time the started count rises from zero, so the initial launch is not
     * treated as a return to the foreground.
     */
    private volatile boolean mFirstLaunch = true;

    /**
     * Prefers UnityPlayer.currentActivity and falls back to the last resumed activity. It may
     * return null when neither is set or the weak reference has been cleared.
     */
    public Activity getForegroundActivity()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null && mForegroundActivity != null)
        {
            activity = mForegroundActivity.get();
        }
        return activity;
    }

    private final ActivityLifecycleCallbacks rootLifecycleCallback =
            new ActivityLifecycleCallbacks()
            {
                // Time of the last launcher-activity start in milliseconds, read in
                // onActivityStopped.
                private long mStartTime = 0L;
                // Called when the Activity object is first created.
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle)
                {
                    // The launcher activity reports active level 1 and initialises the analytics
                    // wrapper; every other activity reports level 2. This runs before subscribers
                    // are notified.
                    if (isLauncherActivity(activity))
                    {
                        /// 启动事件
                        IPLLib.reportActive(ISender.ActiveLevel.LEVEL_1);

                        // 初始化GA 的启动游戏事件
                        GameAnalyticsWrapper.init(activity);
                    }
                    else
                    {
                        IPLLib.reportActive(ISender.ActiveLevel.LEVEL_2);
                    }
                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            // Each subscriber runs in its own try block, so a subscriber that
                            // throws is logged and the rest still receive the event.
                            try
                            {
                                activityLifecycleCallbacks.onActivityCreated(activity, bundle);
                            }
                            catch (Exception e)
                            {
                                LogHelper.e(TAG, e.getClass().getName() + " : "  + e.getMessage());
                            }
                        }
                    }
                }

                // This call is between onActivityCreated() and onActivityResumed();
                @Override
                public void onActivityStarted(Activity activity)
                {
                    // Example: a single-activity app goes home, and onActivityStopped moves the
                    // count from 1 to 0. When the app returns, this start sees count 0 and
                    // mFirstLaunch false, so mShouldShow becomes true and the following resume
                    // shows an interstitial. Opening a second activity over it sees count 1 and
                    // clears the flag.
                    if(mActivityCount==0)
                    {
                        if(mFirstLaunch)
                        {
                            LogHelper.d(TAG, "first launch");
                            mFirstLaunch=false;
                        }
                        else
                        {
                            LogHelper.d(TAG, "foregroud");
                            mShouldShow=true;
                        }
                    }
                    else
                    {
                        mShouldShow=false;
                    }
                    ++mActivityCount;

                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            try
                            {
                                activityLifecycleCallbacks.onActivityStarted(activity);
                            }
                            catch (Exception e)
                            {
                                LogHelper.e(TAG, e.getClass().getName() + " : "  + e.getMessage());
                            }
                        }
                    }

                    if (isLauncherActivity(activity))
                    {
                        mStartTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity)
                {
                    if (activity != null)
                    {
                        LogHelper.i(TAG, "onActivityResumed set foreground " + activity.getClass().getSimpleName());
                    }
                    mForegroundActivity = new WeakReference<>(activity);

                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            try
                            {
                                activityLifecycleCallbacks.onActivityResumed(activity);
                            }
                            catch (Exception e)
                            {
                                LogHelper.e(TAG, e.getClass().getName() + " : "  + e.getMessage());
                            }
                        }
                    }

                    // Runs after subscribers; an interstitial is requested on every resume while
                    // mShouldShow stays true.
                    if(mShouldShow)
                    {
                        AdsManager.getInstance().showInterstitial();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity)
                {
                    if (activity != null)
                    {
                        LogHelper.i(TAG, "onActivityPaused clear foreground " + activity.getClass().getSimpleName());
                    }

                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            try
                            {
                                activityLifecycleCallbacks.onActivityPaused(activity);
                            }
                            catch (Exception e)
                            {
                                LogHelper.e(TAG, e.getClass().getName() + " : "  + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity)
                {
                    // Decremented first, for every activity, so the count is already updated when
                    // subscribers see the stop.
                    --mActivityCount;
                    if (isLauncherActivity(activity))
                    {
                        // Elapsed milliseconds since the launcher activity started. Above one
                        // second it is turned into whole seconds by integer division, so 2500 ms
                        // gives 2.
                        long duration = System.currentTimeMillis() - mStartTime;
                        if (duration > 1000L)
                        {
                            long durationSeconds = duration / 1000L;
                        }
                    }

                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            try
                            {
                                activityLifecycleCallbacks.onActivityStopped(activity);
                            }
                            catch (Exception e)
                            {
                                LogHelper.e(TAG, e.getClass().getName() + " : "  + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
                {

                    // Unlike the other relays, this loop has no try block, so an exception from a
                    // subscriber propagates out of the callback and later subscribers are skipped.
                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            activityLifecycleCallbacks.onActivitySaveInstanceState(activity, bundle);
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity)
                {
                    if (activity != null)
                    {
                        LogHelper.i(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
                    }
                    for (ActivityLifecycleCallbacks activityLifecycleCallbacks : lifecycleCallbacks)
                    {
                        if (null != activityLifecycleCallbacks)
                        {
                            try
                            {
                                activityLifecycleCallbacks.onActivityDestroyed(activity);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

    /**
     * Accepts either the Application itself or any context whose application context is an
     * Application. Call it early, because events from before registration are never seen and
     * mActivityCount then misses their starts.
     */
    public void registerRootLifeCycle(Context mainActivity)
    {
        try
        {
            Application application = null;
            if (mainActivity instanceof Application)
            {
                application = (Application) mainActivity;
            }
            else
            {
                Context context = mainActivity.getApplicationContext();
                if (context instanceof Application)
                {
                    application = (Application) context;
                }
            }

            // Without an Application nothing is registered and lifeCycleSuccessRegister stays
            // false.
            if (application == null)
            {
                LogHelper.e(TAG, "not Application instance is achieved, malfunction of some mediation SDK may be found");
                return;
            }

            application.registerActivityLifecycleCallbacks(rootLifecycleCallback);
            lifeCycleSuccessRegister = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Subscribers only receive events that arrive after they are added; removal goes by the set's
     * equality, so the same object must be passed to unsubscribe.
     */
    public void subscribeLifeCycle(ActivityLifecycleCallbacks lifecycleCallback)
    {
        lifecycleCallbacks.add(lifecycleCallback);
    }

    public void unsubscribeLifeCycle(ActivityLifecycleCallbacks lifecycleCallback)
    {
        lifecycleCallbacks.remove(lifecycleCallback);
    }

    /**
     * Compares the activity's component with the component of the package's launch intent from
     * PackageManager.
     */
    private static boolean isLauncherActivity(Activity activity)
    {
        PackageManager packageManager = activity.getApplication().getPackageManager();
        Intent mainIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());

        ComponentName componentName = mainIntent.getComponent();
        return componentName.equals(activity.getComponentName());
    }
}
