/*
 * Places a BannerView over an Activity's content and runs every view operation on the UI thread.
 * Construction creates the view for the placement and relays its callbacks to the caller's
 * listener on new threads. It also watches the decor root view so layout params are recomputed
 * when the window layout changes. show adds the view as content, or only makes it visible again
 * after hide; hide sets mHidden, which also stops repositioning. Layout params come from a
 * position code's gravity or from dp offsets, with margins kept clear of display-cutout safe
 * insets.
 */
package com.galvotor;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.galvotor.stump.ToughLicenseManager;
import com.galvotor.stump.Utils;

public class BannerWrapper {

    private static final String TAG = "BannerWrapper";

    /**
     * Created inside the UI-thread runnable in createBanner, so it can still be null just after
     * construction; the size getters check for that.
     */
    private BannerView mView;
    private Activity mActivity;
    private int mPid;
    // mPositionCode == -1 means we should to use mHorizontalOffset and mVerticalOffset,
    // otherwise we should use mPositionCode
    private int mPositionCode;
    private int mHorizontalOffset;
    private int mVerticalOffset;

    private BannerListener mListener;
    private boolean mHidden;

    private View.OnLayoutChangeListener mLayoutChangeListener;

    public BannerWrapper(Activity activity) {
        // Uses the banner sid from ToughLicenseManager and position code 1, which GameUtils treats
        // as bottom.
        this(activity,ToughLicenseManager.getInstance(Utils.getContext()).getBannerSid(),1);
    }

    /**
     * position is a position code; GameUtils gives gravity only for 0 (top) and 1 (bottom).
     */
    public BannerWrapper(Activity activity, int pid, int position) {
        mActivity = activity;
        mPositionCode = position;
        mPid = pid;
        createBanner();
    }

    /**
     * positionX and positionY are dp offsets from the top-left corner, converted to pixels in
     * getLayoutParams.
     */
    public BannerWrapper(Activity activity, int pid, int positionX, int positionY) {
        mActivity = activity;
        mPid = pid;
        mPositionCode = -1;
        mHorizontalOffset = positionX;
        mVerticalOffset = positionY;
        createBanner();
    }


