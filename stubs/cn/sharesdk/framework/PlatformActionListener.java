/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves: the listener a
 * Platform reports its share result to. Only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
