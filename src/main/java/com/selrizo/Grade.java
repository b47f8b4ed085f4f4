/*
 * Decides when to show an in-app rating dialog and acts on the user's star choice. init loads the
 * remote settings and the organic-user flag into static fields. showRatingDialogUntilPermit then
 * checks them together with the stored preferences: a "don't show again" flag, the show count, and
 * a wait measured from a stored timestamp. When all allow it, the dialog is shown on the UI
 * thread. A 5-star choice, or the encourage button at GOTO_GP_STARS or above, opens the store page
 * through rateNow, which falls back to a browser, and stops further prompts. Lower ratings open
 * FeedbackDialog and restart the wait through remindLater.
 */
package com.selrizo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.apprater.FeedbackDialog;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ThreadUtils;
import com.galvotor.stump.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade {
    private final static String TAG = Grade.class.getSimpleName();
    /**
     * Name of the private preferences file. It holds the first-launch timestamp, the "don't show
     * again" and "remind later" flags, and the show count.
     */
    private static final String PREF_NAME = "apprater";
    private static final String PREF_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_REMIND_LATER = "remindmelater";
    private static final String PREF_SHOW_COUNT = "show_count";
    /**
     * Upper limit on stored show counts. Once PREF_SHOW_COUNT reaches 10, the dialog is never
     * offered again.
     */
    private static final int TOTAL_SHOW_TIME = 10;
    /**
     * Hours to wait before the first prompt. Only setFirstShowTime changes it; init does not.
     */
    private static int HOURS_UNTIL_PROMPT = 24;
    /**
     * 0 disables the dialog, 1 shows it only to organic users, 2 only to non-organic users. Any
     * other value applies no filter.
     */
    private static int APPRATER_SWITCH = 0;
    private static int HOURS_UNTIL_PROMPT_FOR_REMIND_LATER = 24;
    /**
     * Star threshold for the encourage button. Ratings at or above it go to the store, lower ones
     * to the feedback dialog.
     */
    private static int GOTO_GP_STARS = 3;
    private static int RATING_DIALOG_NEW = 0;
    /**
     * Reported as 1 when the encourage button was pressed and 0 for back or cancel. Dialog
     * callbacks share it through this static field.
     */
    private static int encourage = 0;
    private static boolean isOrganic = false;
    /**
     * Last star value chosen in the dialog. It is shared by the callbacks and reset to 0 by
     * remindLater.
     */
    private static float ratingStars = 0;
    public static void setFirstShowTime(int hour) {
        HOURS_UNTIL_PROMPT = hour;
    }
    private static void setSwitch(int rate) {
        APPRATER_SWITCH = rate;
    }

    private static void setHoursUntilPromptForRemindLater(int hour) {
        HOURS_UNTIL_PROMPT_FOR_REMIND_LATER = hour;
    }

    private static void setGotoGpStars(int gotoGpStars) {
        GOTO_GP_STARS = gotoGpStars;
    }

    private static void setRatingDialogNew(int ratingDialog) {
        RATING_DIALOG_NEW = ratingDialog;
    }
    
    /* Getters */
    public static Uri getMarketURI(Context context) {
        return Uri.parse(marketLink + getPackageName(context));
    }

    public static Uri getMarketBrowserURI(Context context) {
        return Uri.parse(marketBrowserLink + getPackageName(context));
    }

    protected static String getPackageName(Context context) {
        return context.getPackageName();
    }
    
    /*
     * Shows the rating dialog once the configured switch, show count and waiting time allow it
     */
    public static void showRatingDialogUntilPermit(final Activity activity) {
        // init runs first so that the switch and wait values come from the latest remote config.
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        init(activityRef.get());
        final SharedPreferences prefs = activityRef.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(APPRATER_SWITCH==0)return;
        if(APPRATER_SWITCH==1&&!isOrganic)return;
        if(APPRATER_SWITCH==2&&isOrganic)return;
        if(prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The count is written only when the user acts on a dialog, so dialogs dismissed without a
        // callback do not count.
        if (prefs.getInt(PREF_SHOW_COUNT, 0) >= TOTAL_SHOW_TIME) {
            return;
        }
        int hours = HOURS_UNTIL_PROMPT;
        // After "remind later" the wait uses the remote "interval" value instead of
        // HOURS_UNTIL_PROMPT.
        if (prefs.getBoolean(PREF_REMIND_LATER, false)) {
            hours = HOURS_UNTIL_PROMPT_FOR_REMIND_LATER;
        }
        // Waiting for some time to pass
        Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCHED, 0);
        // With no stored timestamp, the wait starts now and the timestamp is saved by the commit
        // at the end.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
        }
        // Computed in long milliseconds, so a month's wait does not overflow. For example, 24
        // hours gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
        if (System.currentTimeMillis() >= date_firstLaunch + (hours * 60 * 60 * 1000L)) {
            // The dialog is posted to the UI thread. The same editor is passed on so its callbacks
            // can write through it later.
            showAppRateDialog(activityRef.get(), editor);
        }
        // This runs whether or not the dialog was shown, so a new first-launch timestamp is saved
        // either way.
        commitOrApply(editor);
    }

    private static void rateNow(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(getMarketURI(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the intent to the store package. If that app is missing, startActivity throws and
        // the catch opens the web page instead.
        intent.setPackage(GOOGLE_PLAY);
        try {
            LogHelper.d(TAG, "Goto GooglePlay");
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.d(TAG, "Goto GooglePlay failed:", e);
            // Start browser here
            startBrowser(context);
        }
    }

    /**
     * Opens the web store page in a browser. It prefers the first name in
     * Utils.getPriorityBrowsers that is installed, and otherwise uses the first activity the
     * package manager lists.
     */
    private static void startBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(getMarketBrowserURI(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pManager = context.getPackageManager();
        // With no activity able to handle the web link, only a toast is shown.
        if (null != pManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String priorityPkg = null;
            List<ResolveInfo> actInfos = pManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isDesignated = false;
            List<String> priorityBrowsers = Utils.getPriorityBrowsers(context);
            // The outer loop follows the priority list order, so an earlier entry wins even if a
            // later one is also installed.
            for (String browser : priorityBrowsers) {
                for (ResolveInfo actInfo : actInfos) {
                    LogHelper.d(TAG, "for loop browser : " + browser + ", actInfo.packageName : "
                            + actInfo.activityInfo.packageName);
                    if (browser.equals(actInfo.activityInfo.packageName)) {
                        priorityPkg = browser;
                        isDesignated = true;
                        break; // got it
                    }
                }
                if (isDesignated) {
                    break;
                }
            }
            if (priorityPkg == null) {
                priorityPkg = actInfos.get(0).activityInfo.packageName;
            }
            intent.setPackage(priorityPkg);
            LogHelper.d(TAG, "Goto browser");
            // Custom-tab extras are added so a browser that supports them can open the page in a
            // tab.
            intent.putExtra("android.support.customtabs.extra.SESSION", context.getPackageName());
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            context.startActivity(intent);
        } else {
            LogHelper.d(TAG, "Goto browser failed.");
            LogHelper.d(TAG, "No browser or Google Play installed");
            Toast.makeText(context, "No browser or Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    private static void showAppRateDialog(final Context context, final SharedPreferences.Editor editor) {
        
        ThreadUtils.runOnUi(new Runnable() {
            
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // The count this showing would bring, read fresh on the UI thread. It is stored
                // only by the action the user takes.
                int show_count = prefs.getInt(PREF_SHOW_COUNT, 0) + 1;
                if(1==RATING_DIALOG_NEW){
                    final GradeDialogNew ratingDialogNew = new GradeDialogNew(context);
                    ratingDialogNew.setOnDialogClickListener(new GradeDialogNew.OnDialogClickListener() {
                        @Override
                        public void onRatingChangedListener(float stars) {
                            ratingStars = stars;
                            ratingDialogNew.stopAnimation();
                            // Choosing exactly 5 stars goes to the store at once, without the
                            // encourage button, and turns the prompt off for good.
                            if(stars==5f){
                                LogHelper.d(TAG, "5 stars");
						        rateNow(context);
						        if (editor != null) {
                                	editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                                	editor.putInt(PREF_SHOW_COUNT, show_count);
                                	commitOrApply(editor);
                            	}
						        ratingDialogNew.dismiss();
						        StatsReportHelper.reportRatingDialogShowResult(context,show_count,encourage,ratingStars);
                            } 
                        }
                        
                        @Override
                        public void onImageBackButtonClickListener() {
                            encourage = 0;
                            remindLater(context, editor, ratingDialogNew, show_count);
                            StatsReportHelper.reportStarEventName(context, "close");
                        }
                        
                        @Override
                        public void onEncourageButtonClickListener() {
                            encourage = 1;
                            // Ratings below GOTO_GP_STARS open the feedback dialog instead of the
                            // store. The value is copied to temp because remindLater resets
                            // ratingStars to 0.
                            if(ratingStars<GOTO_GP_STARS){
                                // For example, with GOTO_GP_STARS 3 and 2 stars chosen, the wait
                                // restarts and FeedbackDialog gets 2.
                                float temp=ratingStars;
                                remindLater(context, editor, ratingDialogNew, show_count);
                                FeedbackDialog feedback = new FeedbackDialog(context,temp);
                                feedback.show();
                                StatsReportHelper.reportFeedBackEventName(context, "rr_show");
                            }else{
                            	rateNow(context);
                                if (editor != null) {
                                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                                    editor.putInt(PREF_SHOW_COUNT, show_count);
                                    commitOrApply(editor);
                                }
                                ratingDialogNew.dismiss();
                                StatsReportHelper.reportRatingDialogShowResult(context,show_count,encourage,ratingStars);
                            }
                        }
                    });
                    // Dismissing the dialog by cancel counts like the back button and restarts the
                    // wait.
                    ratingDialogNew.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            encourage = 0;   
                            remindLater(context, editor, ratingDialogNew, show_count);
                           }
                    });
                    ratingDialogNew.show();
                }else{
                    final GradeDialog ratingDialog = new GradeDialog(context);
                    ratingDialog.setOnDialogClickListener(new GradeDialog.OnDialogClickListener() {
                        @Override
                        public void onRatingChangedListener(float stars) {
                            ratingStars = stars;
                            if(stars==5f){
                                LogHelper.d(TAG, "5 stars");
                                rateNow(context);
                                if (editor != null) {
                                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                                    editor.putInt(PREF_SHOW_COUNT, show_count);
                                    commitOrApply(editor);
                                }
                                ratingDialog.dismiss();
                                StatsReportHelper.reportRatingDialogShowResult(context,show_count,encourage,ratingStars);
                            }
                        }
                        @Override
                        public void onImageBackButtonClickListener() {
                            encourage = 0;
                            remindLater(context, editor, ratingDialog, show_count);
                        }
                        
                        @Override
                        public void onEncourageButtonClickListener() {
                            encourage = 1;
                            if(ratingStars<GOTO_GP_STARS){
                                float temp=ratingStars;
                                remindLater(context, editor, ratingDialog, show_count);
                                FeedbackDialog feedback = new FeedbackDialog(context,temp);
                                feedback.show();
                                StatsReportHelper.reportFeedBackEventName(context, "rr_show");
                            }else{
                                rateNow(context);
                                if (editor != null) {
                                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                                    editor.putInt(PREF_SHOW_COUNT, show_count);
                                    commitOrApply(editor);
                                }
                                ratingDialog.dismiss();
                                StatsReportHelper.reportRatingDialogShowResult(context,show_count,encourage,ratingStars);
                            }
                        }
                    });
                    ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            encourage = 0;   
                            remindLater(context, editor, ratingDialog, show_count);
                           }
                    });
                    ratingDialog.show();
                }
                // Reported once per build of the dialog, after show is called, whichever type was
                // used.
                StatsReportHelper.reportStarEventName(context, "show");
            }

        });
    }
    /**
     * Called for back, cancel and low ratings. It keeps the prompt enabled, sets the remind-later
     * flag and restarts the wait from now by overwriting the first-launch timestamp. It also
     * stores the show count, dismisses the dialog and reports before clearing ratingStars.
     */
    private static void remindLater(Context context,SharedPreferences.Editor editor,GradeDialog ratingDialog,int show_count){
        if (editor != null) {
            editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
            editor.putBoolean(PREF_REMIND_LATER, true);
            long date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
            editor.putInt(PREF_SHOW_COUNT, show_count);
            commitOrApply(editor);
        }
        ratingDialog.dismiss();
        StatsReportHelper.reportRatingDialogShowResult(context,show_count,encourage,ratingStars);
        // Cleared after reporting so the next dialog starts with no stars chosen.
        ratingStars = 0;
    }
    @SuppressLint("NewApi")
    private static void commitOrApply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Loads the organic flag and the JSON rater config from SharedPrefsUtils into the static
     * settings. Empty or unparsable config leaves the previous values in place.
     */
    public static void init(Context context) {
        SharedPrefsUtils sharedPrefsUtils = SharedPrefsUtils.getInstance(context);
        isOrganic = sharedPrefsUtils.getIsOrganicUser();
        String raterObject = sharedPrefsUtils.getRaterConfig();
        if (raterObject != null && raterObject.length() > 0) {
            try {
                JSONObject config = new JSONObject(raterObject);
                // optInt gives 0 for missing keys, so a config without "switch" disables the
                // dialog and one without "interval" makes the remind-later wait zero hours.
                int appraterSwitch = config.optInt("switch");
                int hoursUntilPromptForRemindLater = config.optInt("interval");
                int gotoGpStars = config.optInt("gp_stars");
                int newRatingDialog = config.optInt("new_rating_dialog");
                setSwitch(appraterSwitch);
                setHoursUntilPromptForRemindLater(hoursUntilPromptForRemindLater);
                // 0 is taken as "not set", so the default threshold of 3 stays.
                if(gotoGpStars!=0){
                    setGotoGpStars(gotoGpStars);
                }
                // Only the value 1 is copied, so once set to 1 the new dialog stays chosen until
                // the process ends.
                if(newRatingDialog==1){
                    setRatingDialogNew(newRatingDialog);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package name of the store app that rateNow targets.
     */
    public static final String GOOGLE_PLAY = "com.android.vending";
    private static final String marketLink = "market://details?id=";
    private static final String marketBrowserLink = "https://play.google.com/store/apps/details?id=";
}
