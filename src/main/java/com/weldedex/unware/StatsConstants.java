package com.weldedex.unware;

/**
 * Short codes sent as event ids, JSON field names or field values in the stats payloads built by
 * StatsReportHelper. The string values are what leaves the device, so renaming a constant is
 * harmless, but changing a value splits the reported data.
 */
public class StatsConstants {

    /* ---- splash ad and exit ad ---- */
    public static final String SPLASH_AD_SHOW = "sas";
    public static final String SPLASH_AD_CLICK = "sac";
    // show source
    public static final String SPLASH_AD_SHOW_SOURCE = "sass";
    // click source
    public static final String SPLASH_AD_CLICK_SOURCE = "sacs";
    /**
     * Failure codes are the show prefix plus "f" and a step number. Splash, exit and interstitial
     * use 1 to 6, full screen 1 to 9, notification 1 to 5 and popup 1 to 7.
     */
    public static final String SPLASH_AD_SHOW_FAILED_1 = "sasf1";
    public static final String SPLASH_AD_SHOW_FAILED_2 = "sasf2";
    public static final String SPLASH_AD_SHOW_FAILED_3 = "sasf3";
    public static final String SPLASH_AD_SHOW_FAILED_4 = "sasf4";
    public static final String SPLASH_AD_SHOW_FAILED_5 = "sasf5";
    public static final String SPLASH_AD_SHOW_FAILED_6 = "sasf6";

    public static final String EXIT_AD_SHOW = "eas";
    public static final String EXIT_AD_CLICK = "eac";
    // show source
    public static final String EXIT_AD_SHOW_SOURCE = "eass";
    // click source
    public static final String EXIT_AD_CLICK_SOURCE = "eacs";
    public static final String EXIT_AD_SHOW_FAILED_1 = "easf1";
    public static final String EXIT_AD_SHOW_FAILED_2 = "easf2";
    public static final String EXIT_AD_SHOW_FAILED_3 = "easf3";
    public static final String EXIT_AD_SHOW_FAILED_4 = "easf4";
    public static final String EXIT_AD_SHOW_FAILED_5 = "easf5";
    public static final String EXIT_AD_SHOW_FAILED_6 = "easf6";

    /* ---- interstitial ad ---- */
    public static final String INTERSTITIAL_AD_CATEGORY = "isac";
    // interstitial ad show
    public static final String INTERSTITIAL_AD_SHOW = "ias";
    // click the interstitial ad
    public static final String INTERSTITIAL_AD_CLICK = "iac";
    // show source
    public static final String INTERSTITIAL_AD_SHOW_SOURCE = "iass";
    // click source
    public static final String INTERSTITIAL_AD_CLICK_SOURCE = "iacs";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_1 = "iasf1";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_2 = "iasf2";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_3 = "iasf3";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_4 = "iasf4";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_5 = "iasf5";
    public static final String INTERSTITIAL_AD_SHOW_FAILED_6 = "iasf6";

    /* ---- full screen ad ---- */
    // full screen ad category
    public static final String FULL_SCREEN_AD_CATEGORY = "fsacc";
    /**
     * FULL_SCREEN_AD_CATEGORY above is the "key" of the event sent when a full-screen ad ends. The
     * other full-screen codes are separate ids.
     */
    public static final String FULL_SCREEN_AD_SHOW = "fsas";
    public static final String FULL_SCREEN_AD_CLICK = "fsac";
    // show source
    public static final String FULL_SCREEN_AD_SHOW_SOURCE = "fsass";
    // click source
    public static final String FULL_SCREEN_AD_CLICK_SOURCE = "fsacs";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_1 = "fsasf1";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_2 = "fsasf2";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_3 = "fsasf3";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_4 = "fsasf4";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_5 = "fsasf5";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_6 = "fsasf6";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_7 = "fsasf7";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_8 = "fsasf8";
    public static final String FULL_SCREEN_AD_SHOW_FAILED_9 = "fsasf9";

