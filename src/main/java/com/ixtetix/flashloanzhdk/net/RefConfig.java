/*
 * Maps the app's package name to its channel ref; any other package gets "android".
 */
package com.ixtetix.flashloanzhdk.net;

/**
 * 各包名对应的渠道ref
 */
public class RefConfig {

    public static String getRefCode(String packageName) {
        switch (packageName) {
            case "com.ixtetix.flashloanzhdk":
                return "android_zhdk";
            default:
                return "android";
        }
    }
}
