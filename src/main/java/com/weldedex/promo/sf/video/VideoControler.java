/*
 * Process-wide singleton that turns cached promo Data into an on-screen view. init binds a
 * context, a sid and the owning PromoVideo, and creates the VideoCacheManager the first time. load
 * reports ready data or asks the cache to refresh. show applies the display rules, counts the
 * show, marks the entry used and builds a title, a button and either a video player or an image
 * inside the given container. Every outcome reaches the registered VideoListener through
 * mPithListener, which reposts each event to the main thread. init must run before load, show or
 * isReadyToShow, because they use mVideoCacheManager directly.
 */
package com.weldedex.promo.sf.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.CarpError;
import com.galvotor.common.tough.R;
import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.Utils;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.sf.stump.PithListener;
import com.weldedex.promo.xv.DownloadHelper;
import com.weldedex.promo.xv.ImageLoaderHelper;
import com.weldedex.promo.xv.PromoCutHandler;
import com.weldedex.promo.xv.PromoReportHelper;
import com.weldedex.promo.xv.SharedPreUtils;

import java.io.File;

public class VideoControler {


    private static final String TAG = VideoControler.class.getSimpleName();
    private static VideoControler sInstance;
    public Context mContext;
	private int mSid;
	private VideoCacheManager mVideoCacheManager;
    private PromoVideoView promoVideoView;
    private ViewGroup mVideoContainer;
    private PromoVideo mPromoVideo;
    private View mVideoLayout;
    private VideoListener mAdListener;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private long startClick = 0;

    private VideoControler() {
    }


    /**
     * Creation is double-checked under the class lock, and after the first call every caller gets
     * the same instance.
     */
    public static VideoControler getInstance() {
        if (sInstance == null) {
            synchronized (VideoControler.class) {
                if (sInstance == null) {
                    sInstance = new VideoControler();
                }
            }
        }
        return sInstance;
    }
	
	
	
	/**
	 * Can be called again: the context, sid and PromoVideo are replaced, but the VideoCacheManager
	 * keeps the context and sid from the first call.
	 */
	public synchronized void init(Context context, PromoVideo promoVideo) {
		mContext = context;
		mSid = SharedPreUtils.getDLVdPid(mContext);
        this.mPromoVideo = promoVideo;
		if (mVideoCacheManager == null) {
			mVideoCacheManager = new VideoCacheManager(context, mSid, mPithListener);
		}
	}

    public void setListener(VideoListener adListener) {
        mAdListener = adListener;
    }


	
	public PromoVideoView getPromoVideoView() {
		return promoVideoView;
	}

    public View getVideoLayout() {
        return mVideoLayout;
    }

    public void load() {
		// A sid of 0 is refused with DL_SID_ZC_ERROR before any cache or network work.
		if (mSid == 0) {
			mPithListener.onError(CarpError.DL_SID_ZC_ERROR);
			return;
		}
		// Data that is already ready reports loaded without any network check; only a cache miss
		// needs connectivity.
		Data validData = mVideoCacheManager.getValidData();
		if (validData != null) {
			mPithListener.onLoaded();
		} else {
			if (!Utils.checkNetWork(mContext)) {
				mPithListener.onError(CarpError.NETWORK_ZC_ERROR);
				return;
			}
			// refresh does nothing if a request or download is already running, and the listener
			// then hears back only from that earlier work.
			mVideoCacheManager.refresh();
		}
	}

