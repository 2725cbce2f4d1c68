package com.zenmevia.android.tablet;

import android.content.Context;

import e.a.d_2;

public class AppModule {

    private final App application;

    public AppModule(App application) {
        this.application = application;
    }

    /**
     * Provides the application context.
     */
    @d_2
    Context provideApplicationContext() {
        // The static context when set, otherwise this App's own application context.
        return application.getApplicationContext();
    }

}
