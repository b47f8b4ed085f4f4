package com.galvotor.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.dianxinos.optimizer.duplay.R;
import com.gameanalytics.sdk.GameAnalytics;
import com.galvotor.InterstitialListener;
import com.galvotor.entity.strategy.Native;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughThreadPool;
import com.share.PkxShare;
import com.synovan.AdapterRepository;
import com.synovan.PkxMediation;
import com.synovan.PkxMediationObject;
import com.synovan.adapters.MintegralAdapter;
import com.weldedex.promo.PromoKit;
import com.weldedex.promo.sf.interstitial.InterstitialActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;
import testutil.Fresh;
import testutil.Wait;

/**
 * Each demo screen opened from the menu's button and tapped as a user would, on the stand-ins (rating: GradeTest;
 * banners: BannerTest; rewarded video: MediationFacadeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** A new process: the SDK started again on this test's app, a new mediation engine and adapters. */
    @Before
    public void freshSdk() throws Exception {
        UnityPlayer.currentActivity = null; // left by an earlier test's game activity
        Fresh.sdk(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(PkxMediationObject.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(AdapterRepository.getInstance(), "adapters")).clear();
        ReflectionHelpers.setStaticField(MintegralAdapter.class, "initState",
                Class.forName(MintegralAdapter.class.getName() + "$InitState").getEnumConstants()[0]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's pool has run what was queued (e.g. a strategy pull), so nothing lands in the next test. */
    @After
    public void settle() throws Exception {
        idle();
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ToughThreadPool.getInstance(), "mThreadPool");
        Wait.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Launches the menu once the strategy pull the start queued has run and stored its config. */
    private PoolSampleMainActivity menu() throws Exception {
        PoolSampleMainActivity menu = Robolectric.buildActivity(PoolSampleMainActivity.class).setup().get();
        settle();
        assertFalse(TextUtils.isEmpty(SharedPrefsUtils.getInstance(menu).getMediationConfig()));
        return menu;
    }

    /** Types the cache size into the menu, taps its button and returns the intent it started. */
    private static Intent tap(PoolSampleMainActivity menu, int button, String cacheSize) {
        ((EditText) menu.findViewById(R.id.anythink_myoffer_banner_view_id)).setText(cacheSize);
        click(menu, button);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Opens the screen the menu's button starts, as a user would. */
    private <T extends Activity> T open(int button, String cacheSize, Class<T> screen) throws Exception {
        PoolSampleMainActivity menu = menu();
        shadowOf(menu).clearNextStartedActivities();
        Intent intent = tap(menu, button, cacheSize);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private <T extends Activity> T open(int button, Class<T> screen) throws Exception {
        return open(button, "", screen);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuStartsAppsFlyerAndSplashAndOpensEveryScreen() throws Exception {
        AppsFlyerLib.getInstance().tracking = false;
        PoolSampleMainActivity menu = menu();
        // Phone state not held: the permissions are asked for and AppsFlyer waits for the answer.
        assertTrue(shadowOf(menu).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertFalse(AppsFlyerLib.getInstance().tracking);
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppsFlyerLib.getInstance().tracking);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        // The splash was put over the menu, shown, and closed when its countdown ran out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String log = ShadowLog.getLogsForTag("PKX_TAG").toString();
        assertTrue(log, log.indexOf("[PoolSampleMainActivity] onSplashShow") < log.indexOf("[PoolSampleMainActivity] onSplashClosed"));

        click(menu, R.id.anythink_plugin_640_banner_adchoice_icon);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        Object[][] buttons = {
                {R.id.download_success_size, PkxNativeActivity.class},
                {R.id.mintegral_sv_starlevel, VideoAdActivity.class},
                {R.id.edit_query, ListAct.class},
                {R.id.download_text, InterstitailActivity.class},
                {R.id.download_success_status, ExitSceneActivity.class},
                {R.id.accessibility_custom_action_9, GradeActivity.class},
                {R.id.action_bar, BannerAdActivity.class},
                {R.id.mintegral_rl_mediaview_root, UnityBannerWrapperActivity.class},
                {R.id.accessibility_custom_action_5, AppsFlyerTestActivity.class},
                {R.id.appdownloader_download_success_status, GATestActivity.class},
                {R.id.anythink_plugin_splash_native, DLInterstitialActivity.class},
                {R.id.message, ShareActivity.class},
                {R.id.dialog_title, MediationActivity.class}};
        for (Object[] button : buttons) {
            assertEquals(((Class<?>) button[1]).getName(), tap(menu, (Integer) button[0], "").getComponent().getClassName());
        }
        click(menu, R.id.mintegral_full_tv_display_content);
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The AppsFlyer test screen opens; its buttons do nothing.
        open(R.id.accessibility_custom_action_5, AppsFlyerTestActivity.class);
    }

    @Test
    public void cacheSizeFieldFeedsTheNativeScreens() throws Exception {
        // The list screen gets an int: empty or not a number gives 10, larger values are capped at 10, others pass.
        PoolSampleMainActivity menu = menu();
        shadowOf(menu).clearNextStartedActivities();
        String[][] cases = {{"", "10"}, {"25", "10"}, {"99999999999", "10"}, {"4", "4"}, {"-5", "-5"},
                {"abc", "10"}, {"-", "10"}, {"99999999999999999999", "10"}};
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), tap(menu, R.id.edit_query, c[0]).getIntExtra("cacheSize", 0));
        }
        // The native screen gets the raw text and falls back to 2 when it is not a number.
        assertEquals("abc", tap(menu, R.id.download_success_size, "abc").getStringExtra("cacheSize"));
        assertEquals(2, open(R.id.download_success_size, "", PkxNativeActivity.class).cacheSize);
    }

    @Test
    public void nativeScreenShowsTheAdCard() throws Exception {
        final PkxNativeActivity act = open(R.id.download_success_size, "3", PkxNativeActivity.class);
        assertEquals(3, act.cacheSize);
        final ViewGroup container = act.findViewById(R.id.accessibility_custom_action_25);
        click(act, R.id.appdownloader_download_text);
        assertEquals("缓存无广告", ShadowToast.getTextOfLatestToast());

        click(act, R.id.icon_group);
        Wait.until(() -> container.getChildCount() == 1);
        // The card is filled from the ad and registered with it, which shows the channel's ad.
        View card = container.getChildAt(0);
        assertTrue(card == act.rootview && act.titleView.getParent() == card);
        assertEquals(act.nativeAd.getDuData().getAdStarRating(), act.ratingView.getRating(), 0.01);
        assertTrue(ShadowLog.getLogsForTag("PkxNativeActivity").toString().contains("onDisplayed"));
        // A second load at once is refused, and the error is toasted.
        click(act, R.id.icon_group);
        assertEquals("Zc was re-loaded too frequently", ShadowToast.getTextOfLatestToast());

        click(act, R.id.accessibility_custom_action_28);
        Wait.until(() -> act.nativeAd.getTotal() > 0);
        click(act, R.id.appdownloader_download_text);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) != card);
    }

    @Test
    public void listScreenLoadsCards() throws Exception {
        final ListAct act = open(R.id.edit_query, "2", ListAct.class);
        final View load = act.findViewById(R.id.ifRoom);
        final ViewGroup list = act.findViewById(R.id.install_kllk_btn2);
        load.performClick();
        assertFalse(load.isEnabled());
        Wait.until(load::isEnabled);
        assertTrue(list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.app_store_tv) != null);

        // Two ads whose cover images arrive after the cards are laid out: each card gets its own image.
        String files = System.getProperty(StandInServer.SETTING) + "/files/";
        act.listener.onLoaded(Arrays.asList(ad(files + "bkg.png?card=1"), ad(files + "icon.png?card=2")));
        assertEquals(2, list.getChildCount());
        Wait.until(() -> covered(list.getChildAt(0)) && covered(list.getChildAt(1)));
    }

    /** An ad that has a cover image only, as a channel hands it to the list. */
    private static Native ad(String cover) {
        return (Native) Proxy.newProxyInstance(Native.class.getClassLoader(), new Class<?>[]{Native.class},
                (proxy, method, args) -> method.getName().equals("getAdCoverImageUrl") ? cover
                        : method.getReturnType() == float.class ? (Object) 0f : method.getReturnType() == int.class ? (Object) 0 : null);
    }

    private static boolean covered(View card) {
        return ((ImageView) card.findViewById(R.id.anythink_myoffer_iv_logo)).getDrawable() != null
                && card.findViewById(R.id.default_activity_button).getVisibility() == View.GONE;
    }

    @Test
    public void interstitialAndMediationScreens() throws Exception {
        final int is = 171542; // the interstitial sid in pkx_game_ids.json
        InterstitailActivity inter = open(R.id.download_text, InterstitailActivity.class);
        Wait.until(() -> PkxMediation.isInterstitialReady(is));
        final StringBuilder events = new StringBuilder();
        PkxMediation.setInterstitialListener(is, new InterstitialListener() { // the screen sets none
            public void onShowFail(int errcode) { events.append("fail "); }
            public void onDismissed() { events.append("dismissed "); }
            public void onPresent() { events.append("present "); }
            public void onClicked() { }
        });
        click(inter, R.id.mini);
        Wait.until(() -> events.toString().equals("present dismissed "));

        MediationActivity med = open(R.id.dialog_title, MediationActivity.class);
        Wait.until(() -> "onPlayable".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLog.clear();
        click(med, R.id.mintegral_full_animation_player);
        Wait.until(() -> ShadowLog.getLogsForTag("PKX_TAG").toString().contains("[MediationActivity] onClose"));
        click(med, R.id.appdownloader_download_size);
        Wait.until(() -> PkxMediation.isInterstitialReady(is));
        click(med, R.id.mintegral_fb_mediaview_layout);
        Wait.until(() -> ShadowLog.getLogsForTag("PKX_TAG").toString().contains("[MediationActivity] onDismissed"));
    }

    @Test
    public void promoScreenShowsInterstitialAndVideo() throws Exception {
        PromoKit.fresh(RuntimeEnvironment.getApplication()); // promo singletons bound to an earlier test's app
        final DLInterstitialActivity act = open(R.id.anythink_plugin_splash_native, DLInterstitialActivity.class);
        final int log = R.id.mintegral_playercommon_rl_root;
        // The strategy's new-user gate refuses the first show after a pull (4000), so the user taps again.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3 && app.peekNextStartedActivity() == null; i++) {
            click(act, R.id.promo_load);
            Wait.until(() -> text(act, log).startsWith("4000") || app.peekNextStartedActivity() != null);
        }
        assertEquals("is loaded", text(act, log));
        assertEquals(InterstitialActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // the cached promo.mp4
        // The video gates: the first show after a pull is refused, and shows must be 30 ms apart.
        final ViewGroup box = act.findViewById(R.id.install_kllk_btn1);
        for (int i = 0; i < 3 && box.getChildCount() == 0; i++) {
            Thread.sleep(50);
            click(act, R.id.promo_load_video);
            Wait.until(() -> text(act, log).startsWith("4000") || box.getChildCount() > 0);
        }
        assertEquals(1, ((ViewGroup) box.findViewById(R.id.frame_container)).getChildCount());
        assertTrue(((TextView) box.findViewById(R.id.tv_title)).getText().toString().startsWith("Promo "));
    }

    @Test
    public void gaScreenSendsEvents() throws Exception {
        GATestActivity act = open(R.id.appdownloader_download_success_status, GATestActivity.class);
        // The menu's launch inits GameAnalytics with the app's version.
        assertEquals("1.0", GameAnalytics.build);
        GameAnalytics.sent.clear();
        click(act, R.id.action_menu_divider);
        click(act, R.id.action_mode_bar_stub);
        click(act, R.id.ad_container);
        click(act, R.id.action_image);
        click(act, R.id.action_divider);
        assertEquals(Arrays.asList("design HighestLevel 10.0", "design HighestScore 100.0", "progression Start Level11",
                "progression Fail Level12 101.0", "progression Complete Level12 101.0"), GameAnalytics.sent);
    }

    @Test
    public void shareScreenSavesAndShares() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots kept from an earlier test's data dir
        ShareActivity act = open(R.id.message, ShareActivity.class);
        click(act, R.id.action_container);
        assertEquals("screen shot success!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot.png").length() > 0);

        click(act, R.id.action_context_bar);
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertEquals("image/png", share.getType());
        assertEquals("content://com.dianxinos.optimizer.duplay.fileprovider/pictures/screenshot.png",
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
        View bottom = act.findViewById(R.id.bottom);
        assertEquals(Color.BLUE, ((ColorDrawable) bottom.getBackground()).getColor());

        click(act, R.id.action_bar_title); // the screen is drawn and shared
        share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dianxinos.optimizer.duplay.fileprovider/pictures/share_screenshot.png",
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(act.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_screenshot.png").length() > 0);
        assertEquals(Color.parseColor("#009988"), ((ColorDrawable) bottom.getBackground()).getColor());

        // In a window smaller than the display (split-screen) the shot is taken too.
        act.getWindow().setLayout(200, 300);
        idle();
        int toasts = ShadowToast.shownToastCount();
        click(act, R.id.action_container);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("screen shot success!", ShadowToast.getTextOfLatestToast());

        PkxShare.shareScreenShot(act, null); // no image: the store link is shared as text
        share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dianxinos.optimizer.duplay",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitScreenShowsTheInterstitialOnLeaving() throws Exception {
        final int is = 171542;
        final ExitSceneActivity act = open(R.id.download_success_status, ExitSceneActivity.class);
        Wait.until(() -> PkxMediation.isInterstitialReady(is)); // filled on entry
        click(act, R.id.exit_leave);
        Wait.until(act::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("PKX_TAG").toString().contains("[ExitSceneActivity] onPresent"));
    }
}