    private void createBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is passed to the view, not the Activity.
                mView = new BannerView(mActivity.getApplicationContext());
                mView.setPlacementIdAndLoad(mPid, 1);
                mView.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoaded() {
                        // Each callback is relayed on a fresh thread, so the caller's listener
                        // never runs on the UI thread. Separate callbacks may arrive in any order
                        // relative to each other.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener == null) return;
                                mListener.onLoaded();
                            }
                        }).start();
                    }

                    @Override
                    public void onClick() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener == null) return;
                                mListener.onClick();
                            }
                        }).start();
                    }

                    @Override
                    public void onError(final String message) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener == null) return;
                                mListener.onError(message);
                            }
                        }).start();
                    }
                });

                mLayoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        // Only a real change of bounds, and only while the banner is not hidden,
                        // triggers repositioning.
                        boolean changed = left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop;
                        if (changed && !mHidden) {
                            updatePosition();
                        }
                    }
                };
                // Attached to the decor's root view so any window relayout, such as a resize,
                // re-applies the banner's margins.
                mActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
            }
        });
    }

    /**
     * 广告监听
     */

    public void setBannerListener(BannerListener bannerListener) {
        mListener = bannerListener;
    }

    public void load() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.load();
            }
        });
    }

    /**
     * 显示广告
     */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After hide the view is already in the content, so only its visibility is
                    // restored. Otherwise it is added with freshly computed params; exceptions
                    // from adding or from the gravity lookup are printed and swallowed.
                    if (mHidden) {
                        mHidden = false;
                        mView.setVisibility(View.VISIBLE);
                    } else {
                        mView.setVisibility(View.VISIBLE);
                        mActivity.addContentView(mView, getLayoutParams());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏banner广告
     */

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mHidden also makes the layout listener and updatePosition leave the params alone
                // while hidden.
                mHidden = true;
                mView.setVisibility(View.GONE);
            }
        });
    }

    public void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tears down the ad source first, then detaches the view from the content frame it
                // was added to.
                mView.destroy();

                ViewParent parentView = mView.getParent();
                if (parentView instanceof ViewGroup) {
                    ((ViewGroup) parentView).removeView(mView);
                }
            }
        });
        // The listener removal runs at once on the calling thread, while the view teardown above
        // is queued on the UI thread.
        mActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
    }


    /**
     * With code -1, the offsets are used as given, with y raised by the anchor height. Otherwise x
     * centers the ad: an anchor 1080 wide and an ad 600 wide give 240. y is minus the anchor
     * height for code 0 and minus the ad height otherwise.
     */
    private Point getPositionInPixels(View anchorView) {
        if (mPositionCode == -1) {
            return new Point(mHorizontalOffset, mVerticalOffset - anchorView.getHeight());
        } else {
            return new Point(
                    GameUtils.getHorizontalOffsetForPositionCode(mPositionCode, mView.getSize().getWidthInPixels(mActivity), anchorView.getWidth()),
                    GameUtils.getVerticalOffsetForPositionCode(mPositionCode, mView.getSize().getHeightInPixels(mActivity), anchorView.getHeight()));
        }
    }

    /**
     * 指定广告显示位置
     *
     * @param x 横轴坐标
     * @param y 纵轴坐标
     */

    public void setPosition(final int x, final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches to custom-offset mode with dp values and re-applies layout params at
                // once.
                mPositionCode = -1;
                mHorizontalOffset = x;
                mVerticalOffset = y;
                updatePosition();
            }
        });
    }

    public int getBannerWidth() {
        if (mView != null) {
            return mView.getBannerWidth();
        }
        return 0;
    }

    public int getBannerHeight() {
        if (mView != null) {
            return mView.getBannerHeight();
        }
        return 0;
    }

    /**
     * 广告适配刘海屏问题
     */

    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // custom positions keep the default gravity and are placed by margins only
        if (mPositionCode != -1) {
            adParams.gravity = GameUtils.getLayoutGravityForPositionCode(mPositionCode);
        }
        // All insets are zero below API 28, before the window has insets, or without a cutout.
        Insets insets = getSafeInsets();
        int safeInsetLeft = insets.left;
        int safeInsetTop = insets.top;

        // Bottom and right margins take the cutout insets in both modes.
        adParams.bottomMargin = insets.bottom;
        adParams.rightMargin = insets.right;

        if (mPositionCode == -1) {
            // Offsets are converted from dp and clamped to at least the safe inset. For example,
            // 10 dp at density 3 is 30 px, so with an 80 px top inset topMargin becomes 80.
            int leftPx = (int) GameUtils.convertDpToPixel(mHorizontalOffset);
            adParams.leftMargin = leftPx < safeInsetLeft ? safeInsetLeft : leftPx;
            int topPx = (int) GameUtils.convertDpToPixel(mVerticalOffset);
            adParams.topMargin = topPx < safeInsetTop ? safeInsetTop : topPx;
        } else {

            // Every coded position gets the left inset; only codes 0, 2 and 3 also get the top
            // inset as a margin.
            adParams.leftMargin = safeInsetLeft;
            if (mPositionCode == 0 || mPositionCode == 2 || mPositionCode == 3) {
                adParams.topMargin = safeInsetTop;
            }
        }
        return adParams;
    }

    private void updatePosition() {
        // Does nothing before the view exists or while hidden; the params are applied on the UI
        // thread.
        if (mView == null || mHidden) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setLayoutParams(getLayoutParams());
            }
        });
    }

    /**
     * Per-edge safe insets in pixels, all zero unless a display cutout reports values.
     */
    private static class Insets {
        int top = 0, bottom = 0, left = 0, right = 0;
    }

    private Insets getSafeInsets() {
        Insets insets = new Insets();
        // DisplayCutout exists from API 28, and the root insets stay null until the decor view is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = mActivity.getWindow();
            if (window != null) {
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        insets.top = displayCutout.getSafeInsetTop();
                        insets.left = displayCutout.getSafeInsetLeft();
                        insets.bottom = displayCutout.getSafeInsetBottom();
                        insets.right = displayCutout.getSafeInsetRight();
                    }
                }
            }
        }
        return insets;
    }
}
