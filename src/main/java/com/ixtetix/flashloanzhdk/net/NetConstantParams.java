package com.ixtetix.flashloanzhdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetix.flashloanzhdk.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Server addresses and the request credentials. Every endpoint ends with "auth_sign=", so callers
 * append the 16-character sign, then "&auth_tms=...". The base URL is the setting
 * "flashloan.server" (a system property), which points at this machine by default.
 */
public class NetConstantParams {
    public static final String BASE_URL = System.getProperty("flashloan.server", "http://localhost:18086/");
    /** The app's built-in secret, used to sign and encrypt until the device has its own key. */
    public static final String APP_SECRET = "zhdk-app-secret-2017";

    private static final String API = BASE_URL + "api/";
    public static final String REGISTER_DEVICE_URL = API + "device/register?auth_sign=";
    public static final String AD_URL = API + "device/ad?auth_sign=";
    public static final String UPLOAD_TOKEN_URL = API + "device/pushtoken?auth_sign=";
    public static final String DEVICE_INFO_URL = API + "device/info?auth_sign=";
    public static final String USER_INFO_URL = API + "user/info?auth_sign=";
    public static final String verifyCodeUrl = API + "user/smscode?auth_sign=";
    public static final String signInUrl = API + "user/signin?auth_sign=";
    public static final String SET_PASSWORD_URL = API + "user/setpassword?auth_sign=";
    public static final String SAVE_USER_INFO_URL = API + "user/save?auth_sign=";
    public static final String logoutUrl = API + "user/logout?auth_sign=";
    public static final String redDotCountUrl = API + "user/reddot?auth_sign=";
    public static final String articleOtherUrl = API + "user/share?auth_sign=";
    public static final String VERSION_URL = API + "app/version?auth_sign=";
    public static final String LOCATION_CITY_URL = API + "loan/locate?";
    public static final String INSTITUTION_LIST_URL = API + "loan/list?auth_sign=";
    public static final String INSTITUTION_DETAIL_URL = API + "loan/detail?auth_sign=";
    public static final String AUTH_INFO_URL = API + "auth/info?auth_sign=";
    public static final String DYNAMIC_FORM_URL = API + "form/get?auth_sign=";
    public static final String SINGLE_SELECTED_URL = API + "form/select?auth_sign=";
    public static final String APPLY_URL = API + "form/apply?auth_sign=";
    public static final String H5_APPLY_URL = API + "form/h5apply?auth_sign=";
    public static final String BANK_LIST_URL = API + "bank/list?auth_sign=";
    public static final String BIND_BANK_CARD_URL = API + "bank/bind?auth_sign=";
    public static final String UPLOAD_IMAGE_URL = API + "image/upload?auth_sign=";
    public static final String ORDER_LIST_URL = API + "order/list?auth_sign=";
    public static final String ORDER_DETAIL_URL = API + "order/detail?auth_sign=";
    public static final String CHANGE_ORDER_STATUS_URL = API + "order/status?auth_sign=";
    public static final String ORDER_H5_URL = API + "order/h5?auth_sign=";
    public static final String agreementsUrl = API + "order/agreements?auth_sign=";
    public static final String signOrderUrl = API + "order/sign?auth_sign=";

    public static final String aboutUrl = BASE_URL + "page/about?app=zhdk";
    public static final String aboutSdzcUrl = BASE_URL + "page/register-agreement";
    public static final String helpCenterUrl = BASE_URL + "page/help";
    public static final String ONE_YUAN_PAY_URL = BASE_URL + "page/one-yuan";

    private static SharedPreferences mainPrefs(Context context) {
        return context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
    }

    /** The key saved at registration, or the built-in secret before it. */
    public static String getSecretKey(Context context) {
        return mainPrefs(context).getString("key", APP_SECRET);
    }

    /** The did saved at registration, "0" before it. */
    public static String getDeviceId(Context context) {
        return "" + mainPrefs(context).getInt("did", 0);
    }

    /** The uid saved by login, "0" when logged out. */
    public static String getUserId(Context context) {
        return "" + context.getSharedPreferences("ShanDaiUser", Context.MODE_PRIVATE).getInt("uid", 0);
    }

    /** The endpoint with its sign (chars 8-23 of md5(auth_tms + key)), auth_tms and auth_did. */
    public static String signedUrl(Context context, String endpoint) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = "";
        try {
            sign = MD5Util.md5(timestamp + getSecretKey(context)).substring(8, 24);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return endpoint + sign + "&auth_tms=" + timestamp + "&auth_did=" + getDeviceId(context);
    }
}
