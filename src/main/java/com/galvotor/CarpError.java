/*
 * An immutable error value that pairs an integer code with a message, plus shared instances for
 * the SDK's common failures. Callers read them through getErrorCode and getErrorMessage, as
 * BannerView does when forwarding errors to its listener. Constructors given a message fall back
 * to a default text when it is empty.
 */
package com.galvotor;

import android.text.TextUtils;

public class CarpError {

    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;
    public static final int IMAGE_DOWNLOAD_FAIL_CODE = 1003;
    public static final int AD_SHOWING_ERROR_CODE = 1004;
    public static final int SERVER_ERROR_CODE = 2000;
    public static final int INTERNAL_ERROR_CODE = 2001;
    public static final int TIME_OUT_CODE = 3000;
    public static final int UNKNOWN_ERROR_CODE = 3001;
    public static final int NO_CHANNEL_ERROR_CODE = 3002;
    public static final int IS_ACTIVITY_ERROR_CODE = 3003;
    public static final int DL_STRATEGY_ERROR_CODE = 4000;
    public static final int DL_SID_ERROR_CODE = 4001;
    public static final int PARAMS_ERROR_CODE = 5001;
    public static final int CHANNEL_ERROR_CODE = 6001;

    /**
     * Shared instances reuse the code constants above, so comparing getErrorCode against a
     * constant identifies them.
     */
    public static final CarpError NETWORK_ZC_ERROR = new CarpError(NETWORK_ERROR_CODE, "Network CarpError");
    public static final CarpError NO_FILL = new CarpError(NO_FILL_ERROR_CODE, "No Fill");
    public static final CarpError LOAD_TOO_FREQUENTLY = new CarpError(LOAD_TOO_FREQUENTLY_ERROR_CODE, "Zc was re-loaded too frequently");
    public static final CarpError AD_SHOWING_ERROR = new CarpError(AD_SHOWING_ERROR_CODE, "Ad is showing");
    public static final CarpError SERVER_ZC_ERROR = new CarpError(SERVER_ERROR_CODE, "Server CarpError");
    public static final CarpError INTERNAL_ZC_ERROR = new CarpError(INTERNAL_ERROR_CODE, "Internal CarpError");
    public static final CarpError TIME_OUT_ZC_ERROR = new CarpError(TIME_OUT_CODE, "Time Out");
    public static final CarpError UNKNOWN_ZC_ERROR = new CarpError(UNKNOWN_ERROR_CODE, "unknow error");
    public static final CarpError PARAMS_ERROR =  new CarpError(PARAMS_ERROR_CODE,"params error");
    public static final CarpError IS_ACTIVITY_ZC_ERROR = new CarpError(IS_ACTIVITY_ERROR_CODE, "App is not in the foreground and IronSource init failed");
    public static final CarpError IMAGE_DOWNLOAD_FAIL_ZC_ERROR = new CarpError(IMAGE_DOWNLOAD_FAIL_CODE, "image download failed");
    public static final CarpError NO_CHANNEL_ZC_ERROR = new CarpError(NO_CHANNEL_ERROR_CODE, "no channel error");
    public static final CarpError DL_STRATEGY_ZC_ERROR = new CarpError(DL_STRATEGY_ERROR_CODE, "SDK Internal CarpError");
    public static final CarpError DL_SID_ZC_ERROR = new CarpError(DL_SID_ERROR_CODE, "Sid error");
    /**
     * Uses code 2002, from SERVER_ERROR_CODE + 2, which no named code constant shares.
     */
    public static final CarpError MISSING_PROPERTIES = new CarpError(SERVER_ERROR_CODE + 2,
            "Native sf failed to load due to missing properties");


    private final int errorCode;
    private final String errorMessage;

    /**
     * A null or empty message is replaced with "unknown error", so this constructor never stores
     * an empty text.
     */
    public CarpError(int inErrorCode, String inErrorMessage) {
        if (TextUtils.isEmpty(inErrorMessage)) {
            inErrorMessage = "unknown error";
        }

        this.errorCode = inErrorCode;
        this.errorMessage = inErrorMessage;
    }

    /**
     * Message-only errors always get CHANNEL_ERROR_CODE, 6001, with the same empty-message
     * fallback.
     */
    public CarpError(String inErrorMessage) {
        if (TextUtils.isEmpty(inErrorMessage)) {
            inErrorMessage = "unknown error";
        }

        this.errorCode = CHANNEL_ERROR_CODE;
        this.errorMessage = inErrorMessage;
    }

    /**
     * Code-only errors always carry the fixed message "channel error".
     */
    public CarpError(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = "channel error";
    }

    /**
     * Returns the Zc error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the Zc error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
