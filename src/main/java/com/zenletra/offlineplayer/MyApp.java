/*
 * Keeps the application context in a static field and builds one Dagger ObjectGraph from
 * MainModule in onCreate, then injects the application itself. Other objects are injected through
 * inject, which works only after onCreate has built the graph.
 */
package com.zenletra.offlineplayer;

import android.app.Application;
import android.content.Context;

import com.zenletra.offlineplayer.di.MainModule;

import dagger.ObjectGraph;

/**
 * The application: keeps the application context for the managers and builds the Dagger graph
 * from MainModule, through which the application and MainActivity inject themselves.
 */
public class MyApp extends Application {

    private static Context context;
    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        objectGraph = ObjectGraph.create(new MainModule(this));
        objectGraph.inject(this);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Dagger throws IllegalArgumentException for a class that MainModule's injects list leaves
     * out, as MyAppTest checks.
     */
    public void inject(Object object) {
        objectGraph.inject(object);
    }
}
