/*
 * Holds the ad Data list for one slot id and refills it from the network. refresh asks
 * PromoRequestHelper for ads with this object as the callback. onStart marks a request as in
 * flight, and further refresh calls are dropped until onSuccess or onFail clears the flag. A
 * successful response replaces the list, starts caching each background image and calls onLoaded.
 * getValidData picks the first usable entry and prunes the unusable ones it passes.
 */
package com.weldedex.promo.sf.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvotor.CarpError;
import com.galvotor.stats.StatsReportHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.ToughRestCallback;
import com.galvotor.stump.Utils;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.sf.stump.Model;
import com.weldedex.promo.xv.ImageLoaderHelper;
import com.weldedex.promo.xv.PromoReportHelper;
import com.weldedex.promo.xv.PromoRequestHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterstitialCacheManager implements ToughRestCallback<Model> {
	public static final String TAG = InterstitialCacheManager.class.getSimpleName();
	private List<Data> mDataList;
	private Context mContext;
	private int mSid;
	private boolean requestAdLoading;
	private InterstitialPithListener mInternalAdListener;
	
	public InterstitialCacheManager(Context context, int sid, InterstitialPithListener internalAdListener) {
		this.mDataList = Collections.synchronizedList(new LinkedList<Data>());
		this.mContext = context;
		this.mSid = sid;
		this.mInternalAdListener = internalAdListener;
	}
	
	/**
	 * Walks in list order, removing invalid entries and entries whose package is already installed
	 * (reporting each), and returns the first valid uninstalled entry or null; entries after it
	 * stay unchecked.
	 */
	public Data getValidData() {
		Data ret = null;
		Iterator<Data> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			Data next = iterator.next();
			if (!next.isValid()) {
				iterator.remove();
				continue;
			}
			//如果未安装,break, return
			if (!Utils.isAppInstalled(mContext, next.getPkg())) {
				//资源准备就绪
				ret = next;
				break;
			} else {
				//回报该资源无用
				PromoReportHelper.reportIsInstalled(mContext, next);
				iterator.remove();
			}
		}
		return ret;
	}
	
	public void refresh() {
		if (requestAdLoading) {
			return;
		}
		PromoRequestHelper.loadNetAd(mContext, mSid, this);
	}
	
	@Override
	public void onStart() {
		requestAdLoading = true;
	}
	
	@Override
	public void onSuccess(int status, Model objRet) {
		requestAdLoading = false;
		// Earlier entries are discarded even if never shown.
		mDataList.clear();
		mDataList.addAll(objRet.getAdList());
		if (mDataList.isEmpty()) {
			// An empty response only reports to stats; the listener gets neither onLoaded nor
			// onError.
			StatsReportHelper.reportNoDLAd(mContext, mSid);
		} else {
			for (final Data data: mDataList) {
				ImageLoaderHelper.getInstance(mContext).loadImage(data.getBkgImg(), ImageLoaderHelper.getDefaultOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						LogHelper.d(TAG, "开始缓存插屏广告大图:" + imageUri);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						LogHelper.d(TAG, "缓存成功插屏广告大图:" + imageUri);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
			// Fires as soon as the image loads are started, not when they finish; image failures
			// here are only ignored.
			mInternalAdListener.onLoaded();
		}
	}
	
	@Override
	public void onFail(int status, String msg) {
		requestAdLoading = false;
		// The failure status and message are wrapped into a CarpError for the listener.
		mInternalAdListener.onError(new CarpError(status, msg));
	}
}
