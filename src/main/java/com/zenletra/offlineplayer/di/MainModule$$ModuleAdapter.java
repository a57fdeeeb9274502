/*
 * Dagger adapter describing MainModule: it lists MainActivity and MyApp as member-injection
 * targets, has no static injections or included modules, and marks the module complete,
 * non-overriding and not a library.
 */
package com.zenletra.offlineplayer.di;

import dagger.internal.ModuleAdapter;

public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  private static final String[] INJECTS = {
       "members/com.zenletra.offlineplayer.activity.MainActivity",
       "members/com.zenletra.offlineplayer.MyApp",
  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };
  
  public MainModule$$ModuleAdapter() {
    super(INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }
}
