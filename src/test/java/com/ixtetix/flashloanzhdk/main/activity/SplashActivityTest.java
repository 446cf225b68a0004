/*
 * Drives SplashActivity against the test server through its launch paths: first-run device
 * registration, refusal or failure of that registration, offline start, refreshing a logged-in
 * user, and the stored ad shown on the launch after it was fetched. State passes between launches
 * through the "ShanDai" and "ShanDaiUser" preferences and the image loader's disk cache. Failing
 * endpoints are swapped in with answer before a launch. The next screen is read from the
 * started-activity queue once the 1500 ms hold has run on the main looper. The last test uploads
 * the push token for a registered device.
 */
package com.ixtetix.flashloanzhdk.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixtetix.flashloanzhdk.AppTestSupport;
import com.ixtetix.flashloanzhdk.R;
import com.ixtetix.flashloanzhdk.utils.CommonWebviewUtilActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.LoanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestSupport {

    /**
     * The splash keeps its device state here: isFirstRun, the device id "did", its "key", and the
     * stored ad fields "screeninfo", "img" and "endTime".
     */
    private SharedPreferences main() {
        return context.getSharedPreferences("ShanDai", 0);
    }

    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the splash's 1500 ms hold, then waits until it has opened its next screen. */
    private Intent nextScreen(Activity splash) {
        // Advancing the paused main looper clock by 1500 ms runs the splash's delayed step; the
        // wait that follows covers work that ends off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensMain() throws Exception {
        Activity splash = launch();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A registration that succeeds clears isFirstRun and stores the server's device id and the
        // key the server holds for it; the device is registered under Build.MODEL.
        assertFalse(main().getBoolean("isFirstRun", true));
        int did = main().getInt("did", 0);
        assertEquals(server.deviceKeys.get(did), main().getString("key", ""));
        assertEquals(android.os.Build.MODEL, server.devices.get(did).getString("name"));
    }

    @Test
    public void registrationWhoseDataTheServerCannotReadIsRefused() {
        // A stored key the server never issued makes the registration data unreadable to the
        // server, which refuses it.
        main().edit().putString("key", "a key the server never gave").commit();
        launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("设备注册失败，请卸载重置！", ShadowToast.getTextOfLatestToast());
        // isFirstRun stays true after the refusal, so the next launch tries to register again.
        assertTrue(main().getBoolean("isFirstRun", true));
    }

    /** An endpoint of a server that is down. */
    private static final LoanServer.Endpoint DOWN = call -> {
        throw new IllegalStateException("down");
    };

    @Test
    public void failedOrUnreadableRegistrationStillOpensMain() {
        // The ad endpoint is also taken down, so this launch has no ad to divert to.
        answer("device/ad", DOWN);
        answer("device/register", DOWN);
        Activity splash = launch();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The second launch gets a well-formed failure reply (code 5000) instead of an exception;
        // it still reaches MainActivity, and isFirstRun is still true.
        answer("device/register", call -> LoanServer.Reply.fail(5000, "系统繁忙"));
        Activity again = launch();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main().getBoolean("isFirstRun", true));
    }

    @Test
    public void failedOrUnreadableUserInfoStillOpensMain() throws Exception {
        // Logging in gives a non-zero uid, so the splash asks user/info for fresh user data before
        // moving on.
        logIn("13800000002");
        answer("device/ad", DOWN);
        answer("user/info", DOWN);
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());

        // An ok reply whose body is not a user object must also end on MainActivity.
        answer("user/info", call -> LoanServer.Reply.ok("no user"));
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
    }

    @Test
    public void offlineFirstLaunchGoesStraightToMainAndRegistersNextTime() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline; with no network call to wait for, the
        // next screen is already queued when setup returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main().getBoolean("isFirstRun", true));
    }

    @Test
    public void laterLaunchRefreshesTheUserThenShowsTheStoredAd() throws Exception {
        registerDevice();
        JSONObject user = logIn("13800000001");
        Intent next = nextScreen(launch());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences userPrefs = context.getSharedPreferences("ShanDaiUser", 0);
        // The stored user JSON keeps its fields under "nameValuePairs", so the uid is read from
        // that inner object.
        JSONObject stored = new JSONObject(userPrefs.getString("User", "")).getJSONObject("nameValuePairs");
        assertEquals(user.getInt("uid"), stored.getInt("uid"));

        // the ad fetched on that launch is stored, and its image cached, for the next one
        waitFor(() -> !main().getString("img", "").isEmpty());
        String img = main().getString("img", "");
        waitFor(() -> ImageLoader.getInstance().getDiskCache().get(img).exists());
        // endTime is in seconds, so it is compared with the current time divided by 1000; a value
        // in the future means the ad has not expired.
        assertTrue(main().getInt("endTime", 0) > System.currentTimeMillis() / 1000);

        // The next launch finds an unexpired ad whose image is cached and opens AdPageActivity
        // rather than MainActivity.
        Intent adIntent = nextScreen(launch());
        assertEquals(AdPageActivity.class.getName(), adIntent.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(AdPageActivity.class, adIntent).setup().get();
        ad.findViewById(R.id.ad_page_iv).performClick();
        Intent web = shadowOf(ad).getNextStartedActivity();
        assertEquals(CommonWebviewUtilActivity.class.getName(), web.getComponent().getClassName());
        // The web page receives the "url" field of the ad JSON that the splash passed as the
        // jsonStr extra.
        assertEquals(new JSONObject(adIntent.getStringExtra("jsonStr")).getString("url"), web.getStringExtra("url"));
        // the web page opens over MainActivity, so back from it stays in the app
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // The ad page starts both screens and finishes itself.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void expiredAdOrLoggedOutUserGoesStraightToMain() throws Exception {
        registerDevice();
        String img = "http://localhost/expired-ad.png";
        // A one-pixel bitmap is saved under the ad URL, so the image is cached and only the expiry
        // can keep the ad from showing.
        ImageLoader.getInstance().getDiskCache().save(img, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertTrue(ImageLoader.getInstance().getDiskCache().get(img).exists());
        main().edit().putString("screeninfo", "{\"url\":\"x\"}").putString("img", img)
                .putInt("endTime", (int) (System.currentTimeMillis() / 1000) - 60).commit();
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // uid "0": no user request is waited for
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No user request was made, so nothing is written under "User".
        assertNull(context.getSharedPreferences("ShanDaiUser", 0).getString("User", null));
    }

    @Test
    public void pushTokenIsUploadedForTheDevice() throws Exception {
        registerDevice();
        int did = main().getInt("did", 0);
        // The upload is a static call on the application context, separate from any splash launch,
        // and the server records it on the device entry.
        SplashActivity.uploadPushToken(context);
        waitFor(() -> server.devices.get(did).has("pushcode"));

        assertEquals(SplashActivity.pushCode, server.devices.get(did).getString("pushcode"));
        // The device record holds the edition "3" and a non-empty is_enterprise value alongside
        // the push code.
        assertEquals("3", server.devices.get(did).getString("edition"));
        assertNotEquals("", server.devices.get(did).getString("is_enterprise"));
    }
}
