/*
 * Places a native feed ad as a full-screen overlay on an Activity. The constructor builds a
 * RelativeLayout holding a positioned frame with the ad content and a GIF border on top, and adds
 * it to the Activity's content. showFeedAd, run on the UI thread, closes the previously shown ad,
 * records the new request on adStack, sizes and positions the frame from screen metrics, and asks
 * AdsManager to fill contentFrame. A self-removing layout listener then fits the border around the
 * loaded ad and, for bottom placement, moves the frame to the screen bottom.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravotor.lib_ads.utils.Utils;
import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.IFeedCallBack;
import com.dravotor.lib_ads.R;

import java.util.Stack;

import pl.droidsonroids.gif.GifImageView;

public class FeedAd {
    public Context context = null;
    public Activity activity = null;
    public FrameLayout contentFrame;
    public GifImageView gifBorder;
    public FrameLayout adFrame;
    public RelativeLayout rootLayout;
    /**
     * Each entry joins platform, adType, pageName, widthPercent and topPercent with '#'; the top
     * entry is the ad currently on screen.
     */
    public Stack<String> adStack = new Stack<>();
    /**
     * Set on each showFeedAd call and read later by the layout listener to decide whether to
     * re-anchor the frame at the bottom.
     */
    public boolean atBottom = false;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public FeedAd(Context context) {
        this.context = context;
        // The cast requires an Activity; a plain Context throws ClassCastException here.
        activity = (Activity) context;
        initViews();
    }

    @SuppressLint("ResourceType")
    public void initViews() {
		rootLayout = new RelativeLayout(this.context);
        adFrame = new FrameLayout(this.context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adFrame.setBackgroundColor(Color.parseColor("#00000000"));

        contentFrame = new FrameLayout(this.context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentFrame.setBackgroundColor(Color.parseColor("#00000000"));

        gifBorder = new GifImageView(this.context);
        gifBorder.setId(3);
        FrameLayout.LayoutParams gifParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gifBorder.setImageResource(R.drawable.native_msg_gif_border);
        gifBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        gifBorder.setVisibility(View.GONE);

        adFrame.addView(contentFrame, contentParams);
        adFrame.addView(gifBorder, gifParams);

        rootLayout.addView(adFrame, rootParams);
        // Full-screen overlay added above the Activity's existing content; adFrame within it is
        // placed by absolute setX and setY.
        activity.addContentView(rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.setVisibility(View.VISIBLE);
    }




    /**
     * Showing does not reveal gifBorder, which only the layout listener does once an ad has
     * loaded; hiding clears the border too.
     */
    public void setVisible(boolean isShowFeed) {

        if (isShowFeed) {

            rootLayout.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.VISIBLE);
            adFrame.setVisibility(View.VISIBLE);

        } else {
            rootLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            adFrame.setVisibility(View.GONE);
            gifBorder.setVisibility(View.GONE);
        }
    }

    /**
     * dp转px
     */
    public  int dpToPx( float dp) {
        float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive input; for example, 20 dp at density
        // 3.0 gives 60.5, truncated to 60.
        return (int) (dp * scale + 0.5f);
    }


    /**
     * 展示feedAd，各参数含义如下：
     *
     * @param platform     平台
     * @param adType       广告id
     * @param pageName     哪个页面请求的
     * @param widthPercent 相对于屏幕宽度的比例
     * @param topPercent   顶部位置
     * @return true 已发起展示，false adType为空
     */
    public boolean showFeedAd(String platform,String adType,
                              String pageName,  float widthPercent, final float topPercent) {

        Utils.i("OnShowFeedAd platform=" + platform + " adType=" + adType + " pageName=" + pageName + " widthPercent=" + widthPercent + " topPercent=" + topPercent);
        // Returns false for null or empty adType. Any other value returns true at once, before the
        // posted UI work runs.
        if (adType == null || TextUtils.equals(adType, ""))
            return false;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(adStack.size()>0){
                    String adId = adStack.peek();
                    if(!TextUtils.isEmpty(adId)){
                        String[] tempConfig = adId.split("#");
                        // Only a five-field key, as built by the push below, is passed to
                        // closeFeedAd before the old views are cleared.
                        if (tempConfig != null && tempConfig.length == 5) {
                            AdsManager.GetInstance().closeFeedAd(adId);
                            contentFrame.removeAllViews();
                        }
                    }
                }

                adStack.push(platform+"#"+adType + "#" + pageName + "#" + widthPercent + "#" + topPercent);
                contentFrame.removeAllViews();

                setVisible(true);

                // 使用WindowManager+DisplayMetrics获取屏幕尺寸
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetric = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(displayMetric);
                int mScreenWidth = displayMetric.widthPixels;
                int mScreenHeight = displayMetric.heightPixels;
                float mScreenDensity = displayMetric.density;

                // Worked example: a screen 1080 px wide at density 3.0 is 360 dp, so widthPercent
                // 0.9 gives adWidthDp 324 for AdsManager and a content width of 972 px.
                float dp = mScreenWidth/mScreenDensity;
                int adWidthDp = (int) (dp * widthPercent);

                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)contentFrame.getLayoutParams();
                param.width = (int) (mScreenWidth * widthPercent);
                contentFrame.setLayoutParams(param);

                // Centres the frame horizontally: (1 - 0.9) * 1080 / 2 = 54 px left offset.
                adFrame.setX((1.0f-widthPercent)*mScreenWidth/2.0f);
                int ypos = mScreenHeight;
                // A negative topPercent, or exactly 0.54f, selects bottom placement. Any other
                // value is a fraction of the screen height; for example, 0.3 on a 2340 px screen
                // puts the top at 702 px.
                if(topPercent < 0 || topPercent == 0.54f){
                    atBottom = true;
                }else {
                    atBottom = false;
                }

                if(atBottom){
                    int mGifWidth =  dpToPx(20); // 距中线的偏移（像素）
                    // Provisional position until the ad's height is known: mid-screen less 20 dp,
                    // for example 1170 - 60 = 1110 px.
                    adFrame.setY(ypos*0.5f - mGifWidth);
                }else {
                    adFrame.setY(ypos*topPercent);
                }
                contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Heights of 200 px or less are treated as not yet loaded, so the listener
                        // stays registered and runs again on the next layout pass.
                        if(contentFrame.getHeight()>200){
                            if(atBottom){
                                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics displayMetric = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getRealMetrics(displayMetric);
                                int mScreenHeight = displayMetric.heightPixels;
                                // Anchors the frame 20 dp above the screen bottom, for example
                                // 2340 - 600 - 60 = 1680 px for a 600 px tall ad.
                                adFrame.setY(mScreenHeight - contentFrame.getHeight() - dpToPx(20));
                            }

                            // The border is 4 dp larger than the content in each dimension.
                            gifBorder.setLayoutParams(
                                    new FrameLayout.LayoutParams(contentFrame.getWidth()+dpToPx(4),contentFrame.getHeight()+dpToPx(4)));
                            gifBorder.setVisibility(View.VISIBLE);
                            contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }


                    }
                };
                contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                AdsManager.GetInstance().showFeedAd(adType, activity, contentFrame, adWidthDp, 0, feedCallback);


            }
        });

        return true;
    }
    /**
     * Callbacks from AdsManager. OnShow and OnClick pop and push back the same entry, so adStack
     * is left unchanged.
     */
    public IFeedCallBack feedCallback = new IFeedCallBack() {
        @Override
        public void OnShow(String adId) {
            if(adStack.size()>0){
                String adIda = adStack.pop();
                adStack.push(adIda);
            }
        }

        @Override
        public void OnClose(String adId, String msg) {
            Log.i("AK_DMM", "OnClose");
        }

        @Override
        public void OnClick(String adId) {
            if(adStack.size()>0){
                String exposure_ad_id = adStack.pop();
                adStack.push(exposure_ad_id);
            }
        }

        @Override
        public void OnShowFailed(String adId) {
        }

        @Override
        public void OnDislike(String adId) {

        }
    };

}
