package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotor.BannerListener;
import com.galvotor.BannerWrapper;

/**
 * BannerWrapper demo, as a Unity game uses it: load, show, hide and move the banner over the
 * activity.
 */
public class UnityBannerWrapperActivity extends Activity implements View.OnClickListener {
    private BannerWrapper mBanner;
    private TextView mStatus;
    private Button mLoad, mShow, mHide, mMove;
    private int mMoves;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mStatus = new TextView(this);
        root.addView(mStatus);
        mLoad = addButton(root, "Load");
        mShow = addButton(root, "Show");
        mHide = addButton(root, "Hide");
        mMove = addButton(root, "Move");
        setContentView(root);

        mBanner = new BannerWrapper(this);
        // BannerWrapper calls back on worker threads.
        mBanner.setBannerListener(new BannerListener() {
            @Override
            public void onLoaded() {
                setStatus("banner loaded");
            }

            @Override
            public void onClick() {
                setStatus("banner clicked");
            }

            @Override
            public void onError(String msg) {
                setStatus("banner error: " + msg);
            }
        });
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == mLoad) {
            mBanner.load();
        } else if (v == mShow) {
            mBanner.show();
        } else if (v == mHide) {
            mBanner.hide();
        } else if (v == mMove) {
            // Alternates between two custom positions, in dp.
            mMoves++;
            mBanner.setPosition(mMoves % 2 == 0 ? 0 : 40, mMoves % 2 == 0 ? 400 : 200);
        }
    }

    private void setStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBanner.destroy();
    }
}
