package com.zenmevia.android.tablet;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of types included in the object graph. This module has complete
 * bindings: all injectable types reachable from the entry points have
 * bindings.
 *
 */
@SuppressWarnings("ALL")
public final class TabletModule$$ModuleAdapter extends ModuleAdapter<TabletModule> {
  /**
   * Adds TabletApp and LoginActivity as injection targets on top of those from DefaultModule.
   */
  private static final String[] INJECTS = {
      "members/com.zenmevia.android.tablet.TabletApp",
      "members/com.zenmevia.android.tablet.activity.LoginActivity",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      DefaultModule.class,
  };

  public TabletModule$$ModuleAdapter() {
    // overrides is true, so bindings from this module may replace those of included modules. It is
    // not a library module.
    super(TabletModule.class, INJECTS, STATIC_INJECTIONS, /*overrides=*/true, INCLUDES, /*complete=*/true, /*library=*/false);
  }

  @Override public TabletModule newModule() {
    return new TabletModule();
  }
}
