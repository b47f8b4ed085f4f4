/*
 * Handles a click on a tool item. An installed app is launched directly. Otherwise the click is
 * optionally reported and then routed by open type to download, Play or browser actions from
 * ToolClickHandlerBase. A lazily created loading dialog is shown and dismissed by posting to the
 * base class's mHandler, and subclasses can hook in through checkNoNetwork and
 * onProgressCancelled.
 */
package com.galvotor.stats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.galvotor.common.tough.R;
import com.galvotor.pith.parse.HttpParser;
import com.galvotor.pith.parse.WebViewParser;
import com.galvotor.stump.LoadingDialog;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.PkxAudience;
import com.galvotor.stump.Utils;

public class ToolClickHandler extends ToolClickHandlerBase {

    private static final String LOG_TAG = "ToolClickHandler";
    HttpParser httpParser = null;
    WebViewParser webViewParser = null;
    private static final int HTTP_TIMEOUT = 4000;
    private static final int WEBVIEW_START_TIMEOUT = 4000;
    private static final int WEBVIEW_FINISH_TIMEOUT = 2000;
    /**
     * Created on mHandler's thread the first time a message is shown, then reused for every later
     * show and dismiss.
     */
    private LoadingDialog mDialog;

    protected Context mContext;

    public ToolClickHandler(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * A no-op hook that runs when the user cancels the loading dialog.
     */
    protected void onProgressCancelled() {
    }

    @Override
    public void handleClick(ToolDataWrapper tdw) {
        handleClick(tdw, true);
    }

    public void handleClick(ToolDataWrapper tdw, boolean needReport) {

        // The flag is cleared at the start of every click, before any branch runs.
        mIsReport = false;

        // Installed apps are launched without reporting, even when needReport is true.
        boolean isInstalled = Utils.isAppInstalled(mContext, tdw.getPkgName());
        // 先检测是否已经安装，已经安装则直接启动该应用
        if (isInstalled) {
            startApp(tdw);
        } else {

            if(needReport){
                // 上报click
                ToolStatsHelper.reportClick(mContext, tdw);
            }

            // checkNoNetwork returns false here, so the offline path runs only in subclasses that
            // return true and only while there is no network.
            if (checkNoNetwork() && !Utils.checkNetWork(mContext)) {
                startNoNetWork(tdw);
                return;
            }

            if (tdw.isOpenTypeDownload()) {
                startDownload(tdw, tdw.getUrl());
            } else if (tdw.isOpenTypePlay()) {
                tdw.setDirectGP(false);
                LogHelper.d(LOG_TAG,"Clicked URL: " + tdw.getUrl() );
                if (PkxAudience.isOversea()) {
                    doOverseaAction(tdw);
                } else {
                    doChinaAction(tdw);
                }

            } else {
                LogHelper.d(LOG_TAG,"Unknown Open type: " + tdw.getOpenType());
            }
        }
    }

    protected boolean checkNoNetwork() {
        return false;
    }

    /**
     * With Play installed and a market URL, the click goes straight to Play. With Play installed
     * and any other URL, this method takes no action. Without Play, the browser opens.
     */
    private void doOverseaAction(ToolDataWrapper tdw){
        boolean hasPlayInstalled = Utils.isAppInstalled(mContext, PLAY_PACKAGE);
        LogHelper.d(LOG_TAG,"Click with Play installed? " + hasPlayInstalled);
        if(hasPlayInstalled){

            String url = tdw.getUrl();
            if (isMarketUrl(url)) {
                tdw.setDirectGP(true);
                startGooglePlay(tdw, url);
                return;
            }
        }else{// 未安装play 走浏览器
            startBrowser(tdw, tdw.getUrl());
        }
    }

    private void doChinaAction(ToolDataWrapper tdw) {
        LogHelper.d(LOG_TAG, "CHINA Click to download:"+tdw.getPkgName());
        startBrowser(tdw, tdw.getUrl());
    }


    /**
     * String.matches tests the whole url against reg, not a substring, and a null url throws.
     */
    public static boolean isMatchUrl(String reg, String url) {
        return url.matches(reg);
    }

    /**
     * 以对话框的形式提示用户
     *
     * @param resId 提示文本的resId
     */
    protected void showProgressDialog(final int resId) {
        // The show is posted to mHandler's thread. With no handler, the call is silently dropped.
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    mDialog = createLoadingDialog();
                }
                mDialog.setMessage(resId);
                mDialog.show();
            }
        });
    }


    /**
     * 以对话框的形式提示用户
     *
     * @param msg 提示文本内容
     */
    protected void showProgressDialog(final String msg) {
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    mDialog = createLoadingDialog();
                }
                mDialog.setMessage(msg);
                mDialog.show();
            }
        });
    }

    /**
     * 取消对话框
     */
    protected void dismissProgressDialog() {
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mContext) {
                    return;
                }
                // An Activity context that is finishing skips the dismiss. Other contexts dismiss
                // whenever a dialog exists.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    if (!activity.isFinishing() && mDialog != null) {
                        mDialog.dismiss();
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }
        });
    }

    private LoadingDialog createLoadingDialog() {

        LoadingDialog dialog = new LoadingDialog(mContext,R.style.Dialog_Fullscreen);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogHelper.d(LOG_TAG, "User Canceled Dialog.");
                onProgressCancelled();
            }
        });

        // The window type is set on every new dialog before it is returned: TYPE_TOAST on API 23
        // and above, TYPE_SYSTEM_ALERT below.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        dialog.getWindow().setType(type);
        return dialog;
    }
}
