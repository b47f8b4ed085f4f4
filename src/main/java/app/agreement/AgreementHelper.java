package app.agreement;

import android.app.Activity;

import app.ads.ConfirmDialog;
import sdk.host.core.HostManager;

/**
 * Shows the privacy policy on the host activity. Agreeing on the first launch is remembered in
 * FirstLaunchPrefs; until then the dialog offers agree and disagree and cannot be cancelled.
 */
public final class AgreementHelper {
    private static final String TITLE = "隐私政策";
    private static final String MESSAGE = "感谢您使用本游戏！我们非常重视您的个人信息和隐私保护。"
            + "请您在使用前仔细阅读《隐私政策》，点击“同意”即表示您已阅读并同意。";

    /**
     * Does nothing when no host activity is attached.
     */
    public static void showPrivacyPolicy() {
        final Activity activity = HostManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean firstLaunch = FirstLaunchPrefs.isFirstLaunch(activity);
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitleText(TITLE).setMessageText(MESSAGE).setHideNegative(!firstLaunch);
                dialog.positiveText = firstLaunch ? "同意" : "知道了";
                dialog.negativeText = "不同意";
                dialog.setCancelable(!firstLaunch);
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onPositive() {
                        if (firstLaunch) {
                            FirstLaunchPrefs.setNotFirstLaunch(activity);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
