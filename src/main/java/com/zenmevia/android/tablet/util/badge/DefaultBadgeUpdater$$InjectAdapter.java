/*
 * Dagger binding that builds DefaultBadgeUpdater from an injected Context. attach must run before
 * get, since it resolves the Context binding that get reads; getDependencies reports that binding
 * so the graph links it.
 */
package com.zenmevia.android.tablet.util.badge;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DefaultBadgeUpdater$$InjectAdapter extends Binding<DefaultBadgeUpdater> {
  private Binding<Context> context;

  public DefaultBadgeUpdater$$InjectAdapter() {
    // The false argument marks the binding as not singleton, so each get builds a new instance.
    super("com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater", "members/com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater", false, DefaultBadgeUpdater.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultBadgeUpdater.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public DefaultBadgeUpdater get() {
    return new DefaultBadgeUpdater(context.get());
  }

}
