/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: the device's
 * position comes from the setting "baidu.location" ("latitude,longitude"; empty for no fix),
 * which a run sets as a system property and a test through the static field. After start() one fix
 * (or null when there is none) goes to the listeners registered at that time, on the main thread,
 * unless stop() came first.
 * Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Where this device is: "latitude,longitude", or "" when it gets no fix. */
    public static String position = System.getProperty("baidu.location", "31.23,121.47");

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = null;
                if (position != null && position.contains(",")) {
                    String[] parts = position.split(",");
                    location = new BDLocation(Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()), BDLocation.TypeNetWorkLocation);
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
