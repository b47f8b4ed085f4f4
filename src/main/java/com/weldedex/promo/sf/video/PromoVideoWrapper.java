/*
 * Shows a PromoVideo inside a FrameLayout held by a PopupWindow that is anchored to the activity's
 * root decor view, and forwards listener, load, show, hide and destroy requests to it. Each of
 * these, and setPosition, does its work through runOnUiThread, which runs at once on the UI thread
 * and otherwise queues in order. Later calls from the same thread therefore run after the
 * constructor's setup of the video, container, layout listeners and popup. isReadyToShow is the
 * one public call that reads state directly, so it guards against that setup not having run yet.
 * The popup's place is recomputed by updatePosition whenever the root view or the container lays
 * out while the popup is showing.
 */
package com.weldedex.promo.sf.video;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvotor.GameUtils;
import com.galvotor.common.tough.R;
import com.galvotor.stump.LogHelper;
import com.weldedex.promo.sf.stump.Sf;

public class PromoVideoWrapper implements Sf {

    private static final String TAG = PromoVideoWrapper.class.getSimpleName();
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    private int mHorizontalOffset;
    private int mVerticalOffset;
    /**
     * -1 means the popup is placed by the raw pixel offsets; any other value is handed to
     * GameUtils as a position code together with the popup and root sizes.
     */
    private int mPositionCode = -1;
    /**
     * Kept in fields so that destroy can remove exactly the listener instances createView
     * registered.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeLayoutChangeListener;

    private FrameLayout mVideoContainer;

    private PromoVideo promoVideo;

    /**
     * Stores the initial pixel offsets, which are used while mPositionCode is still -1, then
     * schedules the UI setup that every other method depends on.
     */
    public PromoVideoWrapper(Activity activity, int horizontalOffset, int verticalOffset) {
        mActivity = activity;
        mHorizontalOffset = horizontalOffset;
        mVerticalOffset = verticalOffset;
        createDL();
    }

