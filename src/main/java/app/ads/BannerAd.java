/*
 * Wraps a lazily created FrameLayout that AdsManager fills with a banner, and toggles that
 * container's visibility. The context passed in must be an Activity, because showBanner casts it
 * to one.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.IBannerCallBack;

public class BannerAd {
    public Context context = null;
    public FrameLayout bannerLayout = null;

    public BannerAd(Context context) {
        this.context = context;
    }

    /**
     * Does nothing until showBanner has created the container. GONE rather than INVISIBLE means
     * the banner takes no layout space.
     */
    public void setBannerVisible(boolean isShowBanner) {
        if (bannerLayout == null) {
            return;
        }

        if (isShowBanner) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    public void showBanner(IBannerCallBack mIBannerCallBack){
        if(bannerLayout == null){
            bannerLayout = new FrameLayout(context);
        }
        if(bannerLayout.getVisibility() != View.VISIBLE){
            bannerLayout.setVisibility(View.VISIBLE);
        }

        AdsManager.GetInstance().showBanner((Activity) context,bannerLayout,100,100,mIBannerCallBack);

    }

}
