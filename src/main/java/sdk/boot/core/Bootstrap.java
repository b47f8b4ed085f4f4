package sdk.boot.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.agreement.AgreementHelper;
import app.agreement.FirstLaunchPrefs;

/**
 * Game start-up. On the first launch the privacy policy is shown for consent once the host
 * activity has been created.
 */
public final class Bootstrap {

    public static void init(Activity activity) {
        if (FirstLaunchPrefs.isFirstLaunch(activity)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AgreementHelper.showPrivacyPolicy();
                }
            });
        }
    }
}
