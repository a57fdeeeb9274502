/*
 * Dagger module that declares MainActivity and MyApp as injection targets and keeps the
 * Application passed in; it declares no bindings itself.
 */
package com.zenletra.offlineplayer.di;

import android.app.Application;

import com.zenletra.offlineplayer.MyApp;
import com.zenletra.offlineplayer.activity.MainActivity;

import dagger.Module;

@Module(
        injects = {
                MainActivity.class,
                MyApp.class
        }
)
public class MainModule {

    private final Application application;

    public MainModule(Application application) {
        this.application = application;
    }
}
