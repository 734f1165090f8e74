/*
 * Stores the running Application in a static field when it is created, so code outside an Activity
 * can reach the app context. It also lazily builds one shared Volley queue and installs the static
 * listener that ConnectivityReceiver reports to.
 */
package com.midalor.multiservices;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.multiservices.Util.ConnectivityReceiver;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /** The one Volley queue every screen sends through, started on first use. */
    public synchronized RequestQueue getRequestQueue() {
        // The method is synchronized, so two threads asking at once still get a single queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Replaces any earlier listener, so only one receives changes at a time.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
