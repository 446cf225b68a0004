/*
 * Shows the launch screen and then decides where the app goes next. setupTitleBar picks the
 * preference files and splash image for the running package, writes two status flags and reads
 * whether the device is registered yet. onResume then either registers the device or waits 1.5
 * seconds before calling jumpToNext. jumpToNext opens the ad page when a stored ad is still valid,
 * and otherwise refreshes the user or goes straight to MainActivity. Every request is signed the
 * same way: characters 8 to 23 of the MD5 of the seconds timestamp plus the secret key, sent with
 * that timestamp and the device id as query parameters.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.base.BaseActivity;
import com.ixtetix.flashloanzhdk.main.bean.ComingEvent;
import com.ixtetix.flashloanzhdk.net.NetConstantParams;
import com.ixtetix.flashloanzhdk.utils.AESUtil;
import com.ixtetix.flashloanzhdk.utils.MD5Util;
import com.ixtetix.flashloanzhdk.utils.NetWorkUtils;
import com.ixtetix.flashloanzhdk.utils.PhoneUtil;
import com.ixtetix.flashloanzhdk.utils.volley.GetRequest;
import com.ixtetix.flashloanzhdk.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloanzhdk.utils.volley.PostRequest;
import com.ixtetix.flashloanzhdk.utils.volley.VolleyManager;
import com.ixtetix.flashloanzhdk.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity calling initViews before setupTitleBar, because setupTitleBar sets the
 * image on ivAd.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Read from "isFirstRun" in the main preferences, true when the key is missing. It stays true
     * until a registration answer with code 1000 arrives.
     */
    private boolean firstRun;
    /**
     * Static so uploadPushToken can read it without an instance. It must hold the real code before
     * uploadPushToken is called, since it is read at send time.
     */
    public static String pushCode = "YOUR_PUSH_CODE";
    private static final String TAG = SplashActivity.class.getSimpleName();
    private SharedPreferences mainPrefs;
    private SharedPreferences.Editor userEditor, cacheEditor;
    private Context context;
    /**
     * Filled from the ad answer in fetchAd. adImg is also the key used to look up the ad image in
     * the image loader's disk cache.
     */
    private String adUrl = "", adImg = "";
    /**
     * endTime is in seconds, like the timestamps built in this class. Its default of 0 means a
     * stored ad never counts as current.
     */
    private int adType = -1, adState = -1, endTime = 0;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private File imageFile;
    private ImageView ivCache, ivAd;
    /**
     * Decrypted ad JSON, which the ad page receives as its "jsonStr" extra.
     */
    private String jsonStr;
    private ComingEvent comingEvent;
    private SharedPreferences userPrefs, cachePrefs;
    /**
     * Device id and key taken from a successful registration answer and also saved to the main
     * preferences as "did" and "key".
     */
    private int did;
    private String key;
    /**
     * Holds the delayed jumpToNext call so that onPause can remove it.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        // Android only honours requestWindowFeature before content is added. This relies on
        // getLayoutId being asked for before the layout is set.
        Log.e("SDK_INT", "" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        imageLoader = ImageLoader.getInstance();
        // These options cache to disk as well as memory, so an ad image loaded into ivCache is on
        // disk for the next launch's check. RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ivCache = (ImageView) findViewById(R.id.iv_cache);
        ivAd = (ImageView) findViewById(R.id.iv_ad);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setupTitleBar() {
        context = this;
        // Each package keeps its own preference files and splash image. The flashloanljq branch
        // sets no image, so ivAd keeps whatever the layout gives it.
        switch (getPackageName()) {
            case "com.ixtetix.flashloanzhdk":
                mainPrefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv_zhdk);
                break;
            case "com.ixtetix.flashloan":
                mainPrefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv);
                break;
            case "com.ixtetix.flashloanpre":
                mainPrefs = getSharedPreferences("ShanDaiPre", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserPre", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCachePre", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv_pre);
                break;
            case "com.ixtetix.flashloanhdk":
                mainPrefs = getSharedPreferences("ShanDaiHDK", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserHDK", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCacheHDK", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv_hdk);
                break;
            case "com.ixtetix.flashloanljq":
                mainPrefs = getSharedPreferences("ShanDaiLJQ", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUserLJQ", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCacheLJQ", MODE_PRIVATE);
                break;
            case "com.ixtetix.flashloankd":
                mainPrefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv_kd);
                break;
            case "com.ixtetix.flashloandkzj":
                mainPrefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv_dkzj);
                break;
            default:
                mainPrefs = getSharedPreferences("ShanDai", MODE_PRIVATE);
                userPrefs = getSharedPreferences("ShanDaiUser", MODE_PRIVATE);
                cachePrefs = getSharedPreferences("ShanDaiCache", MODE_PRIVATE);
                ivAd.setImageResource(R.mipmap.splash_iv);
                break;
        }

        userEditor = userPrefs.edit();
        // Both flags are rewritten on every launch. commit writes them synchronously before the
        // code goes on.
        userEditor.putInt("user_status", 2);
        userEditor.commit();

        cacheEditor = cachePrefs.edit();
        cacheEditor.putInt("restart", 1);
        cacheEditor.commit();

        firstRun = mainPrefs.getBoolean("isFirstRun", true);
        // When the launcher starts this activity in a task that already holds other activities, it
        // finishes. The user is then returned to the existing task instead of a second splash
        // screen.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first run there is no delay: registerDevice calls jumpToNext itself once it gets an
        // answer or finds no network.
        if (firstRun) {
            Log.d("debug", "第一次运行");
            registerDevice();

        } else {
            Log.d("debug", "不是第一次运行");
            // Because onPause removes this callback, leaving and returning during the 1500 ms
            // posts a fresh full delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToNext();
                }
            }, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending jump and a registration still under way are dropped; onResume starts them
        // again.
        handler.removeCallbacksAndMessages(null);
        VolleyManager.getQueue().cancelAll(this);
    }



    private void jumpToNext() {
        // A uid of "0" is treated as no user, and the app skips the user refresh.
        final String uid = NetConstantParams.getUserId(this);

        // The checks below read the stored ad fields, not fetchAd's reply. fetchAd rewrites those
        // preference keys when its answer arrives, for this launch or a later one.
        fetchAd();
        // Each stored value falls back to the field's current value when its key is absent.
        endTime = mainPrefs.getInt("endTime", endTime);
        jsonStr = mainPrefs.getString("screeninfo", jsonStr);
        adImg = mainPrefs.getString("img", adImg);
        long currentTime = System.currentTimeMillis() / 1000;

        // The disk cache returns a File even for an image never downloaded, so exists() is what
        // tells a cached image apart.
        imageFile = imageLoader.getDiskCache().get(adImg);

        // All three must hold. With nothing stored, endTime stays 0 and currentTime <= 0 fails, so
        // the app goes on to MainActivity.
        if (imageFile.exists() && currentTime <= endTime && !TextUtils.isEmpty(jsonStr)) {
            // 跳转到广告页面
            Intent intent = new Intent(SplashActivity.this, AdPageActivity.class);
            intent.putExtra("jsonStr", jsonStr);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        } else {
            Log.e("uid-did", uid);
            if (!uid.equals("0")) {
                // Offline, the user refresh is skipped and MainActivity opens with whatever user
                // data is already stored.
                if (NetWorkUtils.isNetworkAvailable()) {
                    fetchUserInfo(uid);

                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }

            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Sends the uid in a signed POST and updates the user preferences from the answer. It always
     * goes on to MainActivity, on success and on error alike.
     */
    private void fetchUserInfo(String uid) {
        long currentTime = System.currentTimeMillis() / 1000;
        String secret = NetConstantParams.getSecretKey(this);
        // This local string shadows the int field did.
        String did = NetConstantParams.getDeviceId(this);

        String strMD5 = "";
        String signSource = currentTime + secret;
        try {
            // characters 8 to 23 of the MD5 result are used. If hashing throws, strMD5 stays ""
            // and the URL is sent with an empty signature.
            strMD5 = MD5Util.md5(signSource).substring(8, 24);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String getUserUrl = NetConstantParams.USER_INFO_URL + strMD5 + "&auth_tms=" + currentTime + "&auth_did=" +
                did + "&auth_uid=" + uid;

        Map map = new HashMap();
        map.put("uid", "" + uid);
        // secret is read inside the callback, so it is captured from this call and not looked up
        // again.
        final PostRequest<String> request = new PostRequest<String>(getUserUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "" + error.toString());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Code 1000 carries the user in an AES-encrypted "details" string, decrypted
                    // with the same secret key used to sign the request.
                    if (rs_code == 1000) {

                        String details = jsonObject.optString("details");
                        String userInfo = AESUtil.getInstance().decrypt(secret, details);
                        JSONObject userInfoJSON = new JSONObject(userInfo);
                        Log.e(TAG + "---", "" + userInfoJSON.toString());
                        Gson gson = new Gson();
                        String strJson = gson.toJson(userInfoJSON);
                        userEditor.putString("User", strJson);
                        userEditor.putInt("matching_xd", userInfoJSON.optInt("matching_xd"));

                    } else if (rs_code == 9022) {
                        // clear() marks every key in the user preferences for removal, including
                        // the "user_status" written in setupTitleBar. The removal happens at the
                        // commit below.
                        userEditor.clear();
                    }

                    // Also runs for codes other than 1000 and 9022, when there is nothing staged
                    // and the commit changes nothing.
                    userEditor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An answer that can't be read still leads on, with the stored user as it was.
                Intent intent = new Intent(SplashActivity.this,  MainActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        request.setShouldCache(false);
        request.setParams(secret, map);
        // Unlike registerDevice, this passes null rather than the activity as the second argument
        // to addRequest.
        VolleyManager.addRequest(request, null);
    }

    /**
     * 注册设备
     */
    private void registerDevice() {

        // With no network, isFirstRun is left true, so the next launch tries to register again.
        if (!NetWorkUtils.isNetworkAvailable()) {
            jumpToNext();
        } else {

            long currentTime = System.currentTimeMillis() / 1000;
            String secretKey = NetConstantParams.getSecretKey(context);
            String did = NetConstantParams.getDeviceId(context);
            String registerDeviceUrl;

            String strMD5 = "";
            String signSource = currentTime + secretKey;
            try {
                strMD5 = MD5Util.md5(signSource).substring(8, 24);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            registerDeviceUrl = NetConstantParams.REGISTER_DEVICE_URL + strMD5 + "&auth_tms=" + currentTime + "&auth_did=" + did;

            String imei = PhoneUtil.getImei(context);
            if (TextUtils.isEmpty(imei)) {
                // Math.random() times 90000 plus 10000 truncates to 10000 through 99999. The
                // fallback is those five digits followed by the current seconds, for example
                // "12345" then ten more digits.
                int i = (int) (Math.random() * 90000 + 10000);
                imei = "" + i + System.currentTimeMillis() / 1000;
            }

            String versionCode = "";
            try {
                versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; //获取版本号
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Map map = new HashMap();
            map.put("app_v", versionCode);
            // imei + 1 is string concatenation, so a digit is appended: "abc" becomes "abc1", and
            // the default case appends "10". Each listed package sends the device's id with its
            // own suffix, and flashloan sends it bare.
            switch (getPackageName()) {
                case "com.ixtetix.flashloan":
                    map.put("imei", imei);
                    break;
                case "com.ixtetix.flashloanpre":
                    map.put("imei", imei + 1);
                    break;
                case "com.ixtetix.flashloanhdk":
                    map.put("imei", imei + 2);
                    break;
                case "com.ixtetix.flashloanljq":
                    map.put("imei", imei + 3);
                    break;
                case "com.ixtetix.flashloankd":
                    map.put("imei", imei + 4);
                    break;
                case "com.ixtetix.flashloandkzj":
                    map.put("imei", imei + 5);
                    break;
                case "com.ixtetix.flashloanzhdk":
                    map.put("imei", imei + 6);
                    break;
                default:
                    map.put("imei", imei + 10);
                    break;
            }
            map.put("name", Build.MODEL);
            map.put("os_type", "1");
            map.put("system_v", Build.VERSION.RELEASE);

            // The JSON is built before "data" is added, so the encrypted payload holds only the
            // plain fields. The map that is sent then carries both the plain fields and "data".
            JSONObject jsonObject = new JSONObject(map);
            System.out.println("json==" + jsonObject.toString());
            String data = "";

            try {
                // If encryption throws, "data" is sent as an empty string.
                data= AESUtil.getInstance().encrypt(secretKey, jsonObject.toString());
                System.out.println("data===" + data);

            } catch (Exception e) {
                e.printStackTrace();
            }

            map.put("data", data);
            PostRequest<String> request = new PostRequest<String>(registerDeviceUrl, String.class, new OnVolleyResponseListener<String>() {

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss();
                    Log.d("注册设备错误！", error.toString());
                    // As when offline: on unregistered, and registration is tried next launch.
                    jumpToNext();
                }

                @Override
                public void onSuccess(String s) {
                    LoadingDialog.dismiss();
                    System.out.println("设备注册结果返回＝＝＝＝＝＝＝＝＝＝" + s);
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        int rs_code = jsonObject1.optInt("rs_code");
                        // isFirstRun is committed before details are decoded. A failure to decrypt
                        // or parse them still counts the device as registered, and did and key are
                        // left unstored.
                        if (rs_code == 1000) {
                            final SharedPreferences.Editor editor = mainPrefs.edit();
                            editor.putBoolean("isFirstRun", false);
                            editor.commit();

                            String details = jsonObject1.optString("details");
                            if(!details.isEmpty()) {
                                try {
                                    String resJson = AESUtil.getInstance().decrypt(secretKey, details);
                                    JSONObject detail = new JSONObject(resJson);
                                    SplashActivity.this.did = detail.optInt("did");
                                    key = detail.optString("key");

                                    SharedPreferences.Editor mainEditor = mainPrefs.edit();
                                    // uploadPushToken later reads "did" from this same preference
                                    // file for its auth_did parameter.
                                    mainEditor.putInt("did", SplashActivity.this.did);
                                    mainEditor.putString("key", key);
                                    mainEditor.commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            jumpToNext();

                        } else if (rs_code == 10012) {
                            Toast.makeText(context, "设备注册失败，请卸载重置！", Toast.LENGTH_LONG).show();
                        } else {
                            // Any other code goes on without registering, and registration is
                            // tried again on the next launch.
                            jumpToNext();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jumpToNext();
                    }
                }
            });
            request.setParams(secretKey, map);
            request.setShouldCache(false);
            // Tagged with the activity, so onPause's cancelAll(this) can drop it.
            VolleyManager.addRequest(request, this);
        }
    }

    /**
     * Fetches the current ad and stores its JSON, end time and image URL in the main preferences
     * for a later jumpToNext. It also starts downloading the image when the disk cache lacks it.
     */
    private void fetchAd() {
        long currentTime = System.currentTimeMillis() / 1000;
        final String secretKey = NetConstantParams.getSecretKey(context);
        String did = NetConstantParams.getDeviceId(context);
        String getADUrl;

        String strMD5 = "";
        String signSource = currentTime + secretKey;
        try {
            strMD5 = MD5Util.md5(signSource).substring(8, 24);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        getADUrl = NetConstantParams.AD_URL + strMD5 + "&auth_tms=" + currentTime + "&auth_did=" + did;

        GetRequest<String> request = new GetRequest<String>( getADUrl, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
                Log.e("getADPost ", "" + error.toString());
                // Any request error, not only a missing network, shows this no-network toast.
                showToast("很抱歉，没有找到网络！");
            }

            @Override
            public void onSuccess(String response) {
                Log.d("广告＝＝", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    if (rs_code == 1000) {
                        // When details is empty, the ad stored earlier is left as it was.
                        if (!TextUtils.isEmpty(details)) {
                            jsonStr = AESUtil.getInstance().decrypt(secretKey, details);
                            Log.e("success广告＝＝", jsonStr);
                            JSONObject advert = new JSONObject(jsonStr);
                            adUrl = advert.optString("url");
                            adImg = advert.optString("img");
                            adType = advert.optInt("type");
                            adState = advert.optInt("state");
                            // optInt returns 0 for a missing "time", which makes the stored ad
                            // count as already expired.
                            endTime = advert.optInt("time");
                            if (!TextUtils.isEmpty(adImg)) {
                                imageFile = imageLoader.getDiskCache().get(adImg);
                                // displayImage into ivCache fetches the image, and the disk
                                // caching in options stores it. The next jumpToNext can then find
                                // it through adImg.
                                if (!imageFile.exists()) {
                                    imageLoader.displayImage(adImg, ivCache, options);
                                }
                            }

                            // The three keys match those read in jumpToNext. commit writes them
                            // synchronously.
                            mainPrefs.edit().putString("screeninfo", jsonStr).putInt("endTime", endTime).putString("img", adImg).commit();
                            Gson gson = new Gson();
                            // Gson returns null for an empty "activity" string, which the log line
                            // handles.
                            comingEvent = gson.fromJson(advert.optString("activity"), ComingEvent.class);
                            Log.e("广告页活动详情***********", comingEvent != null ? comingEvent.toString() : "activity=null");
                        }
                    } else {
                        // A code other than 1000 shows the server's own message.
                        showToast(rs_msg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        request.setShouldCache(false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * Static so other screens can send the push code with any Context. Sending it needs no
     * SplashActivity instance.
     */
    public static void uploadPushToken(Context context) {

        Log.e("上传的tiken",SplashActivity.pushCode);
        String secretKey = NetConstantParams.getSecretKey(context);
        long currentTime = System.currentTimeMillis() / 1000;
        String strMD5 = "";
        String signSource = currentTime + secretKey;
        String packageName = context.getPackageName();
        SharedPreferences mainPrefs;
        // For every package named in setupTitleBar, this picks the same main preference file.
        if ("com.ixtetix.flashloan".equals(packageName)) {
            mainPrefs = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanhdk".equals(packageName)) {
            mainPrefs = context.getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanljq".equals(packageName)) {
            mainPrefs = context.getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanpre".equals(packageName)) {
            mainPrefs = context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
        } else {
            mainPrefs = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
        }
        // 0 is the default when the device has never stored a did, and that 0 is then sent as
        // auth_did.
        System.out.println("===========" + mainPrefs.getInt("did", 0));

        try {
            strMD5 = MD5Util.md5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.UPLOAD_TOKEN_URL + strMD5 + "&auth_tms=" + currentTime + "&auth_did=" + mainPrefs.getInt("did", 0);
        System.out.println("uploading_token_url==" + url);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pushcode", pushCode);
        map.put("is_enterprise", "0");
        // flashloan sends edition 0 and flashloanpre sends 1. Every other package, including the
        // default, sends 3.
        if ("com.ixtetix.flashloan".equals(packageName)) {
            map.put("edition", "0");
        } else if ("com.ixtetix.flashloanpre".equals(packageName)) {
            map.put("edition", "1");
        } else {
            map.put("edition", "3");
        }

        PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {

                Log.e("MainActivity====",error.toString());


            }

            @Override
            public void onSuccess(String s) {
                System.out.println("上传token返回结果＝＝＝＝" + s);
            }
        });

        request.setParams(secretKey, map);
        request.setShouldCache(false);
        VolleyManager.addRequest(request, null);
    }


}
