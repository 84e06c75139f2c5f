// Stand-in for Google Analytics v3 (an analytics service, not served): one tracker per process
// that logs each activity start and stop and each hit that it is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    static final String tag = "EasyTracker";
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i(tag, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(tag, "activityStop " + activity.getClass().getName());
    }

    public void send(Map<String, String> hit) {
        Log.i(tag, "send " + hit);
    }
}
