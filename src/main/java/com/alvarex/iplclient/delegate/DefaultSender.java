/*
 * Turns report calls into small JSON payloads covering lifecycle, active level, signature,
 * installer, install referrer, install details, organic status and token data, then sends each one
 * to the reporter returned by IPLLib.getReporter() as an encrypted envelope. Every report method
 * except the empty reportStage ends in reportEventStatic or reportJsonStatic, and both go through
 * encrypt. For each payload, encrypt makes a new AES key, encrypts the JSON with it, and encrypts
 * that key with the embedded RSA public key. The application context sits in a static weak
 * reference set by the constructor, and the static callbacks and helpers read it from there.
 */
package com.alvarex.iplclient.delegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.info.PackageInfoHelper;
import com.alvarex.iplclient.info.TokenInfoHelper;
import com.alvarex.iplclient.model.InstallInfo;
import com.alvarex.iplclient.model.InstallReferrer;
import com.alvarex.iplclient.utils.EncryptionUtil;
import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.HexUtils;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSender implements ISender {

    private static final String TAG = "IPLLibDefaultSender";

    /**
     * Single-letter keys of the outer envelope built by encrypt: "a" holds the public-key digest,
     * "b" the RSA-encrypted AES key and "c" the AES-encrypted payload.
     */
    private static final String CIPHER_KEY = "b";
    private static final String PUB_KEY = "a";
    private static final String DATA_KEY = "c";

    /**
     * Added to every payload by encrypt, together with the SDK version under "v", just before
     * encryption.
     */
    private static final String KEY_EVENT_TIME = "et";

    /**
     * Top-level keys of the inner payloads; each report puts one of these keys into a fresh
     * JSONObject before encryption.
     */
    private static final String KEY_IPL_START = "ipl_start";
    private static final String KEY_IPL_ALIVE = "ipl_alive";
    private static final String KEY_IPL_SIGN = "ipl_sign";
    private static final String KEY_IPL_STAGE = "ipl_stage";
    private static final String KEY_IPL_ACTIVE = "ipl_active";
    private static final String KEY_IPL_INSTALLER = "ipl_installer";
    private static final String KEY_IPL_INSTALL_REFERRER = "ipl_install_referrer";
    private static final String KEY_IPL_INSTALL_REFERRER_CLICK_TIME = "ipl_ref_ct";
    private static final String KEY_IPL_INSTALL_REFERRER_INSTALL_BEGIN_TIME = "ipl_ref_inst";
    private static final String KEY_IPL_INSTALL_REFERRER_RESPONSE_CODE = "ipl_ref_rep";
    private static final String KEY_IPL_INSTALL_PLAY_VERSION_NAME = "ipl_ref_play_vn";
    private static final String KEY_IPL_TOKEN = "ipl_tk";
    private static final String KEY_IPL_INSTALL_INFO = "ipl_install_info";
    private static final String KEY_IPL_ORGANIC = "ipl_org";


    /**
     * Field names inside the install-info object. reportInstallInfo serializes that object to a
     * string and nests the string under ipl_install_info.
     */
    private static final String INSTALL_INFO_INSTALL_TIME = "install_time";
    private static final String INSTALL_INFO_SIGN = "sign";
    private static final String INSTALL_INFO_LC = "lc";
    private static final String INSTALL_INFO_REFERRER = "referrer";
    private static final String INSTALL_INFO_DEEP_LINK = "deep_link";
    private static final String INSTALL_INFO_DEEP_LINK_TIME = "deep_link_time";
    private static final String INSTALL_INFO_DEEP_LINK_RETRY_TIME = "deep_link_retry";
    private static final String INSTALL_INFO_AID = "aid";
    private static final String INSTALL_INFO_GOOGLE_AD_ID = "gaid";
    private static final String INSTALL_INFO_INSTALLER = "installer";

    /**
     * The two values mOrganicCallback can send under ipl_org.
     */
    private static final String IS_ORGANIC = "isorg";
    private static final String NOT_ORGANIC = "notorg";

    private static final String KEY_SDK_VERSION = "v";

    /**
     * Base64 text of an X.509-encoded public key, decoded on every encryptRSA call. The bytes of
     * this same string feed mRSAPKSHA1, so replacing the key also changes the value sent under
     * "a".
     */
    private static final String RSA_PUBLIC_KEY =
    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCF9P5D27sAsiT90o6fo8NmdEbXCICBa4oduh9TTZ05hqGdOlofJObJu7gG0Sqi+4SndzufzSlcFGqhysMgLq3IfXLU/7XTdNg4+aZdnyVroIMTikvLE6ZraJYBggrYOgLxkOb/HPcfGib8I6kz1yZziPTbrpcZlprne+FIvOP28QIDAQAB";


    /**
     * Static so the static callbacks can reach it, and replaced by each new instance. get() can
     * return null once the context is collected. An instance must be constructed before
     * reportInstallInfo, reportInstallReferrer or reportStatus, because they dereference mApp.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<Context> mApp;

    /**
     * Computed once when the class loads, from the bytes of the key string as it is written here,
     * not from the decoded key.
     */
    private static final String mRSAPKSHA1 = EncryptionUtil
            .encryptSHA1(RSA_PUBLIC_KEY.getBytes());

    /**
     * Keeps the application context, which lives as long as the process, rather than the caller's
     * context.
     */
    public DefaultSender(Context context, IPLLib.InitParameter initParameter) {
        mApp = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void reportEvent(String key, String contentKey) {
        reportEventStatic(key, contentKey);
    }

    @Override
    public void reportJson(JSONObject jsonObject) {
        reportJsonStatic(jsonObject);
    }

    @Override
    public void reportStart() {
        if (Flag.DEBUG_LOG) {
            LogHelper.i(TAG, "report start");
        }

        reportEventStatic(KEY_IPL_START, "start");
    }

    @Override
    public void reportAlive() {
        if (Flag.DEBUG_LOG) {
            LogHelper.i(TAG, "report alive");
        }

        reportEventStatic(KEY_IPL_ALIVE, "alive");
    }

    @Override
    public void reportActive(ActiveLevel level) {
        if (Flag.DEBUG_LOG) {
            LogHelper.i(TAG, "report active" + level.name());
        }

        reportEventStatic(KEY_IPL_ACTIVE, level.name());

        if (!level.equals(ActiveLevel.LEVEL_6)) {
            reportStart();
            IPLLib.tryReportPeriodStatus();
        }


    }

    @Override
    public void reportInstallInfo(InstallInfo installInfo) {
        try {
            JSONObject installInfoObj = new JSONObject();
            installInfoObj.put(INSTALL_INFO_INSTALL_TIME, installInfo.getInstallTimeMillis());
            installInfoObj.put(INSTALL_INFO_SIGN, installInfo.getSign());
            installInfoObj.put(INSTALL_INFO_LC, installInfo.getLc());
            installInfoObj.put(INSTALL_INFO_REFERRER, installInfo.getReferrer());
            installInfoObj.put(INSTALL_INFO_DEEP_LINK, installInfo.getDeepLink());
            installInfoObj.put(INSTALL_INFO_DEEP_LINK_TIME, installInfo.getDeepLinkFetchedTime());
            installInfoObj.put(INSTALL_INFO_DEEP_LINK_RETRY_TIME, installInfo.getDeepLinkRetry());
            installInfoObj.put(INSTALL_INFO_AID, installInfo.getAndroidId());
            installInfoObj.put(INSTALL_INFO_GOOGLE_AD_ID, installInfo.getGoogleAdvertisingId());
            installInfoObj.put(INSTALL_INFO_INSTALLER, installInfo.getPkgInstaller(mApp.get()));

            JSONObject reportJson = new JSONObject();
            reportJson.put(KEY_IPL_INSTALL_INFO, installInfoObj.toString());

            reportJsonStatic(reportJson);

        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, e.toString(), e);
            }
        }
    }


    @Override
    public void reportInstallReferrer(InstallReferrer installReferrer) {
        try {
            JSONObject jo = new JSONObject();
            jo.put(KEY_IPL_INSTALL_REFERRER, installReferrer.getReferrer());
            jo.put(KEY_IPL_INSTALL_REFERRER_CLICK_TIME, installReferrer.getClickTime());
            jo.put(KEY_IPL_INSTALL_REFERRER_INSTALL_BEGIN_TIME, installReferrer.getBeginInstallTime());
            jo.put(KEY_IPL_INSTALL_REFERRER_RESPONSE_CODE, installReferrer.getResponseCode());
            PackageInfo playInfo = PackageInfoHelper.getGooglePlayInfo(mApp.get());
            if (playInfo == null) {
                jo.put(KEY_IPL_INSTALL_PLAY_VERSION_NAME, "");
            } else {
                jo.put(KEY_IPL_INSTALL_PLAY_VERSION_NAME, playInfo.versionName);
            }


            reportJson(jo);
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, e.toString(), e);
            }
        }


    }

    @Override
    public void reportSign(String sign) {
        reportEventStatic(KEY_IPL_SIGN, sign);
    }

    @Override
    public void reportInstaller(Context context) {
        String installer = PackageUtils.getPackageInstaller(context, context.getPackageName());
        reportEvent(KEY_IPL_INSTALLER, installer == null ? "" : installer);
    }

    @Override
    public void reportStage(String stage) {
    }

    @Override
    public void reportStatus() {
        if (Flag.DEBUG_LOG) {
            LogHelper.d(TAG, "Start confirming organic status...now: " + IPLLib.isOrganicUser());
        }
        IPLLib.confirmIsOrganicUser(mOrganicCallback);
        TokenInfoHelper.fetchIDJson(mApp.get(), mTokenFetchCallback);
    }

    /**
     * Nests the fetched object under ipl_tk. A null value means the token JSON isn't ready, and
     * nothing is sent.
     */
    private static final IPLLib.ValueCallback<JSONObject> mTokenFetchCallback = new IPLLib.ValueCallback<JSONObject>() {
        @Override
        public void onValueFetched(JSONObject fetchedValue) {
            if (fetchedValue != null) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put(KEY_IPL_TOKEN, fetchedValue);
                    reportJsonStatic(jo);
                } catch (JSONException e) {
                    if (Flag.DEBUG_LOG) {
                        LogHelper.e(TAG, "TK status report error", e);
                    }
                }
            } else {
                if (Flag.DEBUG_LOG) {
                    LogHelper.w(TAG, "TK json not ready");
                }
            }
        }
    };


    /**
     * Unboxes the value: true sends "isorg", false sends "notorg". A null Boolean would throw a
     * NullPointerException here.
     */
    private static final IPLLib.ValueCallback<Boolean> mOrganicCallback = new IPLLib.ValueCallback<Boolean>() {
        @Override
        public void onValueFetched(Boolean fetchedValue) {
            reportEventStatic(KEY_IPL_ORGANIC, fetchedValue ? IS_ORGANIC : NOT_ORGANIC);
        }
    };

    /**
     * encrypt adds "et" and "v" to the object it is given, so the caller's JSONObject changes.
     */
    private static void reportJsonStatic(JSONObject jo) {
        IPLLib.getReporter().reportMobula(encrypt(jo));
    }

    /**
     * If building the payload fails, the stack trace is printed and the event is dropped without
     * reaching the reporter.
     */
    private static void reportEventStatic(String key, String contentKey) {
        try {
            JSONObject jo = new JSONObject();
            jo.put(key, contentKey);
            IPLLib.getReporter().reportMobula(encrypt(jo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String encrypt(JSONObject jo) {

        JSONObject reportJson = new JSONObject();
        try {

            jo.put(KEY_EVENT_TIME, System.currentTimeMillis());
            jo.put(KEY_SDK_VERSION, "2.6.0.0");
            if (Flag.DEBUG_LOG) {
                LogHelper.d(TAG, "time: " + System.currentTimeMillis() + " js: " + jo.toString());
            }
            String aesKey = getAESKey();
            String enc = encryptRSA(aesKey, RSA_PUBLIC_KEY);

            reportJson.put(PUB_KEY, mRSAPKSHA1);
            reportJson.put(CIPHER_KEY, enc);
            String content = encryptAES(jo.toString(), aesKey);
            reportJson.put(DATA_KEY, content);
        } catch (JSONException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, e.toString());
            }
        }

        if (Flag.DEBUG_LOG) {
            LogHelper.d(TAG, "time: " + System.currentTimeMillis() + " Encrypted json: " + reportJson.toString());
        }

        return reportJson.toString();

    }

    /**
     * Sixteen random bytes become 24 Base64 characters plus the line terminator that
     * Base64.DEFAULT appends. encryptAES decodes this text back to the raw bytes. If key
     * generation throws, EncryptionUtil.getAESKey supplies the key.
     */
    private static String getAESKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            SecretKey secretKey = keyGenerator.generateKey();
            byte[] raw = secretKey.getEncoded();
            return Base64.encodeToString(raw, Base64.DEFAULT);
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, e.toString());
            }
            return EncryptionUtil.getAESKey();
        }

    }

    /**
     * Returns the RSA/PKCS1 ciphertext as a hex string. For null or blank input, or on any
     * exception, it returns content unchanged. Synchronized on the class, so it is serialized with
     * encryptAES.
     */
    private static synchronized String encryptRSA(String content, String pk) {
        String result = content;

        try {
            if (null != content && content.trim().length() != 0) {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pk.getBytes(),
                        Base64.DEFAULT));
                KeyFactory kf = KeyFactory.getInstance("RSA");
                PublicKey key = kf.generatePublic(keySpec);
                Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] bs = cipher.doFinal(content.getBytes("utf-8"));
                result = HexUtils.byteArrayToHexString(bs);
            }
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e("stat.EncryptionUtil", "Failed to encrypt via RSA.", e);
            }
        }

        return result;
    }

    /**
     * The key text must Base64-decode to a valid AES key length, otherwise init throws and the
     * input comes back unchanged. PKCS5 padding rounds up to the next 16-byte block and hex
     * doubles the length: a 40-byte payload becomes 48 bytes, which is 96 hex characters.
     */
    public static synchronized String encryptAES(String content, String key) {
        String result = content;

        try {
            if (null != content && content.trim().length() != 0) {
                byte[] raw = Base64.decode(key, Base64.DEFAULT);
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                // "算法/模式/补码方式"
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

                result = HexUtils.byteArrayToHexString(encrypted);
            }
        } catch (Exception e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e("stat.EncryptionUtil", "Failed to encrypt via AES.", e);
            }
        }

        return result;
    }


}
