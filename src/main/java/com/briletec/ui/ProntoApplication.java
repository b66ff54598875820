package com.briletec.ui;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lormelia.control.Control;
import com.lormelia.control.ProntoSharedPreference;

/**
 * Pronto's application: sets up the preferences, the tracker and the one Volley queue.
 */
public class ProntoApplication extends Application {

    private static ProntoApplication sInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ProntoSharedPreference.initializeInstance(this);
        Control.InitGoogleTracker(this);
    }

    public static synchronized ProntoApplication getInstance() {
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
