package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent. No push service runs here, so every call does nothing.
 */
public class PushAgent {
    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    /**
     * Empty here, while Umeng's enable starts registering the device for push.
     */
    public void enable() {
    }

    public void onAppStart() {
    }
}
