/*
 * Stand-in for asmack's org.jivesoftware.smack.SmackAndroid, the Android set-up class of the asmack
 * builds, which was never published for Smack 4.0. Only what common/ChatImplement calls: init(Context).
 * Plain Smack 4.0.7 loads its configuration by itself, so there is nothing to set up.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid sInstance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }
}
