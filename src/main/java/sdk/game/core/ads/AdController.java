package sdk.game.core.ads;

import android.app.Activity;

import com.dravotor.lib_ads.AdsControler;
import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.IBannerCallBack;
import com.dravotor.lib_ads.IInteractionCallBack;
import com.dravotor.lib_ads.IRewardVideoCallBack;
import com.dravotor.lib_ads.utils.Utils;

import app.ads.BannerAd;
import app.ads.FeedAd;
import app.agreement.EventReporter;
import sdk.game.core.callback.AdListener;
import sdk.host.core.HostManager;

/**
 * The game's ad entry points. Ads are shown on the host activity through lib_ads; results,
 * closes and clicks go back to the game through the AdListener under the name the game used.
 */
public final class AdController {
    private static final String BANNER = "banner";
    private static final String FEED_TYPE = "feed_high";
    private static final String FEED_PAGE = "game";
    private static final float FEED_WIDTH = 0.9f;
    /** Negative: the feed ad sits at the bottom of the screen. */
    private static final float FEED_TOP = -1f;

    private static volatile AdListener sListener;
    /** True while the game is in an ad flow (a rewarded video, revive, native ad); refreshes wait. */
    private static volatile boolean sAdState;

    private static Activity sViewsOwner;
    private static BannerAd sBanner;
    private static FeedAd sFeed;
    private static boolean sBannerShown;
    private static boolean sNativeShown;

    public static void setListener(AdListener listener) {
        sListener = listener;
    }

    public static void setAdState(boolean inAd) {
        sAdState = inAd;
    }

    public static void showRewardVideo(final String adName) {
        final Activity act = HostManager.getInstance().getActivity();
        if (act == null) {
            result(false, adName);
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.GetInstance().showRewardVideo(act, new RewardCallBack(adName), "", "", null);
            }
        });
    }

    /**
     * An interstitial full-screen video; a shown video counts as success when it closes.
     */
    public static void showFullScreenVideo(final String adName) {
        final Activity act = HostManager.getInstance().getActivity();
        if (act == null) {
            result(false, adName);
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsControler.GetInstance().showInteractionAd(act, AdsManager.mWidth, AdsManager.mHeight,
                        new InteractionCallBack(adName));
            }
        });
    }

    /**
     * Only "banner" is a known type; it is shown (or refreshed) at the bottom of the host activity.
     */
    public static void showAd(String type) {
        if (!BANNER.equals(type)) {
            Utils.i("AdController.showAd: unknown type " + type);
            return;
        }
        final Activity act = HostManager.getInstance().getActivity();
        if (act == null) return;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ensureViews(act);
                if (sBanner == null) sBanner = new BannerAd(act);
                sBanner.showBanner(sBannerCallBack);
                sBannerShown = true;
            }
        });
    }

    /**
     * A new round: the ad flow is over and the ads of the next round are loaded ahead.
     */
    public static void onGameRestart() {
        sAdState = false;
        AdsManager.GetInstance().preload();
    }

    /**
     * Closes the native (feed) ad, if one is shown.
     */
    public static void dismiss() {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sNativeShown = false;
                if (sFeed == null) return;
                String id = sFeed.adStack.isEmpty() ? FEED_TYPE : sFeed.adStack.peek();
                AdsManager.GetInstance().closeFeedAd(id);
                sFeed.contentFrame.removeAllViews();
                sFeed.setVisible(false);
            }
        });
    }

    public static void showNativeAd() {
        final Activity act = HostManager.getInstance().getActivity();
        if (act == null) return;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ensureViews(act);
                if (sFeed == null) sFeed = new FeedAd(act);
                sNativeShown = sFeed.showFeedAd("auto", FEED_TYPE, FEED_PAGE, FEED_WIDTH, FEED_TOP);
            }
        });
    }

    /**
     * Re-shows what is on screen so a new ad comes in, unless the game is in an ad flow.
     */
    static void refresh() {
        if (sAdState) return;
        if (sBannerShown) showAd(BANNER);
        if (sNativeShown) showNativeAd();
    }

    /** Views belong to one activity; a new host activity gets new ones. */
    private static void ensureViews(Activity act) {
        if (sViewsOwner != act) {
            sViewsOwner = act;
            sBanner = null;
            sFeed = null;
        }
    }

    private static void result(boolean success, String adName) {
        AdListener listener = sListener;
        if (listener != null) listener.onResult(success, adName);
    }

    private static void closed(String adName) {
        AdListener listener = sListener;
        if (listener != null) listener.onClose(adName);
    }

    private static void clicked(String adName) {
        AdListener listener = sListener;
        if (listener != null) listener.onClick(adName);
    }

    private static final IBannerCallBack sBannerCallBack = new IBannerCallBack() {
        @Override
        public void OnShow(String platform) {
        }

        @Override
        public void OnClick(String platform) {
            clicked(BANNER);
        }

        @Override
        public void OnClose(String platform) {
        }

        @Override
        public void OnShowFailed(String platform) {
            Utils.i("banner failed on " + platform);
        }
    };

    /** One result per show: the reward state at close, or false on an error first. */
    private static final class RewardCallBack implements IRewardVideoCallBack {
        private final String mName;
        private boolean mRewarded;
        private boolean mDone;

        RewardCallBack(String name) {
            mName = name;
        }

        @Override
        public void onLoadVideoDone(String platform) {
        }

        @Override
        public void onPlayStart(String platform) {
            EventReporter.reportRewardAdShow();
        }

        @Override
        public void onClick(String platform) {
            clicked(mName);
        }

        @Override
        public void onPlayEnd(String platform) {
            mRewarded = true;
        }

        @Override
        public void onPlayCancel(String platform) {
        }

        @Override
        public void onClose(String platform) {
            if (!mDone) {
                mDone = true;
                result(mRewarded, mName);
            }
            closed(mName);
        }

        @Override
        public void onError(String platform, String msg) {
            Utils.i("reward video error on " + platform + ": " + msg);
            if (!mDone) {
                mDone = true;
                result(false, mName);
            }
        }
    }

    private static final class InteractionCallBack implements IInteractionCallBack {
        private final String mName;
        private boolean mDone;

        InteractionCallBack(String name) {
            mName = name;
        }

        @Override
        public void OnShow(String platform) {
            EventReporter.reportInterVideoAdShow();
        }

        @Override
        public void OnClick(String platform) {
            clicked(mName);
        }

        @Override
        public void OnClose(String platform) {
            if (!mDone) {
                mDone = true;
                result(true, mName);
            }
            closed(mName);
        }

        @Override
        public void OnShowFailed(String platform) {
            if (!mDone) {
                mDone = true;
                result(false, mName);
            }
        }
    }
}
