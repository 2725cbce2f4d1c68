/*
 * Dagger binding that builds Preferences. attach looks up the Context binding, getDependencies
 * reports it to the graph, and get constructs Preferences from it, so attach must run before get
 * or context is null. The true passed to super marks the binding as a singleton.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class Preferences$$InjectAdapter extends Binding<Preferences> {
  private Binding<Context> context;

  public Preferences$$InjectAdapter() {
    super("com.zenmevia.android.tablet.util.Preferences", "members/com.zenmevia.android.tablet.util.Preferences", true, Preferences.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", Preferences.class, Preferences$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public Preferences get() {
    return new Preferences(context.get());
  }
}
