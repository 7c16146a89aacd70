// Stand-in for Bugfender: remote logs and device values are dropped.
package com.bugfender.sdk;

import android.content.Context;

public class Bugfender {

    /**
     * Ignores its arguments; Bugfender's init starts the SDK with the key.
     */
    public static void init(Context context, String appKey, boolean debug) {
    }

    public static void enableLogcatLogging() {
    }

    public static void setDeviceString(String key, String value) {
    }

    public static void setDeviceBoolean(String key, boolean value) {
    }

    public static void d(String tag, String text) {
    }

    public static void e(String tag, String text) {
    }
}
