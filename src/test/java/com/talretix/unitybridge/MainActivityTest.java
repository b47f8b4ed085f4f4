/*
 * Robolectric tests drive MainActivity through a full setup and then check what reaches the game
 * and the analytics layer, using the recording lists UnityPlayer.sent and MobclickAgent.sent. The
 * checks cover ad requests, cool-downs, the native and banner ads, the banner refresh timer, APK
 * downloads, dialogs and keys. Each test starts from startGame, which clears those lists, resets
 * AdController's listener and ad state, and clears the AdsControler and ApkDownloader singletons,
 * so no test inherits another's config, downloads or callbacks. Main-looper time only moves when a
 * test calls idle, listen or idleFor. Private and static fields are reached by reflection through
 * get and setStatic.
 */
package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dravotor.lib_ads.AdsControler;
import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.ChuanShanJia.FeedAd;
import com.dravotor.lib_ads.Topon.SplashActivity;
import com.gameanalytics.sdk.GameAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.BannerAd;
import app.ads.ConfirmDialog;
import app.agreement.ApkDownloader;
import app.agreement.FirstLaunchPrefs;
import sdk.game.core.ads.AdController;
import sdk.host.core.HostManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The ad config that toponSplashResultPreloadsOnce passes to AdsControler.init. It holds one
     * platform with order 1, a splash slot with adid "sp" and a reward slot with adid "rv", each
     * with w 100, so that showSplash finds a splash id and mToponReward has a slot to load.
     */
    private static final String TOPON = "[{\"platform\":\"topon\",\"appid\":\"a\",\"name\":\"k\",\"order\":1,\"info\":["
            + "{\"type\":\"splash\",\"adid\":\"sp\",\"w\":100},{\"type\":\"reward\",\"adid\":\"rv\",\"w\":100}]}]";
    /**
     * downloadIds is keyed by URL, so APK and APK2 must differ for the download tests to tell
     * their two requests apart.
     */
    private static final String APK = "http://127.0.0.1/game.apk";
    private static final String APK2 = "http://127.0.0.1/other.apk";

    /**
     * The controller is kept so refreshTimerRefreshesTheShownBanner can pause and resume the same
     * activity that act points at.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    /**
     * All resets run before buildActivity(...).setup(), because setup runs the activity's
     * lifecycle. Whatever that lifecycle records or creates is then the only state a test sees.
     */
    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        UnityPlayer.sent.clear();
        MobclickAgent.sent.clear();
        AdController.setListener(null);
        AdController.setAdState(false);
        // With mInstance cleared, the next GetInstance builds a new controller. Without this, an
        // init config from one test, such as TOPON or the one in failedAdIsReportedAsFalse, would
        // still be active in the next.
        setStatic(AdsControler.class, "mInstance", null);
        // Clears the downloader so its downloadIds map holds only this test's URLs.
        ApkDownloader.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
    }

    @Test
    public void startRunsTheGameInit() throws Exception {
        assertSame(act, HostManager.getInstance().getActivity());
        assertEquals("umeng_demo_appkey", UMConfigure.appKey);
        assertEquals("official", UMConfigure.channel);
        assertTrue(MobclickAgent.sent.contains("onEventObject page {SdkInit=SdkInit}"));
        assertEquals("YOUR_GAMEANALYTICS_GAME_KEY", GameAnalytics.gameKey);
        assertNotNull(act.findViewById(com.shuhyaki.cangmm.R.id.progressBar1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNotNull(act.timer);

        // A reward request made before one second of looper time has passed produces no callback.
        // It is dropped rather than queued: after the second passes, only "late" appears in
        // sent().
        AdController.showRewardVideo("early");
        idle();
        assertTrue(UnityPlayer.sent.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdController.showRewardVideo("late");
        idle();
        assertEquals(Arrays.asList("ADManager.VideoCallBack late#true"), sent());
        // AdsManager's own csj config chose the Pangle reward video.
        assertEquals("YOUR_VIDEO_CODE_ID", ((com.dravotor.lib_ads.ChuanShanJia.RewardVideo) get(AdsControler.GetInstance(), "mCsjReward")).mCodeId);
    }

    /**
     * A single pass_mfzs request gives a reward VideoCallBack and a RewardAdPageShow event. It
     * also attaches the banner layout, holding one ad view, directly under android.R.id.content.
     */
    @Test
    public void adsUnityAsksForReachUnity() throws Exception {
        listen();
        act.openAd("pass_mfzs");
        idle();
        assertEquals(Arrays.asList("ADManager.VideoCallBack pass_mfzs#true"), sent());
        assertTrue(MobclickAgent.sent.contains("onEventObject reward_ad_page_show {RewardAdPageShow=RewardAdPageShow}"));
        BannerAd banner = (BannerAd) get(AdController.class, "sBanner");
        assertSame(act.findViewById(android.R.id.content), banner.bannerLayout.getParent());
        assertEquals(1, banner.bannerLayout.getChildCount());

        banner.bannerLayout.getChildAt(0).performClick(); // a tap on the banner ad
        // Index 1, because the pass_mfzs VideoCallBack is already at index 0.
        assertEquals("ADManager.AdClicked banner", sent().get(1));

        // Hiding uses GONE rather than INVISIBLE, so a hidden banner takes no layout space.
        banner.setBannerVisible(false);
        assertEquals(View.GONE, banner.bannerLayout.getVisibility());
        banner.setBannerVisible(true);
        assertEquals(View.VISIBLE, banner.bannerLayout.getVisibility());
    }

    @Test
    public void openAdRoutesEachName() throws Exception {
        listen();
        List<String> expected = new ArrayList<>();
        for (String name : new String[]{"level_win", "level_fail", "revive_video", "double_fail_mfzs", "pass_mfzs", "shop_mfzs",
                "buff_mfzs", "level_fail_mfzs", "skin_mfzs", "double_mfzs", "dj_mfzs", "rotary_mfzs", "level_up_mfzs"}) {
            // idle after each name lets every callback arrive before the next request, so expected
            // grows by exactly one name#true entry per name, in loop order.
            act.openAd(name);
            idle();
            expected.add("ADManager.VideoCallBack " + name + "#true");
        }
        // right after a closed pass_mfzs, level_win shows nothing
        act.openAd("pass_mfzs");
        idle();
        act.openAd("level_win");
        // banner, restart_game and exit_game add no VideoCallBack, and level_win is suppressed, so
        // only the pass_mfzs entry is added here.
        act.openAd("banner");
        act.openAd("restart_game");
        act.openAd("exit_game");
        idle();
        expected.add("ADManager.VideoCallBack pass_mfzs#true");
        assertEquals(expected, sent());

        // on "yyb" the level ads are full-screen videos with a cool-down
        act.cur_channel = "yyb";
        // The second level_fail comes inside the cool-down and gets no callback. On this channel
        // the page-show event carries InterVideoAdPageShow instead of RewardAdPageShow.
        act.openAd("level_fail");
        act.openAd("level_fail");
        idle();
        expected.add("ADManager.VideoCallBack level_fail#true");
        assertEquals(expected, sent());
        assertTrue(MobclickAgent.sent.contains("onEventObject reward_ad_page_show {InterVideoAdPageShow=InterVideoAdPageShow}"));

        // the native ad stays for the listed names and is dismissed after the others
        act.openYsAd("ys", 0, 0, 0, 0);
        idle();
        // sFeed is read after openYsAd, so the feed views exist. buff_mfzs leaves rootLayout
        // VISIBLE, while banner turns it GONE.
        app.ads.FeedAd feed = (app.ads.FeedAd) get(AdController.class, "sFeed");
        act.openAd("buff_mfzs");
        idle();
        assertEquals(View.VISIBLE, feed.rootLayout.getVisibility());
        act.openAd("banner");
        idle();
        assertEquals(View.GONE, feed.rootLayout.getVisibility());
    }

    @Test
    public void coolDownsNativeAdAndClose() throws Exception {
        listen();
        // The reward cool-down is measured on getCurTime's scale from nRewardLastTime. r1 sets it
        // and r2 right after is refused. A last time 119 back is still refused, while 121 back is
        // accepted, so the limit lies at 120 or 121. Refused calls return false and send no
        // callback.
        assertTrue(act.ShowRewardVideo("r1"));
        assertFalse(act.ShowRewardVideo("r2"));
        act.nRewardLastTime = MainActivity.getCurTime() - 119;
        assertFalse(act.ShowRewardVideo("r3"));
        act.nRewardLastTime = MainActivity.getCurTime() - 121;
        assertTrue(act.ShowRewardVideo("r4"));
        idle();
        // The interaction-video cool-down is kept in nVideoAdLastTime, apart from the reward one.
        // i1 passes although r4 just ran, i2 is refused, and moving the time 121 back lets i3
        // through.
        assertTrue(act.ShowInteractionVideoAd("i1"));
        idle();
        assertFalse(act.ShowInteractionVideoAd("i2"));
        act.nVideoAdLastTime = MainActivity.getCurTime() - 121;
        assertTrue(act.ShowInteractionVideoAd("i3"));
        idle();
        assertEquals(Arrays.asList("ADManager.VideoCallBack r1#true", "ADManager.VideoCallBack r4#true",
                "ADManager.VideoCallBack i1#true", "ADManager.VideoCallBack i3#true"), sent());

        // openYsAd puts one view into contentFrame. closeAd("other") leaves the feed shown, while
        // closeAd("load_msg") sets rootLayout to GONE and removes that view.
        act.openYsAd("ys", 0, 0, 0, 0);
        idle();
        app.ads.FeedAd feed = (app.ads.FeedAd) get(AdController.class, "sFeed");
        assertEquals(View.VISIBLE, feed.rootLayout.getVisibility());
        assertEquals(1, feed.contentFrame.getChildCount());
        act.closeAd("other");
        assertEquals(View.VISIBLE, feed.rootLayout.getVisibility());
        act.closeAd("load_msg");
        assertEquals(View.GONE, feed.rootLayout.getVisibility());
        assertEquals(0, feed.contentFrame.getChildCount());
    }

    @Test
    public void failedAdIsReportedAsFalse() throws Exception {
        listen();
        // Re-initialises the shared controller with a single csj reward slot. With this config the
        // shop_mfzs reward and, on yyb, the level_win video both fail. Each failure still reaches
        // the game as a VideoCallBack ending in #false, in call order.
        AdsControler.GetInstance().init(act, "[{\"platform\":\"csj\",\"order\":1,\"info\":[{\"type\":\"reward\",\"adid\":\"\",\"w\":100}]}]", 360, 0);
        act.openAd("shop_mfzs");
        act.cur_channel = "yyb";
        act.openAd("level_win");
        idle();
        assertEquals(Arrays.asList("ADManager.VideoCallBack shop_mfzs#false", "ADManager.VideoCallBack level_win#false"), sent());
    }

    @Test
    public void toponSplashResultPreloadsOnce() throws Exception {
        AdsManager.GetInstance().showSplash(act, "splash", 3000);
        assertNull(shadowOf(act).getNextStartedActivityForResult());  // the csj config has no TopOn splash

        // After init with TOPON, showSplash starts SplashActivity for a result with request code
        // 100 and the splash adid "sp" in the extra adId.
        AdsControler.GetInstance().init(act, TOPON, 360, 0);
        AdsManager.GetInstance().showSplash(act, "splash", 3000);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("sp", started.intent.getStringExtra("adId"));
        // Building the started intent into a real activity and idling lets it finish itself with
        // result code 1.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        assertEquals(1, shadowOf(splash).getResultCode());

        // Delivering that result back to act clears bFirstSplash and leaves the reward video
        // loaded from the TOPON reward slot ready.
        shadowOf(act).receiveResult(started.intent, 1, null);
        idle();
        assertFalse(act.bFirstSplash);
        com.dravotor.lib_ads.Topon.RewardVideo reward = (com.dravotor.lib_ads.Topon.RewardVideo) get(AdsControler.GetInstance(), "mToponReward");
        assertTrue(reward.mRewardVideoAd.isAdReady());
    }

    @Test
    public void refreshTimerRefreshesTheShownBanner() throws Exception {
        listen();
        act.openAd("banner");
        idle();
        // mCsjBanner is the banner that openAd("banner") showed under the default config, and
        // mCurAdView is the view currently displayed.
        FeedAd banner = (FeedAd) get(AdsControler.GetInstance(), "mCsjBanner");
        View first = banner.mCurAdView;
        assertNotNull(first);
        banner.mLastTime = 0;  // older than the one-second refresh interval
        // Moving the clock by refreshTicks + 1 seconds lets the activity's timer reach its refresh
        // point, after which a different view is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(act.refreshTicks + 1));
        View second = banner.mCurAdView;
        assertNotSame(first, second);

        // in an ad flow the refresh waits
        AdController.setAdState(true);
        // mLastTime is cleared again, so the banner's own interval is not what holds the refresh
        // back; only the ad state can be.
        banner.mLastTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(act.refreshTicks + 1));
        assertSame(second, banner.mCurAdView);

        // in the background no second counts; back in front they count again
        controller.pause();
        // tickCount stays the same over five seconds of looper time while paused and grows within
        // one second after resume, so the timer counts only while the activity is resumed.
        long counted = act.tickCount;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(counted, act.tickCount);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(act.tickCount > counted);
    }

    @Test
    public void downloadAppInstallsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two different URLs are queued back to back, and the latest toast is the downloading
        // notice.
        act.downloadApp(APK);
        act.downloadApp(APK2);
        idle();
        assertEquals("正在下载安装包...", ShadowToast.getTextOfLatestToast());
        // A successful first download starts exactly one ACTION_VIEW with the package-archive MIME
        // type and a content URI from the asserted FileProvider authority. The following null
        // shows that the still-running second download started nothing.
        finishDownload(APK, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dianxinos.optimizer.duplay.fileprovider", install.getData().getAuthority());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the second download's end offers that APK once, and not the first one again
        finishDownload(APK2, DownloadManager.STATUS_SUCCESSFUL);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadCanBeRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // After a failed completion no install starts and no ACTION_DOWNLOAD_COMPLETE receiver is
        // left registered.
        act.downloadApp(APK);
        idle();
        finishDownload(APK, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

        // A retry enqueues a second request and registers exactly one receiver again.
        act.downloadApp(APK);
        idle();
        assertEquals(2, downloads().getRequestCount());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());

        // a retry that comes before the failure's broadcast starts the download again
        shadowOf(downloads().getRequest(ApkDownloader.getInstance().downloadIds.get(APK))).setStatus(DownloadManager.STATUS_FAILED);
        // The status is changed without a broadcast, yet the retry enqueues a third request while
        // the receiver count stays at one, so retrying never stacks receivers.
        act.downloadApp(APK);
        idle();
        assertEquals(3, downloads().getRequestCount());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    @Test
    public void privacyPolicyIsShown() {
        // The consent ConfirmDialog from setup closes on its positive button and clears the
        // first-launch flag. openPrivacyPolicy then shows a ConfirmDialog with the asserted title
        // and button text and its negative button GONE.
        ConfirmDialog consent = (ConfirmDialog) ShadowDialog.getLatestDialog();
        consent.positiveButton.performClick();
        assertFalse(consent.isShowing());
        assertFalse(FirstLaunchPrefs.isFirstLaunch(act));

        act.openPrivacyPolicy();
        idle();
        ConfirmDialog policy = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals("隐私政策", policy.titleView.getText().toString());
        assertEquals("知道了", policy.positiveButton.getText().toString());
        assertEquals(View.GONE, policy.negativeButton.getVisibility());
    }

    @Test
    public void toastKeysAndEvents() {
        act.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With keyEnabled false, back is not consumed. Four seconds of looper time set keyEnabled
        // true again, after which back returns true.
        act.keyEnabled = false;
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(act.keyEnabled);
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, down));

        // Resuming the activity logs an onResume for its class, and reportAdInit logs an AdInit
        // page event.
        assertTrue(MobclickAgent.sent.contains("onResume " + MainActivity.class.getName()));
        app.agreement.EventReporter.reportAdInit();
        assertTrue(MobclickAgent.sent.contains("onEventObject page {AdInit=AdInit}"));
    }

    /**
     * Waits one second of main-looper time. startRunsTheGameInit shows that ad requests made
     * before then produce no callback, so every ad test calls this first.
     */
    private void listen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Shadow of the system DownloadManager, used to count enqueued requests and to set a request's
     * status.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Finds the id the downloader stored for url and sets that request's status. Only then does it
     * broadcast ACTION_DOWNLOAD_COMPLETE with the id, so the request already holds its final
     * status when the broadcast is handled. The final idle runs the receiver.
     */
    private void finishDownload(String url, int status) {
        long id = ApkDownloader.getInstance().downloadIds.get(url);
        shadowOf(downloads().getRequest(id)).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /**
     * Runs every main-looper task already due, without moving the clock; delayed tasks need
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flattens each recorded message by joining entries 0 and 1 with a dot and adding entry 2
     * after a space. For example, {"ADManager", "VideoCallBack", "late#true"} becomes
     * "ADManager.VideoCallBack late#true".
     */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String[] s : UnityPlayer.sent) out.add(s[0] + "." + s[1] + " " + s[2]);
        return out;
    }

    /**
     * A Class owner means a static field read with a null target; any other owner is searched on
     * its runtime class. getDeclaredField sees only fields declared on that exact class, so an
     * inherited field throws NoSuchFieldException.
     */
    private static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /**
     * A null target only works for a static field; passing an instance field name makes Field.set
     * throw NullPointerException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
