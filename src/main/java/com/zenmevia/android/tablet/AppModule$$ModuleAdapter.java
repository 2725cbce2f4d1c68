package com.zenmevia.android.tablet;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * A manifest of types included in the object graph. This module has complete
 * bindings: all injectable types reachable from the entry points have
 * bindings.
 *
 */
@SuppressWarnings("ALL")
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * No injects, static injections or includes. The module only contributes the Context binding and
   * is marked complete and a library.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public AppModule$$ModuleAdapter() {
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, /*overrides=*/false, INCLUDES, /*complete=*/true, /*library=*/true);
  }

  @Override public void getBindings(BindingsGroup b, AppModule module) {
    // Each get on this binding calls provideApplicationContext again rather than holding a value
    // here.
    b.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
  }

  /**
   * Provides the application context.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      super("android.content.Context", true, "com.zenmevia.android.tablet.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }
  }
}