    /**
     * Steps run in order: strategy may veto the show. Otherwise the count and time are saved, and
     * the entry is marked invalid so the next getValidData removes it. The next video download
     * then starts, and the views are built.
     */
    public void show(ViewGroup container) {
        mVideoContainer = container;
        Data validData = mVideoCacheManager.getValidData();
        LogHelper.d(TAG, "开始 show");
        if (validData != null) {
            PromoReportHelper.reportInvokeShow(mContext, validData);
            // strategy returns true to block the show and has already reported why, so only the
            // error event is sent here.
            if (strategy(validData)) {
                mPithListener.onError(CarpError.DL_STRATEGY_ZC_ERROR);
                return;
            }

            // The count and time saved here are what strategy's cap and interval checks read on
            // the next show.
            SharedPreUtils.setDLVdShowNum(mContext, 1 + SharedPreUtils.getDLVdShowNum(mContext));
            SharedPreUtils.setDLVdShowTime(mContext);

            validData.setValid(false);
            mVideoCacheManager.loadNextVideo();

            ViewGroup layout = initLayout(validData);
            if (validData.isVideo()) {
                initVideo(layout, validData);
            } else {
                initImg(layout, validData);
            }
            PromoReportHelper.reportShow(mContext, validData, PromoReportHelper.AD_RESULT_SUCCESS);

        } else {
            mPithListener.onError(CarpError.NO_FILL);
        }
    }


    /**
     * Returns true when the show must be blocked. It checks, in order, the switch, the first-ever
     * show, the total cap and the minimum interval, and reports only the first reason that fails.
     */
    private boolean strategy(Data data) {
        boolean organicUser = SharedPrefsUtils.getInstance(mContext).getIsOrganicUser();
        int videoSwitch = SharedPreUtils.getDLVdSwitch(mContext);
        // Switch 1 allows only organic users, 2 only non-organic users and 3 everyone; any other
        // value blocks. Example: switch 2 with an organic user blocks.
        if (!(videoSwitch == 1 && organicUser || videoSwitch == 2 && !organicUser || videoSwitch == 3)) {
            PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_SW_0);
            return true;
        }