    /**
     * Order matters: createView registers a global-layout listener on mVideoContainer and
     * createPopupWindow wraps that container, so both need it to exist before they run.
     */
    private void createDL() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promoVideo = new PromoVideo(mActivity);
                mVideoContainer = new FrameLayout(mActivity.getApplicationContext());
                createView();
                createPopupWindow();
            }
        });
    }

    public void setListener(final VideoListener listener){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promoVideo.setListener(listener);
            }
        });

    }

    @Override
    public void load() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promoVideo.load();
            }
        });
    }

    /**
     * Not posted to the UI thread, so it can run before the posted setup has assigned promoVideo;
     * the null check makes it return false in that case.
     */
    @Override
    public boolean isReadyToShow() {
        if (promoVideo != null) {
            return promoVideo.isReadyToShow();
        }
        return false;
    }

    /**
     * Releases the video first, then dismisses the popup and detaches the container from any
     * parent, and finally unregisters both listeners that createView added.
     */
    @Override
    public void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promoVideo.destroy();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                if (mVideoContainer != null) {
                    ViewParent vgParent = mVideoContainer.getParent();
                    if (vgParent instanceof ViewGroup) {
                        ((ViewGroup) vgParent).removeView(mVideoContainer);
                    }
                }
                // Removed here, after the posted setup has registered them.
                mActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
                if (mVideoContainer != null) {
                    // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN) onward; older
                    // releases only offer removeGlobalOnLayoutListener, which does the same.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mVideoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeLayoutChangeListener);
                    } else {
                        mVideoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(mViewTreeLayoutChangeListener);
                    }
                }
            }
        });
    }

    /**
     * The popup is made touchable and shown only once the video reports ready, but
     * promoVideo.show(mVideoContainer) is called on every show whether or not the popup appears.
     */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (promoVideo.isReadyToShow() && mPopupWindow != null) {
                    mPopupWindow.setTouchable(true);
                    // update() pushes the touchable change to a window that is already up; a
                    // window not yet showing picks it up when showPopUpWindow shows it.
                    mPopupWindow.update();
                    if (!mPopupWindow.isShowing()) {
                        showPopUpWindow();
                    }
                }
                promoVideo.show(mVideoContainer);
            }
        });
    }

    /**
     * Only dismisses the popup; the video, container and listeners stay in place, so a later show
     * can bring the same popup back.
     */
    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Resets mPositionCode to -1 so the new raw offsets are used. updatePosition returns early
     * when the popup is hidden, and in that case the offsets take effect at the next
     * showPopUpWindow.
     */
    public void setPosition(final int horizontalOffset, final int verticalOffset) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPositionCode = -1;
                mHorizontalOffset = horizontalOffset;
                mVerticalOffset = verticalOffset;
                updatePosition();
            }
        });
    }

    /**
     * Two listeners keep the popup placed. The one on the activity's root view checks isShowing
     * itself. The one on the container's view tree calls updatePosition directly and relies on
     * that method's own showing check.
     */
    private void createView() {
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // mPopupWindow is assigned right after this listener is registered, inside the
                // same UI-thread task, so a layout pass that reaches this line finds it set.
                if (mPopupWindow.isShowing()) {
                    updatePosition();
                }
            }
        };

        mActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);

        mViewTreeLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePosition();
            }
        };

        mVideoContainer.getViewTreeObserver().addOnGlobalLayoutListener(mViewTreeLayoutChangeListener);

    }

    /**
     * Sizes the popup from the dl_vd_parent_width and dl_vd_parent_height dimensions and copies
     * the activity decor view's system UI visibility flags onto the content. GameUtils then gives
     * the window the TYPE_APPLICATION_SUB_PANEL layer.
     */
    private void createPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(mVideoContainer, getDLVideoWidth(), getDLVideoHeight());
        mPopupWindow.getContentView().setSystemUiVisibility(mActivity.getWindow().getDecorView().getSystemUiVisibility());
        GameUtils.setPopUpWindowLayoutType(mPopupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    /**
     * Recomputes the offsets against the current root view size and moves the popup without
     * resizing it, passing back its own width and height.
     */
    private void updatePosition() {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            return;
        }
        View parentDecorView = mActivity.getWindow().getDecorView().getRootView();
        Point pos = getPositionInPixels(parentDecorView);
        LogHelper.d(TAG, "x : " + pos.x + ", y : " + pos.y + ", width : " + mPopupWindow.getWidth() + ", height : " + mPopupWindow.getHeight());
        mPopupWindow.update(parentDecorView, pos.x, pos.y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
    }

    /**
     * showAsDropDown and update measure offsets from the anchor's bottom-left corner, and the
     * anchor is the full root view, so subtracting its height measures y from the top instead.
     * Example: offsets (20, 100) with a root height of 1920 give y = 100 - 1920 = -1820, which
     * places the popup 100 px below the root's top.
     */
    private Point getPositionInPixels(View parentDecorView) {
        if (mPositionCode == -1) {
            return new Point(mHorizontalOffset, mVerticalOffset - parentDecorView.getHeight());
        } else {
            int x = GameUtils.getHorizontalOffsetForPositionCode(mPositionCode, getDLVideoWidth(), parentDecorView.getWidth());
            int y = GameUtils.getVerticalOffsetForPositionCode(mPositionCode, getDLVideoHeight(), parentDecorView.getHeight());
            return new Point(x, y);
        }
    }

    /**
     * getDimension returns the resource value already converted to pixels as a float; the cast
     * truncates it, so 240.75 becomes 240.
     */
    private int getDLVideoWidth() {
        float dim = mActivity.getResources().getDimension(R.dimen.dl_vd_parent_width);
        return (int) dim;
    }

    private int getDLVideoHeight() {
        float dim = mActivity.getResources().getDimension(R.dimen.dl_vd_parent_height);
        return (int) dim;
    }

    /**
     * Uses the same getPositionInPixels as updatePosition, so the first placement matches every
     * later reposition.
     */
    private void showPopUpWindow() {
        View parentDecorView = mActivity.getWindow().getDecorView().getRootView();
        Point pos = getPositionInPixels(parentDecorView);
        mPopupWindow.showAsDropDown(parentDecorView, pos.x, pos.y);
    }

}
