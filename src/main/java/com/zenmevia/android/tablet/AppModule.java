/*
 * Supplies the graph's singleton Context from App.getApplicationContext, which may be the static
 * context set during init(Context).
 */
package com.zenmevia.android.tablet;

import android.content.Context;

import javax.inject.Singleton;

public class AppModule {

    private final App application;

    public AppModule(App application) {
        this.application = application;
    }

    /**
     * Provides the application context.
     */
    @Singleton
    Context provideApplicationContext() {
        return application.getApplicationContext();
    }

}
