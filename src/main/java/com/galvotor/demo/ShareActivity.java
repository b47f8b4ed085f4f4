/*
 * Lets the user save a screenshot of this activity and share it. One button captures the decor
 * view without the status bar and writes it as a PNG under the app's external Pictures directory.
 * Two other buttons hand a screenshot to PkxShare, one with the saved path and one without. The
 * static helpers share state through static fields: saveToSD reads the context stored in onCreate
 * and sets imagePath, which the path-based share button later reads. Each share click also toggles
 * the bottom view's background between blue and #009988.
 */
package com.galvotor.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.dianxinos.optimizer.duplay.R;
import com.galvotor.stump.LogHelper;
import com.share.PkxShare;

import java.io.File;
import java.io.FileOutputStream;

public class ShareActivity extends Activity {

    private final static String TAG = "ShareActivity";
    /**
     * Set in onCreate and read by the static saveToSD, which therefore depends on onCreate having
     * run.
     */
    private static Context mContext;
    /**
     * Set by saveToSD before the file is written, so it holds a path even when writing fails; it
     * stays null until a save finds a usable directory.
     */
    private static String imagePath;
    /**
     * Shared by both share buttons, so the colour alternates across clicks on either of them.
     */
    boolean change = true;
    private static Bitmap screenshot  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mContext = this;

        findViewById(androidx.media.R.id.action_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture and save both run on the main thread inside the click; the toast reports
                // only the result of saveToSD.
                screenshot = screenShot(ShareActivity.this);
                if(saveToSD(screenshot)){
                    Toast.makeText(getApplicationContext(),"screen shot success!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),"screen shot fail!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(com.dravotor.lib_ads.R.id.action_context_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the path left by the last save, which is null if no save has set it yet.
                PkxShare.shareScreenShot(ShareActivity.this, imagePath);
                if(change){
                    findViewById(com.dravotor.lib_ads.R.id.bottom).setBackgroundColor(Color.BLUE);
                    change = false;
                }else{
                    findViewById(com.dravotor.lib_ads.R.id.bottom).setBackgroundColor(Color.parseColor("#009988"));
                    change = true;
                }
            }
        });

        findViewById(com.dravotor.lib_ads.R.id.action_bar_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Called without a path, so this button does not depend on an earlier capture.
                PkxShare.shareScreenShot(ShareActivity.this);
                if(change){
                    findViewById(com.dravotor.lib_ads.R.id.bottom).setBackgroundColor(Color.BLUE);
                    change = false;
                }else{
                    findViewById(com.dravotor.lib_ads.R.id.bottom).setBackgroundColor(Color.parseColor("#009988"));
                    change = true;
                }
            }
        });

    }

    /**
     * Returns a bitmap of the window content below the status bar, or null for a null activity.
     */
    private static Bitmap screenShot(Activity activity) {
        if (activity == null) {
            LogHelper.d(TAG, "activity is null");
            return null;
        }
        // 获取屏幕
        View dView = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns the rendered
        // view.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        //去掉状态栏
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top, less the window's own top on screen, is the part of the status bar over the
        // window. With top 72 and a display height of 2400, the crop is 2328 tall.
        int[] location = new int[2];
        dView.getLocationOnScreen(location);
        int statusBarHeight = Math.max(frame.top - location[1], 0);

        // In split-screen or a smaller window bmp is smaller than the display, so the crop keeps
        // within bmp; createBitmap throws for a region that extends past it.
        int width = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(), bmp.getWidth());
        int height = Math.min(activity.getWindowManager().getDefaultDisplay().getHeight(), bmp.getHeight());
        Bitmap b = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        // The cache is released only after the cropped bitmap has been created from it.
        dView.destroyDrawingCache();
        return b;

    }

    /**
     * Writes the bitmap as a PNG at quality 100 to screenshot.png in the app's external Pictures
     * directory, replacing any earlier file. It returns the result of compress, and false for a
     * null bitmap, an unusable directory or any exception.
     */
    private static boolean saveToSD(Bitmap b) {
        if (b != null) {

            String path = null;
            try {
                // The directory may be null when external storage is unavailable, and the check
                // below then leaves path null.
                File externalFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // 低于 Android 4.4 时需要存储权限
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ||
                        PermissionChecker.checkCallingOrSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && externalFilesDir != null) {

                    path = externalFilesDir.getAbsolutePath();
                }

                if (path != null) {
                    imagePath = path + File.separator + "screenshot.png";
                    LogHelper.d(TAG, "imagePath: " + imagePath);
                    File file = new File(imagePath);
                    // The stream is closed in the finally block even when compress or flush
                    // throws; the exception then reaches the outer catch and false is returned.
                    FileOutputStream os = new FileOutputStream(file);
                    boolean isSuccess;
                    try {
                        isSuccess = b.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } finally {
                        os.close();
                    }

                    return isSuccess;
                }
                LogHelper.d(TAG, "sdCardPath == null");
            } catch (Exception e) {
                LogHelper.d(TAG, "Exception: " + e.getMessage());
            }
        }else{
            LogHelper.d(TAG, "screenshot is null");
        }
        return false;
    }

}
