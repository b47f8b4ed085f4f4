/*
 * Connects a Unity game to Android-side ad, analytics, download and agreement helpers. The public
 * methods are entry points that gate and route ad requests to AdController. AdController's
 * listener sends results, clicks and closes back through UnityPlayer.UnitySendMessage to the
 * "ADManager" object. onCreate reads the channel and analytics key from manifest metadata,
 * initializes Umeng and the ads manager, and starts a one-second timer whose ticks only count
 * between onResume and onPause. Many of the remaining public methods only log, do nothing or
 * return a constant.
 */
package com.talretix.unitybridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravotor.lib_ads.utils.Utils;
import com.dravotor.lib_ads.AdsManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import sdk.boot.core.Bootstrap;
import sdk.game.core.ads.AdController;
import sdk.game.core.ads.AdRefreshTask;
import sdk.game.core.callback.AdListener;
import app.agreement.AgreementHelper;
import app.agreement.ApkDownloader;
import app.agreement.EventReporter;
import app.agreement.PrefsUtil;
import sdk.host.core.HostManager;

import java.util.HashMap;
import java.util.Random;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Shared name that the one-argument AdResultCallUnity reads and then resets to "defult". No
     * other method in this class assigns it.
     */
    public static String AdName = "defult";

    public static final String TAG = "MainActivity.Unity";

    /**
     * Assigned in onCreate to the newest instance. applicationExit finishes the activity through
     * this field, so it is only valid after onCreate has run.
     */
    public static Activity activity;

    /**
     * Gates onKeyDown and onKeyUp. While it is false, key events return false without reaching the
     * superclass. It starts true, and setKeyEnable only ever sets it to true.
     */
    public boolean keyEnabled = true;
    public CountDownTimer timer;
    public boolean mIsDownload = false;
    public long nRewardLastTime = 0; // 激励视频最后显示的时间
    /**
     * Both cooldowns are in seconds because getCurTime divides milliseconds by 1000. With the
     * strict ">" comparison, a show at t=1000 blocks until t=1121.
     */
    public long nRewardCD = 2 * 60;//激励视频cd
    public long nVideoAdLastTime = 0; // 全屏视频最后显示的时间
    public long nVideoAdCD = 2 * 60;//全屏cd
    /**
     * Written by AdClosed and read by openAd, which skips "level_win" when the last closed ad was
     * "pass_mfzs".
     */
    public String lastAdName = "";

    public String cur_channel = "";
    public int curCount = 0;
    /**
     * The first refresh threshold is 61 to 90 seconds, because getRandomNum(30) returns 1..30.
     * onUpdate then switches to the longer 301..360 range.
     */
    public int refreshTicks = 60 + getRandomNum(30);
    public int b1 = 60 * 4 + 30 + getRandomNum(60);
    public long tickCount = 0;

    public boolean bflag = false;
    /**
     * True only between onResume and onPause, so background time is not counted toward refreshes.
     */
    public boolean isRunning = false;

    public boolean bFirstSplash = true;//是否第一次播放开屏广告

    // 每秒调用一次, 计数达到随机阈值后在UI线程执行刷新任务
    public void onUpdate() {
        // isRunning starts false, so no seconds are counted until a lifecycle callback sets it to
        // true. The timer keeps ticking either way.
        if (!isRunning) return;
        tickCount++;
        curCount++;
        // curCount counts only running seconds. When it reaches refreshTicks, the counter restarts
        // from zero.
        if (curCount >= refreshTicks) {
            curCount = 0;
            // runOnUiThread makes sure AdRefreshTask runs on the UI thread whatever thread calls
            // onUpdate.
            runOnUiThread(AdRefreshTask.INSTANCE);
            // Picks the next threshold, for example 300 + 42 = 342 seconds of running time.
            refreshTicks = 300 + getRandomNum(60);
        }
    }


    //Get Rand Number
    public static int getRandomNum(int max) {
        // Returns a value in 1..max inclusive, since nextInt(max) gives 0..max-1 and one is added.
        // For max of zero or below it returns the initial 1.
        int randnums = 1;
        Random rand = new Random();
        if (max > 0)
            randnums = rand.nextInt(max) + 1;
        return randnums;
    }

    /**
     * Returns a two-element array holding the device id and then the MAC. Both entries stay null
     * when context is null or a lookup throws, because the exception is swallowed.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
                Log.i("ak_dmm 1", "deviceid=" + deviceInfo[0]);
                Log.i("ak_dmm 1", "mac=" + deviceInfo[1]);
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }

    public void RunTimer() {
        // Long.MAX_VALUE as the total duration keeps the countdown going for the life of the
        // activity. onDestroy cancels it.
        long allTime = Long.MAX_VALUE;
        timer = new CountDownTimer(allTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onUpdate();
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void initAd(String yaml) {
        Utils.i("initAd");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Converts pixels to dp for the ads manager. For example, 1080 px at density 3.0 gives
        // 360.
        int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // The JSON lists platform entries. Each entry holds an "info" array of ad types, each with
        // a placement id and a "w" value.
        AdsManager.GetInstance().init(this, screenWidthDp, 0, "[{\"platform\":\"topon\",\"appid\":\"YOUR_TOPON_APP_ID\",\"name\":\"YOUR_TOPON_APP_KEY\",\"order\":1,\"info\":[{\"type\":\"splash\",\"adid\":\"YOUR_SPLASH_PLACEMENT_ID\",\"w\":100},{\"type\":\"banner\",\"adid\":\"YOUR_BANNER_PLACEMENT_ID\",\"w\":100},{\"type\":\"reward\",\"adid\":\"YOUR_REWARD_PLACEMENT_ID\",\"w\":50},{\"type\":\"interaction\",\"adid\":\"YOUR_INTERACTION_PLACEMENT_ID\",\"w\":100},{\"type\":\"video\",\"adid\":\"YOUR_VIDEO_PLACEMENT_ID\",\"w\":100},{\"type\":\"feed_high\",\"adid\":\"YOUR_FEED_PLACEMENT_ID\",\"w\":100}]}]");
        EventReporter.reportSdkInit();
    }

    private void onError(String s) {
        // Clears the ad-state flag so the controller no longer treats an ad as in progress.
        AdController.setAdState(false);
    }

    public void init() {
        // Success or failure is forwarded with the two-argument AdResultCallUnity, so the static
        // AdName is neither read nor reset on this path.
        AdController.setListener(new AdListener() {
            @Override
            public void onResult(boolean success, String adName) {
                AdResultCallUnity(success, adName);
            }

            @Override
            public void onClose(String adName) {
                AdClosed(adName);
            }

            @Override
            public void onClick(String adName) {
                AdClickedCallUnity(adName);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Utils.i("MainActivity onCreate");
        Bootstrap.init(this);

        // init runs one second later through the Unity player view's handler. Ad callbacks that
        // arrive before then are not forwarded by this listener.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000);

        // After four seconds, setKeyEnable sets keyEnabled to true.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyEnable();
            }
        }, 4000);

        Utils.Init(this);

        HostManager.getInstance().attach(this);

        ApplicationInfo appInfo = null;
        try {
            // If the lookup fails, the stack trace is printed and appInfo stays null. The metadata
            // reads below rely on it being found.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channel = appInfo.metaData.getString("AK_CHANNEL");
        cur_channel = channel;

        String umeng = appInfo.metaData.getString("UMENG_APPKEY");
        Utils.i("channel=" + channel + " umeng=" + umeng);
        // The Umeng app key and channel both come from manifest metadata. cur_channel is kept for
        // openAd's channel check.
        UMConfigure.init(this, umeng, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        EventReporter.setAppContext(this);

        // Ads are initialized before the timer starts. onUpdate does nothing until onResume sets
        // isRunning.
        initAd(null);
        RunTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.i("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request code 100 is treated as the splash returning. Only the first return triggers
        // preload, because bFirstSplash is cleared before the call.
        if (requestCode == 100 && bFirstSplash) {
            bFirstSplash = false;
            AdsManager.GetInstance().preload();
            Utils.i("开屏完成 执行其他预加载");
        }
    }

    @Override
    public void onBackPressed() {
        Utils.i("onBackPressed");
        super.onBackPressed();
    }

    public boolean isAdBeOpenInLevel(String adname,int i) {
        Utils.i("isAdBeOpenInLevel AdName ---nameAd str=" + adname + " i=" + i);
        // Always returns true whatever the name or level; the arguments are only logged.
        return true;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent)
    {
        if(!keyEnabled)
            return false;
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent)
    {
        if(!keyEnabled)
            return false;
        return super.onKeyUp(i, keyEvent);
    }

    public void showToast(String s) {
        // Posting to the UI thread lets callers on other threads show a toast.
        this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT);
                toast.show();
            }

        });
    }

    public String nativeGetConfigString()
    {
        Utils.i("nativeGetConfigString");
        // Returns the stored "video_conf" preference, passing "" as the default.
        return (String)PrefsUtil.getPref(this, "video_conf", "");
    }

    public boolean getAuditSwitch() {
        return false;
    }

    public boolean isAdReady(String s) {
        return true;
    }

    public static long getCurTime()
    {
        // Epoch seconds, the unit of both cooldown fields.
        return  System.currentTimeMillis() / 1000;
    }

    public boolean ShowRewardVideo(String adName)
    {
        long nCurTime = getCurTime();
        // Example: with nRewardLastTime=1000, a call at 1120 gives 120, which is not above 120, so
        // it returns false. A call at 1121 shows the ad and records 1121.
        if ((nCurTime - nRewardLastTime) > nRewardCD)
        {
            AdController.showRewardVideo(adName);
            nRewardLastTime = getCurTime();
            Utils.i("ShowRewardVideo 播放激励视频");
            return true;
        }
        Utils.i("ShowRewardVideo 激励视频广告冷却时间未到 nRewardLastTime=" + nRewardLastTime + " curTime=" + nCurTime);
        return false;
    }
    public boolean ShowInteractionVideoAd(String adName)
    {
        long nCurTime = getCurTime();
        // The same cooldown rule as ShowRewardVideo, but with its own timestamp, so reward and
        // full-screen cooldowns run independently.
        if ((nCurTime - nVideoAdLastTime) > nVideoAdCD)
        {
            AdController.showFullScreenVideo(adName);
            nVideoAdLastTime = getCurTime();
            Utils.i("ShowInteractionVideoAd 播放全屏视频");
            return true;
        }
        Utils.i("ShowInteractionVideoAd 全屏视频广告冷却时间未到 nVideoAdLastTime=" + nVideoAdLastTime + " curTime=" + nCurTime);
        return false;
    }

    public void openAd(String s) {
        Utils.i("openAd AdName1 is " + s + " lastAdName=" + lastAdName);

        // The first switch decides whether to dismiss after showing, and may return early. The
        // second switch chooses what to show.
        boolean bDismissAfter = true;
        switch (s)
        {
            case "buff_mfzs":
            case "level_fail_mfzs":
            case "skin_mfzs":
            case "double_fail_mfzs":
            case "double_mfzs":
                bDismissAfter = false;
                break;
            case "level_win":
                // Right after a "pass_mfzs" ad closes, a "level_win" request shows nothing and
                // skips the dismiss.
                if (lastAdName.equalsIgnoreCase("pass_mfzs"))
                {
                    return;
                }
                bDismissAfter = false;
                break;
            default:
                break;
        }

        switch (s) {
            case "level_win":
            case "level_fail":
            case "revive_video":
                // On the "yyb" channel these three names go through the full-screen cooldown gate.
                // On other channels they show a reward video with no cooldown.
                if (cur_channel.equalsIgnoreCase("yyb"))
                {
                    ShowInteractionVideoAd(s);
                }
                else
                {
                    AdController.showRewardVideo(s);
                }
                // Of the three names, only "revive_video" marks the ad state as active.
                if(s.equalsIgnoreCase("revive_video"))
                 AdController.setAdState(true);
                break;
            case "double_fail_mfzs":
            case "pass_mfzs":
                AdController.showRewardVideo(s);
                break;
            case "buff_mfzs":
            case "level_fail_mfzs":
            case "skin_mfzs":
            case "double_mfzs":
            case "dj_mfzs":
            case "rotary_mfzs":
            case "level_up_mfzs":
                // The ad state is set before the show request, so the controller sees it as active
                // when the show starts.
                AdController.setAdState(true);
                AdController.showRewardVideo(s);
                break;
            case "shop_mfzs":
                AdController.showRewardVideo(s);

                break;
            case "banner":
                AdController.showAd("banner");
                break;
            case "restart_game":
                AdController.showAd("banner");
                AdController.onGameRestart();
                break;
            // Unlisted names, such as "exit_game", show nothing but still reach the dismiss below.
            default:
                break;
        }
        // Dismiss runs for every name except those in the first switch's no-dismiss group. For
        // example, "pass_mfzs" and "banner" are dismissed after the request, while "skin_mfzs" is
        // not.
        if (bDismissAfter)
        {
            AdController.dismiss();
        }
    }
    public void openYsAd(String str, int i, int i2, int i3, int i4) {
        // The four integer arguments are only logged. The native ad is shown with the ad state set
        // active.
        Utils.i("openYsAd str=" + str + " i=" + i + " i2=" + i2 + " i3=" + i3 + " i4=" + i4);
        AdController.setAdState(true);
        AdController.showNativeAd();
    }

    public void closeAd(String str) {
        Utils.i("closeAd(" + str + ")");
        // The match is case-insensitive. Any other name is only logged.
        if (str.equalsIgnoreCase("load_msg"))
        {
            AdController.dismiss();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops onUpdate from counting while paused. The timer itself keeps ticking.
        isRunning=false;
        MobclickAgent.onPause(this);
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning=true;
        MobclickAgent.onResume(this);
    }


    @Override
    public void onDestroy() {
        // Cancelling here stops the ticks that would otherwise keep calling onUpdate after
        // destruction.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

    }

    public void setKeyEnable()
    {
        keyEnabled=true;
    }

    public void openMiniProgram(String s, String s2) {
        Utils.i("openMiniProgram");
    }

    /**
     * Finishes the activity held in the static field, then System.exit terminates the whole
     * process.
     */
    public void applicationExit() {
        Utils.i("applicationExit");
        activity.finish();
        //关闭当前的进程
        System.exit(0);
    }

    public void openActivityPage() {
    }

    public void openExitGame() {
        Utils.i("openExitGame");
        // "exit_game" falls through to the default in both switches of openAd, so the only effect
        // is a dismiss.
        openAd("exit_game");
    }

    public void openPrivacyPolicy() {
        Utils.i("openPrivacyPolicy");
        AgreementHelper.showPrivacyPolicy();
    }

    /**
     * This overload only logs. It does not route into openAd(String).
     */
    public void openAd(String s, int i, int i2, int i3, int i4) {
        Utils.i("openAd(siii) AdName is str=" + s + " i=" + i + " i2=" + i2 + " i3=" + i3 + " i4=" + i4);
    }

    public void exposure(String str, String str2) {

    }

    public void failLevel(String str, String str2) {
        Utils.i("failLevel:str=" + str + " str2=" + str2);
    }

    public void finishLevel(String str, String str2) {
        Utils.i("finishLevel:str=" + str + " str2=" + str2);

        // Finishing a level clears the ad-state flag. failLevel and startLevel only log.
        AdController.setAdState(false);
    }

    public void startLevel(String str) {
        Utils.i("startLevel:" + str);
    }

    public void notifyNotification(int i, String str, long j, int i2, HashMap hashMap) {
        // hashMap must be non-null, since toString is called on it for the log.
        Utils.i("notifyNotification i=" + i + " str=" + str +" map=" + hashMap.toString());
    }

    public void cancleNotification(int i) {
    }

    public void shockPhone() {

    }

    public String getDefaultFeeInfo() {
        return "";
    }

    public void AdResultCallUnity(boolean val){
        Utils.i("AdResultCallUnity(" + val + ")");
        String sendMessage;
        // The name comes from the static field, and the field is reset afterward. Example: AdName
        // "revive_video" with val false sends "revive_video#false", then AdName returns to
        // "defult".
        String adName = AdName;
        if (val)
        {
            sendMessage = String.format("%s#true", adName);
        }else
            sendMessage = String.format("%s#false", adName);
        AdName = "defult";
        UnityPlayer.UnitySendMessage("ADManager", "VideoCallBack", sendMessage);
    }

    public void AdResultCallUnity(boolean val, String adName){
        Utils.i("AdResultCallUnity(" + val + "," + adName + ")");
        String sendMessage;
        if (val)
        {
            // The message format is "<name>#true" or "<name>#false". Unlike the one-argument
            // version, this one leaves the static AdName untouched.
            sendMessage = String.format("%s#true", adName);
        }else
            sendMessage = String.format("%s#false", adName);
        UnityPlayer.UnitySendMessage("ADManager", "VideoCallBack", sendMessage);
    }

    private void AdClickedCallUnity(String adName)
    {
        Utils.i("AdClickedCallUnity(" + adName + ")");
        // The clicked ad's name is sent unchanged to the "AdClicked" method on "ADManager".
        UnityPlayer.UnitySendMessage("ADManager", "AdClicked", adName);
    }

    private void AdClosed(String adName)
    {
        Utils.i("MainActivity.AdClosed(" + adName + ")");
        // Recorded so that openAd can suppress a "level_win" that follows a "pass_mfzs" close.
        lastAdName = adName;

        boolean bEndAdState = true;
        // For these four names, closing shows the banner and leaves the ad state as it was. Every
        // other name clears the ad state.
        switch (adName) {
            case "pass_mfzs":
            case "buff_mfzs":
            case "revive_video":
            case "level_win":
                bEndAdState = false;
                break;
            default:
                break;
        }
        if(!bEndAdState)
        {
            AdController.showAd("banner");
        }
        else
        {
            AdController.setAdState(false);
        }

    }

    public boolean isMoreGameBtn() {
        return false;
    }

    public void openMoreGame() {
        Utils.i("openMoreGame");
    }

    public void openDialogWeb(String str, String str2) {
    }

    public void openInnerUrl(String str) {
        Utils.i("openInnerUrl(" + str + ")");
    }

    public void setGameName(String str) {
    }

    public String getCustomSwitch(String str) {
        return "";
    }

    public int getNetState() {
        return 0;
    }

    public String getGameList() {
        return "";
    }

    public void openUserAgreementNoCompany() {
        Utils.i("openUserAgreementNoCompany");
    }

    public void openUserAgreementByWeb() {
        Utils.i("openUserAgreementByWeb");
    }

    public void openUserAgreement() {
        Utils.i("openUserAgreement");
    }


    public void openFeedback() {
        Utils.i("openFeedback");
    }

    public void downloadApp(String strUrl) {
        Utils.i("downloadApp(" + strUrl + ")");

        // The download starts on the UI thread and is handed the application context, so it does
        // not hold a reference to the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApkDownloader.getInstance().download(MainActivity.this.getApplicationContext(), strUrl, "s");
            }
        });
    }

    public String getRedPacketSwitch() {
        return "";
    }

    public boolean CDKeyIsSupport()
    {
        Utils.i("CDKeyIsSupport");
        return false;
    }

    public void openAppraise() {
    }


    public void openActivityWeb(String str, String str2) {
    }

    public void openActivityNotice() {
    }

    /**
     * Reports exit as unsupported.
     */
    public boolean isSupportExit() {
        return false;
    }



    /**
     * The identity getters from here to getImsi return "" regardless of the actual app or device.
     */
    public String getAppid() {
        return "";
    }

    public String getPrjid() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getUuid() {
        return "";
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    public void getUserInfo(int i) {
    }

    public void login(int i) {
    }

    public void loginAndGetUserInfo(int i) {
    }

    public void getUserInfoResultCallUnity(boolean z, String str) {
    }

    /**
     * Reports every ad type as absent, while isAdReady always reports ready.
     */
    public boolean isAdTypeExist(String str) {
        return false;
    }

    public String getAppKey() {
        return "";
    }

    public void TJCustomEvent(String str) {
    }

    public void onPageStart(String str) {
    }

    public void onPageEnd(String str) {
    }

    public void TJCustomEvent(String str, String str2) {
    }

    public void TJCustomEvent(String str, HashMap hashMap) {
    }

    public void TJEventValue(String str, HashMap hashMap, int i) {
    }

    public String getAdPositionParam(String str, String str2) {
        return "";
    }

    public int getVideoLimitOpenNum() {
        return 0;
    }

    public String getSignature() {
        return "";
    }

    public String getVerName() {
        return "";
    }

    public String getPkgName() {
        return "";
    }

    public String getLsn() {
        return "";
    }

    public void TJPay(double d, double d2, int i) {
    }

    public void TJPayAndBuy(double d, String str, int i, double d2, int i2) {
    }

    public int getButtonType(int i) {
        return 0;
    }

    /**
     * The payment queries report payment as unavailable and default types as 0.
     */
    public boolean isPayReady() {
        return false;
    }

    public boolean isBillingPointExist(String str) {
        return false;
    }

    public int getDefaultPayType() {
        return 0;
    }

    public int getGiftCtrlFlagUse(int i) {
        return 0;
    }

    /**
     * Always 0.
     */
    public int getMarketType() {
        return 0;
    }
}