        // The first time this check is reached it only records the flag and blocks, so the first
        // show that passes the switch is skipped.
        if (SharedPreUtils.getDLVdNewUser(mContext) == 0) {
            SharedPreUtils.setDLVdNewUser(mContext, 1);
            PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_NEW_USER);
            return true;
        }

        int totalShows = SharedPreUtils.getDLVdShowTotal(mContext);
        // A total of 0 means there is no cap. With a total of 3 and 3 shows already recorded, the
        // next show is blocked.
        if (totalShows != 0 && SharedPreUtils.getDLVdShowNum(mContext) >= totalShows) {
            LogHelper.d(TAG, "Video 超出展示次数" + SharedPreUtils.getDLVdShowNum(mContext));
            PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_OUT_OF_COUNT);
            return true;
        }

        // The elapsed time is compared directly with the stored interval, in the same units as
        // currentTimeMillis. Example: a last show 30000 ms ago with an interval of 60000 gives
        // 30000 < 60000, so the show is blocked.
        if ((System.currentTimeMillis() - SharedPreUtils.getDLVdShowTime(mContext)) < SharedPreUtils.getDLVdTimeInterval(mContext)) {
            PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_INTERVAL);
            return true;
        }
        return false;
    }


    /**
     * inflate with a non-null root attaches the layout and returns that root, so mVideoLayout is
     * the container itself. The returned frame_container is the slot that initImg or initVideo
     * fills.
     */
    private ViewGroup initLayout(final Data data) {
        mVideoContainer.removeAllViews();
        mVideoLayout = LayoutInflater.from(mContext).inflate(R.layout.promo_video_layout, mVideoContainer);
        FrameLayout frame_container = mVideoLayout.findViewById(R.id.frame_container);
        TextView tv_title = mVideoLayout.findViewById(R.id.tv_title);
        TextView tv_action = mVideoLayout.findViewById(R.id.tv_action);
        tv_title.setText(data.getTitle());
        tv_action.setText(data.getButtonDes());

        mVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 2000 ms of the last handled one skip the report and the click
                // handling, but onClicked is still sent for every click. Example: clicks at 0 and
                // 1500 ms are reported once and notified twice.
                if (System.currentTimeMillis() - startClick > 2000) {
                    ToolDataWrapper toolDataWrapper = new ToolDataWrapper(data.adData);
                    startClick = System.currentTimeMillis();
                    PromoReportHelper.reportClick(mContext, toolDataWrapper);
                    new PromoCutHandler(mContext).handleClick(toolDataWrapper, false);
                }
                mPithListener.onClicked();
            }
        });
        return frame_container;
    }


    /**
     * getLayoutParams is only non-null after addView, which is why the view is added before its
     * size is set to fill the slot. FIT_XY stretches the image to the slot without keeping its
     * aspect ratio.
     */
    private void initImg(ViewGroup viewGroup, Data data) {
        viewGroup.removeAllViews();
        ImageView view = new ImageView(mContext);
        viewGroup.addView(view);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        ImageLoaderHelper.getInstance(mContext).displayImage(data.getIconUrl(), view, ImageLoaderHelper.getDefaultOptions());
    }

    /**
     * Plays the downloaded file from DownloadHelper's cache as a file URI, not the remote URL;
     * show only reaches this after getValidData has confirmed that the file exists.
     */
    private void initVideo(ViewGroup viewGroup, Data data) {
        promoVideoView = new PromoVideoView(mContext);
        viewGroup.removeAllViews();
        viewGroup.addView(promoVideoView);
        ViewGroup.LayoutParams layoutParams = promoVideoView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        promoVideoView.setLayoutParams(layoutParams);

        DownloadHelper helper = DownloadHelper.getInstance();
        String key = helper.getCacheKey(data.getVideoUrl());
        File cachedFile = helper.getCachedFile(key);
        String videoUrl = Uri.fromFile(cachedFile).toString();
        promoVideoView.setup(Uri.parse(videoUrl));
        LogHelper.d(TAG, "video uri -> " + videoUrl);
        promoVideoView.setVideoStateChangeListener(new VideoStateListener() {
            @Override
            public void onStateChange(VideoState current, VideoState target) {
                switch (current) {
                    case IDLE:
                        LogHelper.d(TAG, "IDLE");
                        break;
                    case PREPARING:
                        LogHelper.d(TAG, "preparing");
                        break;
                    case STARTED:
                        LogHelper.d(TAG, "STARTED");
                        break;
                    case PAUSED:
                        LogHelper.d(TAG, "PAUSED");
                        break;
                    case BUFFERING:
                        LogHelper.d(TAG, "BUFFERING");
                        break;
                    case ERROR:
                        LogHelper.d(TAG, "ERROR");
                        break;
                    case PREPARED:
                        LogHelper.d(TAG, "prepared");
                        // Playback starts itself once prepared, unless STARTED is already the
                        // requested target state.
                        if (target != VideoState.STARTED) {
                            promoVideoView.start();
                        }
                        break;
                    case PLAYBACK_COMPLETED:
                        LogHelper.d(TAG, "播放完成");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSeekComplete(int newPosition, int seekTime) {

            }
        });
    }


    /**
     * removeCallbacksAndMessages(null) also cancels listener events still queued on the main
     * handler, so they are not delivered after destroy.
     */
    public void destroy() {
        if (promoVideoView != null) {
            promoVideoView.stop();
            promoVideoView = null;
        }

		if (mVideoContainer != null) {
			mVideoContainer.removeAllViews();
		}
		mainHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returns true when getValidData finds a ready entry; as a side effect, that call also removes
	 * invalid entries from the front of the list.
	 */
	public boolean isReadyToShow() {
        Data validData = mVideoCacheManager.getValidData();
        return validData != null;
	}


	/**
	 * Bridge handed to VideoCacheManager. Each event is posted to the main thread and delivered
	 * with mPromoVideo as the source, and it is dropped when no listener is set at the time it
	 * arrives.
	 */
	private PithListener mPithListener = new PithListener() {
		@Override
		public void onError(final CarpError adCarpError) {
			if (mAdListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdListener.onError(mPromoVideo, adCarpError);
                    }
                });
			}
		}

		@Override
		public void onLoaded() {
			if (mAdListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdListener.onLoaded(mPromoVideo);
                    }
                });
			}
		}

		@Override
		public void onClicked() {
            if (mAdListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdListener.onClicked(mPromoVideo);
                    }
                });
            }
        }
	};

}
