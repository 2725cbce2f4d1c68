package com.zenmevia.android.tablet.manager.impl;

import android.content.Context;

import com.zenmevia.android.tablet.util.Preferences;

import d.d.b_2;
import d.d.h;

import java.util.Set;

/**
 * Builds DefaultPushManager from the Context and Preferences bindings.
 */
public final class DefaultPushManager$$InjectAdapter extends b_2<DefaultPushManager> {
  private b_2<Context> context;
  private b_2<Preferences> preferences;

  public DefaultPushManager$$InjectAdapter() {
    super("com.zenmevia.android.tablet.manager.impl.DefaultPushManager", "members/com.zenmevia.android.tablet.manager.impl.DefaultPushManager", false, DefaultPushManager.class);
  }

  /**
   * Must run before get(), which reads both fields.
   */
  @Override public void attach(h injectBinder) {
    context = (b_2<Context>) injectBinder.j("android.content.Context", DefaultPushManager.class, DefaultPushManager$$InjectAdapter.class.getClassLoader());
    preferences = (b_2<Preferences>) injectBinder.j("com.zenmevia.android.tablet.util.Preferences", DefaultPushManager.class, DefaultPushManager$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Both are constructor dependencies; no members are injected.
   */
  @Override public void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(preferences);
  }

  @Override public DefaultPushManager get() {
    return new DefaultPushManager(context.get(), preferences.get());
  }
}
