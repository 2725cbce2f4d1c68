/*
 * Keeps a process-wide static reference to the application context, assigned in onCreate after the
 * superclass call, and first forces AsyncTask's class initialization; getContext returns null
 * until onCreate has run.
 */
package com.zenmevia.android.theme;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

@SuppressLint("NewApi")
public class LibApp extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Load the AsyncTask class before anything else touches it
        try {
            Class.forName("android.os.AsyncTask");
        }
        catch (Exception e) {
        }

        super.onCreate();
        context = getApplicationContext();
    }


}
