/*
 * Dagger 1 binding that builds DefaultPushManager by constructor injection from a Context binding
 * and a Preferences binding. The linker calls attach first to resolve both bindings,
 * getDependencies reports them for graph validation, and get then creates an instance from their
 * current values.
 */
package com.zenmevia.android.tablet.manager.impl;

import android.content.Context;

import com.zenmevia.android.tablet.util.Preferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DefaultPushManager$$InjectAdapter extends Binding<DefaultPushManager> {
  private Binding<Context> context;
  private Binding<Preferences> preferences;

  public DefaultPushManager$$InjectAdapter() {
    // The false argument marks the binding as non-singleton, so each get call returns a fresh
    // DefaultPushManager.
    super("com.zenmevia.android.tablet.manager.impl.DefaultPushManager", "members/com.zenmevia.android.tablet.manager.impl.DefaultPushManager", false, DefaultPushManager.class);
  }

  @Override public void attach(Linker injectBinder) {
    context = (Binding<Context>) injectBinder.requestBinding("android.content.Context", DefaultPushManager.class, DefaultPushManager$$InjectAdapter.class.getClassLoader());
    preferences = (Binding<Preferences>) injectBinder.requestBinding("com.zenmevia.android.tablet.util.Preferences", DefaultPushManager.class, DefaultPushManager$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(preferences);
  }

  /**
   * Requires attach to have run first; until then both binding fields are null.
   */
  @Override public DefaultPushManager get() {
    return new DefaultPushManager(context.get(), preferences.get());
  }
}
