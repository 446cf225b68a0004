package com.ixtetix.flashloanzhdk;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.LoanServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server and waits for answers that Volley delivers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected LoanServer server;
    protected Context context;
    private final Map<String, LoanServer.Endpoint> replaced = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = LoanServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Has the server answer the path so until the test ends (an HTTP error when it throws). */
    protected void answer(String path, LoanServer.Endpoint endpoint) {
        replaced.putIfAbsent(path, server.route(path, endpoint));
    }

    @After
    public void restoreEndpoints() {
        replaced.forEach(server::route);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Stores a registered device's did and key, as the first launch does. */
    protected void registerDevice() throws Exception {
        JSONObject device = server.newDevice(new JSONObject());
        context.getSharedPreferences("ShanDai", 0).edit().putBoolean("isFirstRun", false)
                .putInt("did", device.getInt("did")).putString("key", device.getString("key")).commit();
    }

    /** Signs the mobile's user in as LoginActivity stores it, "User" in Gson's form (registers the device first). */
    protected JSONObject logIn(String mobile) throws Exception {
        if (context.getSharedPreferences("ShanDai", 0).getInt("did", 0) == 0) {
            registerDevice();
        }
        JSONObject user = server.userFor(mobile);
        context.getSharedPreferences("ShanDaiUser", 0).edit().putInt("uid", user.getInt("uid"))
                .putString("tel", mobile).putString("User", new Gson().toJson(user)).commit();
        return user;
    }
}
