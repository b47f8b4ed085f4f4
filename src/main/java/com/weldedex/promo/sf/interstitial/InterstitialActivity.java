/*
 * Shows one interstitial ad full screen from a Data object passed in its start intent. The
 * background image decides the outcome: only once it loads are the close and ad views revealed,
 * the image sized to the window and the action button image loaded. Each outcome is reported
 * through PromoReportHelper and forwarded to the singleton InterstitialControler's internal
 * listener. Taps anywhere on the layout report a click and pass it to PromoCutHandler, at most
 * once per two seconds. Closing reports a close, and the action button pulses while the activity
 * is resumed.
 */
package com.weldedex.promo.sf.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvotor.CarpError;
import com.galvotor.common.tough.R;
import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stump.LogHelper;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.xv.ImageLoaderHelper;
import com.weldedex.promo.xv.PromoCutHandler;
import com.weldedex.promo.xv.PromoReportHelper;

public class InterstitialActivity extends Activity {
	public static final String TAG = InterstitialActivity.class.getSimpleName();
	public static final String INTENT_KEY_AD_DATA = "ad_data";
	private Data mData;
	private Context mContext;
	private ImageView mIvIsBg;
	private InterstitialControler mIsControler;

	public static void startActivity(Context context, Data data){
		Intent intent = new Intent(context, InterstitialActivity.class);
		// NEW_TASK lets this start from a non-activity context such as the one the controller
		// keeps.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(INTENT_KEY_AD_DATA, data);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideBottomUIMenu();
		setContentView(R.layout.promo_interstitial_activity);
		mContext = this;
		
		View rlParent = findViewById(R.id.rl_parent);

		mIvIsBg = findViewById(R.id.iv_is_bg);
		final ImageView ivClose = findViewById(R.id.iv_close);
		final ImageView ivAd = findViewById(R.id.iv_ad);
		mIvIsAction = findViewById(R.id.iv_is_action);
		mIsControler = InterstitialControler.getInstance();
		
		Intent intent = getIntent();
		mData = intent.getParcelableExtra(INTENT_KEY_AD_DATA);
		
		// Without data there is nothing to show: the listener gets an internal error, a show
		// failure is reported with the null data and the activity closes at once.
		if (mData == null) {
			mIsControler.mInternalAdListener.onError(CarpError.INTERNAL_ZC_ERROR);
			PromoReportHelper.reportShow(mContext, mData, PromoReportHelper.AD_RESULT_INTERNAL_ERROR);
			finish();
			return;
		}
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭大图
				PromoReportHelper.reportClose(mContext, mData);
				finish();
			}
		});
		rlParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startClick begins at 0, so the first tap always passes; e.g. taps at T, T+1500
				// ms and T+2500 ms handle the first and third only, yet onClicked fires for all
				// three.
				if (System.currentTimeMillis() - startClick > 2000) {
					final ToolDataWrapper wrapper = new ToolDataWrapper(mData.adData);
					startClick = System.currentTimeMillis();
					PromoReportHelper.reportClick(mContext, wrapper);
					new PromoCutHandler(mContext).handleClick(wrapper, false);
				}
				mIsControler.mInternalAdListener.onClicked();
			}
		});
		
		String imgUrl = mData.getBkgImg();
		ImageLoaderHelper.getInstance(this).displayImage(imgUrl, mIvIsBg, ImageLoaderHelper.getDefaultOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed background load ends the activity with an image download error, so the
				// interstitial is never shown half-built.
				mIsControler.mInternalAdListener.onError(CarpError.IMAGE_DOWNLOAD_FAIL_ZC_ERROR);
				finish();
				//插屏图片显示失败
				LogHelper.d(TAG, "report imgFail:" + imageUri + "sid:" + mData.getsId() + "id:" + mData.getId());
				PromoReportHelper.reportShow(mContext, mData, PromoReportHelper.AD_RESULT_IMG_LOAD_FAIL);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Displayed callback, view reveals, sizing and the success report happen only
				// here, so the close button stays hidden until the image is ready.
				if (loadedImage != null) {
					mIsControler.mInternalAdListener.onInterstitialDisplayed();
					ivClose.setVisibility(View.VISIBLE);
					ivAd.setVisibility(View.VISIBLE);
					setImageViewSize(loadedImage);
					String buttonImgUrl = mData.getButtonImg();
					// The action image loads without a listener, so its failure does not change
					// the reported result.
					ImageLoaderHelper.getInstance(mContext).displayImage(buttonImgUrl, mIvIsAction, ImageLoaderHelper.getDefaultOptions());
					//插屏显示
					PromoReportHelper.reportShow(mContext, mData, PromoReportHelper.AD_RESULT_SUCCESS);
				} else {
					finish();
					PromoReportHelper.reportShow(mContext, mData, PromoReportHelper.AD_RESULT_IMG_LOAD_FAIL);
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	
	
	private ImageView mIvIsAction;
	private long startClick = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// The pulse restarts on every resume, pairing with clearAnimation in onPause.
		showRepeatBtn();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIvIsAction.clearAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissal is sent from onDestroy, so it also fires when the activity finishes after an
		// error or missing data.
		mIsControler.mInternalAdListener.onInterstitialDismissed();
	}
	
	@Override
	public void onBackPressed() {
		//专门统计关闭
		PromoReportHelper.reportClose(mContext, mData);
		// Back press reports a close like the close button, then default handling finishes the
		// activity.
		super.onBackPressed();
	}
	
	private void setImageViewSize(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		// Decor view size is 0 before layout, in which case the full display size is used instead.
		int parentWidth = getWindow().getDecorView().getWidth();
		int parentHeight = getWindow().getDecorView().getHeight();
		if (parentWidth == 0 || parentHeight == 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			parentWidth = dm.widthPixels;
			parentHeight = dm.heightPixels;
		}
		
		// Padding is subtracted twice, once for each side.
		parentWidth -= getResources().getDimensionPixelSize(R.dimen.dl_is_bg_padding_left_right) * 2;
		parentHeight -= getResources().getDimensionPixelSize(R.dimen.dl_is_bg_padding_top_bottom) * 2;
		
		float bitmapRate = bitmapHeight * 1.0f / bitmapWidth;
		float parentRate = parentHeight * 1.0f / parentWidth;
		
		int finalWidth = 0;
		int finalHeight = 0;
		// Taller-than-space bitmaps are limited by height, others by width, keeping the aspect
		// ratio: 600x1200 (rate 2.0) in 1000x1500 (rate 1.5) becomes 750x1500; 1000x500 (rate 0.5)
		// becomes 1000x500.
		if (bitmapRate > parentRate) {
			finalWidth = (int) (bitmapWidth * 1.0f * parentHeight / bitmapHeight);
			finalHeight = parentHeight;
		} else {
			finalHeight = (int) (bitmapHeight * 1.0f * parentWidth / bitmapWidth);
			finalWidth = parentWidth;
		}
		
		ViewGroup.LayoutParams layoutParams = mIvIsBg.getLayoutParams();
		layoutParams.width = finalWidth;
		layoutParams.height = finalHeight;
		mIvIsBg.setLayoutParams(layoutParams);
	}

	private void showRepeatBtn() {
		// Grows the button from half to 110% size about its center in 300 ms before the endless
		// pulse takes over.
		ScaleAnimation scaleToMax = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleToMax.setDuration(300);
		scaleToMax.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Endless 500 ms pulse between 100% and 110%, reversing each cycle with
				// deceleration.
				ScaleAnimation scaleNormal = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleNormal.setDuration(500);
				scaleNormal.setInterpolator(new DecelerateInterpolator());
				scaleNormal.setRepeatMode(Animation.REVERSE);
				scaleNormal.setRepeatCount(Animation.INFINITE);
				mIvIsAction.setAnimation(scaleNormal);
				mIvIsAction.startAnimation(mIvIsAction.getAnimation());
			}
		});
		mIvIsAction.startAnimation(scaleToMax);
	}
	
	/** 
	 * 隐藏虚拟按键，并且全屏 
	 */
	protected void hideBottomUIMenu() {   
		//隐藏虚拟按键，并且全屏   
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api   
			// Only between HONEYCOMB and KITKAT, both exclusive, is the navigation flag set on the
			// decor view; older versions get no flags.
			View v = this.getWindow().getDecorView();  
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);   
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			//for new api versions.   
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// IMMERSIVE keeps the navigation bar hidden while the user touches the screen.
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
			window.setAttributes(params);
		}
		// Applied on every API level so the area around the image stays translucent.
		getWindow().setBackgroundDrawableResource(R.color.translucent);
	}
}
