/*
 * Single shared coordinator between the app-facing interstitial and its cache and activity. init
 * must run before load, show or isReadyToShow, since it creates the cache manager, reads the slot
 * id from shared preferences and stores the PromoInterstitial passed back in callbacks. load
 * reports an already cached ad or starts a network refresh. show runs the strategy check and opens
 * InterstitialActivity for the first valid ad. Every outcome goes through mInternalAdListener,
 * which reposts it to the main thread for the app's listener.
 */
package com.weldedex.promo.sf.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvotor.CarpError;
import com.galvotor.stump.Utils;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.xv.PromoReportHelper;
import com.weldedex.promo.xv.SharedPreUtils;

public class InterstitialControler {
	private static InterstitialControler mInstance;
	private int mSid;
	private Context mContext;
	private InterstitialCacheManager mAdCacheManager;
	
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private InterstitialPromoListener mAdListener;
	private PromoInterstitial mPromoInterstitial;
	
	private InterstitialControler() {}
	
	public static InterstitialControler getInstance() {
		if (mInstance == null) {
			synchronized (InterstitialControler.class) {
				if (mInstance == null) {
					mInstance = new InterstitialControler();
				}
			}
		}
		return mInstance;
	}
	
	public synchronized void init(Context context, PromoInterstitial promoInterstitial) {
		this.mContext = context;
		this.mSid = SharedPreUtils.getDLIsPid(mContext);
		this.mPromoInterstitial = promoInterstitial;
		// The cache manager is built once, so later init calls update context, sid and
		// interstitial while the cache keeps its first context and sid.
		if (mAdCacheManager == null) {
			mAdCacheManager = new InterstitialCacheManager(context, mSid, mInternalAdListener);
		}
	}
	
	public void setListener(InterstitialPromoListener adListener) {
		this.mAdListener = adListener;
	}
	
	public void load() {
		// A zero sid stops loading with DL_SID_ZC_ERROR before the cache is consulted.
		if (mSid == 0) {
			mInternalAdListener.onError(CarpError.DL_SID_ZC_ERROR);
			return;
		}
		
		Data validData = mAdCacheManager.getValidData();
		if (validData != null) {
			//有效数据
			mInternalAdListener.onLoaded();
		} else {
			//无可用广告则进行网络申请
			//是否联网
			if (!Utils.checkNetWork(mContext)) {
				mInternalAdListener.onError(CarpError.NETWORK_ZC_ERROR);
				return;
			}
			
			mAdCacheManager.refresh();
		}
		
	}
	
	public synchronized void show(String strategyState) {
		Data validData = mAdCacheManager.getValidData();
		if (validData != null) {
			PromoReportHelper.reportInvokeShow(mContext, validData);
			InterstitialStrategy strategy = new InterstitialStrategy(mContext, strategyState);
			// A true result means the strategy blocks this show; otherwise strategy.show() runs
			// before the activity starts.
			if (strategy.strategy(validData)) {
				//回调插屏策略被拦截
				mInternalAdListener.onError(CarpError.DL_STRATEGY_ZC_ERROR);
				return;
			}
			strategy.show();
			InterstitialActivity.startActivity(mContext, validData);
			// Marking the entry invalid makes the next getValidData remove it, so each cached
			// entry is shown at most once.
			validData.setValid(false);
		} else {
			//回调没广告进行填充
			mInternalAdListener.onError(CarpError.NO_FILL);
		}
	}
	
	public void destroy() {
		// Removes only pending posts on the shared main handler; cache and listeners are kept.
		mainHandler.removeCallbacksAndMessages(null);
	}
	
	public boolean isReadyToShow() {
		Data validData = mAdCacheManager.getValidData();
		return validData != null;
	}
	
	/**
	 * Each callback does nothing without an app listener and otherwise posts to the main looper,
	 * so app code runs on the main thread whichever thread reported.
	 */
	public InterstitialPithListener mInternalAdListener = new InterstitialPithListener() {
		@Override
		public void onInterstitialDisplayed() {
			if (mAdListener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdListener.onDisplayed(mPromoInterstitial);
					}
				});
			}
		}
		@Override
		public void onInterstitialDismissed() {
			if (mAdListener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdListener.onDismissed(mPromoInterstitial);
					}
				});
			}
		}
		@Override
		public void onError(final CarpError adCarpError) {
			if (mAdListener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdListener.onError(mPromoInterstitial, adCarpError);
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
						mAdListener.onLoaded(mPromoInterstitial);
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
						mAdListener.onClicked(mPromoInterstitial);
					}
				});
			}
		}
	};
}
