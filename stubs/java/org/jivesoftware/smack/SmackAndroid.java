/*
 * Stand-in for asmack's org.jivesoftware.smack.SmackAndroid, the Android set-up class of the asmack
 * builds, which was never published for Smack 4.0. Only what common/ChatImplement calls: init(Context).
 * Plain Smack 4.0.7 loads its configuration by itself. What init must do here: when Smack's debug output is on
 * (SmackConfiguration.DEBUG_ENABLED), asmack sent it to Android's log, while plain Smack falls back to its Swing window
 * (LiteDebugger), which fails without a display and stops the connection; so init picks Smack's console debugger instead.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid sInstance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            if (System.getProperty("smack.debuggerClass") == null) {
                System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
            }
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }
}