    /* ---- notification ad ---- */
    // notification ad category
    public static final String NOTIFICATION_AD_CATEGORY = "nac";
    // notification ad show
    public static final String NOTIFICATION_AD_NOTIFICATION_SHOW = "nans";
    // notification ad click
    public static final String NOTIFICATION_AD_NOTIFICATION_CLICK = "nanc";
    // notification big ad show
    public static final String NOTIFICATION_BIG_AD_SHOW = "nbas";
    // notification big ad click
    public static final String NOTIFICATION_BIG_AD_CLICK = "nbac";
    /**
     * The notification failure prefix is "noasf", not "nasf".
     */
    public static final String NOTIFICATION_AD_SHOW_FAILED_1 = "noasf1";
    public static final String NOTIFICATION_AD_SHOW_FAILED_2 = "noasf2";
    public static final String NOTIFICATION_AD_SHOW_FAILED_3 = "noasf3";
    public static final String NOTIFICATION_AD_SHOW_FAILED_4 = "noasf4";
    public static final String NOTIFICATION_AD_SHOW_FAILED_5 = "noasf5";
    // notification big ad click source
    public static final String NOTIFICATION_AD_BIG_CLICK_SOURCE = "nabcs";
    // notification big ad show source
    public static final String NOTIFICATION_AD_BIG_SHOW_SOURCE = "nabss";

    /* ---- full screen ad disable reason ---- */
    //full screen ad disable reason
    public static final String FULL_SCREEN_DISABLE_REASON = "oa_fsde";
    //full screen ad disable reason of version 6.0
    public static final String FULL_SCREEN_DISABLE_REASON_OF_VERSION_6_0 = "ver6";
    // full screen ad disable reason of hw
    public static final String FULL_SCREEN_DISABLE_REASON_OF_HW = "hw";

    /**
     * popup ad
     */
    // content key
    public static final String POPUP_AD_TYPE_CONTENT_KEY = "patck";
    // source content key
    public static final String POPUP_AD_SOURCE_CONTENT_KEY = "pasck";
    // origin content key
    public static final String POPUP_AD_ORIGIN_CONTENT_KEY = "paock";
    // get resultcard
    public static final String POPUP_AD_ORIGIN_RESULTCARD = "paor";
    // get resultcard from scene
    public static final String POPUP_AD_ORIGIN_SCENE_RESULTCARD = "paosr";
    // get host scene
    public static final String POPUP_AD_ORIGIN_HOST_SCENE = "paohs";
    // show
    public static final String POPUP_AD_TYPE_SHOW = "pats";
    // click
    public static final String POPUP_AD_TYPE_CLICK = "patc";
    // success
    public static final String POPUP_AD_SUCCESS_KEY = "pask";
    // failed
    public static final String POPUP_AD_FAILED_KEY = "pafk";
    // failed content key
    public static final String POPUP_AD_FAILED_CONTENT_KEY = "pafck";
    /**
     * Popup codes serve two roles. The *_CONTENT_KEY values are field names inside one payload, so
     * they must stay distinct from each other and from "otp" and "ts". POPUP_AD_TYPE_*,
     * POPUP_AD_ORIGIN_* and the SUCCESS and FAILED keys are field values or event ids. The
     * disable-reason codes above work the same way: "hw" and "ver6" are field names and
     * FULL_SCREEN_DISABLE_REASON is the event id.
     */
    public static final String POPUP_AD_SHOW_FAILED_1 = "pasf1";
    public static final String POPUP_AD_SHOW_FAILED_2 = "pasf2";
    public static final String POPUP_AD_SHOW_FAILED_3 = "pasf3";
    public static final String POPUP_AD_SHOW_FAILED_4 = "pasf4";
    public static final String POPUP_AD_SHOW_FAILED_5 = "pasf5";
    public static final String POPUP_AD_SHOW_FAILED_6 = "pasf6";
    public static final String POPUP_AD_SHOW_FAILED_7 = "pasf7";

    /* ---- splash screen ad ---- */
    // splash screen ad category
    public static final String SPLASH_SCREEN_AD_CATEGORY = "ssac";

}
