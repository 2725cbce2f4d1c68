package com.zenmevia.android.tablet.dagger;

import android.content.Context;

import com.zenmevia.android.theme.LibApp;

import dagger.ObjectGraph;

import java.util.List;

/**
 * Application that owns the Dagger object graph. The graph is built from the modules
 * of getModules, so a subclass chooses the modules; framework-created objects (activities,
 * services, receivers) inject themselves through getApplicationGraph.
 */
public abstract class DaggerApp extends LibApp {

    /**
     * Set in attachBaseContext; null before that.
     */
    private static ObjectGraph applicationGraph;

    public static ObjectGraph getApplicationGraph() {
        return applicationGraph;
    }

    /**
     * The module instances the application graph is built from.
     */
    public abstract List<Object> getModules();

    /**
     * The graph is built as soon as the application has its context, before any component (a
     * receiver of the manifest among them) is created and injects itself.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        applicationGraph = ObjectGraph.create(getModules().toArray());
    }

}
