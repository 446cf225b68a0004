/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework), which no registry serves:
 * initSDK once, then getPlatform(name) gives the share target of that name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (appContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        return new Platform(name);
    }
}
