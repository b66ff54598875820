package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting service: it only logs that it was started.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "stand-in: crash reporting started for " + context.getPackageName());
    }
}
