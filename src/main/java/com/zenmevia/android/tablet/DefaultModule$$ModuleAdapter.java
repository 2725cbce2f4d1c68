/*
 * Registers DefaultModule's four provider methods with Dagger's object graph as singleton bindings
 * for NotificationManager, PackageManager, PushManager and BadgeUpdater. Each nested adapter
 * requests its one dependency from the Linker in attach, reports it in getDependencies, and in get
 * passes the resolved value to the matching DefaultModule method. The two system-service bindings
 * depend on the Context binding from AppModule, pulled in through the includes. The other two map
 * an interface key to a concrete class binding.
 */
package com.zenmevia.android.tablet;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.manager.impl.DefaultPushManager;
import com.zenmevia.android.tablet.util.badge.BadgeUpdater;
import com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * A manifest of types included in the object graph. This module has complete
 * bindings: all injectable types reachable from the entry points have
 * bindings.
 *
 */
@SuppressWarnings("ALL")
public final class DefaultModule$$ModuleAdapter extends ModuleAdapter<DefaultModule> {
  /**
   * Entry-point keys for member injection; the members/ prefix asks for field injection into an
   * existing object rather than a provided instance.
   */
  private static final String[] INJECTS = {
      "members/com.zenmevia.android.tablet.util.Preferences",
      "members/com.zenmevia.android.tablet.activity.WidgetConversationListActivity",
      "members/com.zenmevia.android.tablet.net.socket.receiver.DeviceEventReceiver",
      "members/com.zenmevia.android.tablet.service.FcmMessagingService",
      "members/com.zenmevia.android.tablet.service.FcmRegistrationService",
      "members/com.zenmevia.android.tablet.App",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Including AppModule brings in the android.content.Context binding that the NotificationManager
   * and PackageManager adapters request.
   */
  private static final Class<?>[] INCLUDES = {
      AppModule.class,
  };

  public DefaultModule$$ModuleAdapter() {
    // Not overriding other modules; complete, so every reachable dependency must be bound;
    // library, so bindings no entry point uses are tolerated.
    super(DefaultModule.class, INJECTS, STATIC_INJECTIONS, /*overrides=*/false, INCLUDES, /*complete=*/true, /*library=*/true);
  }

  @Override public DefaultModule newModule() {
    return new DefaultModule();
  }

  /**
   * Keys are fully qualified type names, and every adapter wraps the same module instance.
   */
  @Override public void getBindings(BindingsGroup b, DefaultModule module) {
    b.contributeProvidesBinding("android.app.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
    b.contributeProvidesBinding("android.content.pm.PackageManager", new ProvidePackageManagerProvidesAdapter(module));
    b.contributeProvidesBinding("com.zenmevia.android.tablet.manager.PushManager", new ProvidePushManagerProvidesAdapter(module));
    b.contributeProvidesBinding("com.zenmevia.android.tablet.util.badge.BadgeUpdater", new ProvideBadgeUpdaterProvidesAdapter(module));
  }

  /**
   * A {@code Binding<BadgeUpdater>} provided by {@link DefaultModule}.
   */
  @SuppressWarnings("ALL")
  public static final class ProvideBadgeUpdaterProvidesAdapter extends ProvidesBinding<BadgeUpdater> {
    private final DefaultModule module;
    private Binding<DefaultBadgeUpdater> badgeUpdater;

    public ProvideBadgeUpdaterProvidesAdapter(DefaultModule module) {
      // The true argument marks the binding singleton, matching @Singleton on provideBadgeUpdater.
      super("com.zenmevia.android.tablet.util.badge.BadgeUpdater", true, "com.zenmevia.android.tablet.DefaultModule", "provideBadgeUpdater");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The concrete DefaultBadgeUpdater is resolved by key; its binding comes from elsewhere in
      // the graph, not from this module.
      badgeUpdater = (Binding<DefaultBadgeUpdater>) linker.requestBinding("com.zenmevia.android.tablet.util.badge.DefaultBadgeUpdater", DefaultModule.class, ProvideBadgeUpdaterProvidesAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Goes into getBindings rather than injectMembersBindings because get() needs a finished
      // instance.
      getBindings.add(badgeUpdater);
    }

    @Override public BadgeUpdater get() {
      // provideBadgeUpdater returns its argument, so this binds the BadgeUpdater key to the
      // DefaultBadgeUpdater instance.
      return module.provideBadgeUpdater(badgeUpdater.get());
    }
  }

  /**
   * A {@code Binding<PushManager>} provided by {@link DefaultModule}.
   */
  @SuppressWarnings("ALL")
  public static final class ProvidePushManagerProvidesAdapter extends ProvidesBinding<PushManager> {
    private final DefaultModule module;
    private Binding<DefaultPushManager> pushManager;

    public ProvidePushManagerProvidesAdapter(DefaultModule module) {
      super("com.zenmevia.android.tablet.manager.PushManager", true, "com.zenmevia.android.tablet.DefaultModule", "providePushManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Same pattern as the badge adapter: the PushManager key is served through the
      // DefaultPushManager binding.
      pushManager = (Binding<DefaultPushManager>) linker.requestBinding("com.zenmevia.android.tablet.manager.impl.DefaultPushManager", DefaultModule.class, ProvidePushManagerProvidesAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(pushManager);
    }

    @Override public PushManager get() {
      return module.providePushManager(pushManager.get());
    }
  }

  /**
   * A {@code Binding<PackageManager>} provided by {@link DefaultModule}.
   */
  @SuppressWarnings("ALL")
  public static final class ProvidePackageManagerProvidesAdapter extends ProvidesBinding<PackageManager> {
    private final DefaultModule module;
    private Binding<Context> context;

    public ProvidePackageManagerProvidesAdapter(DefaultModule module) {
      super("android.content.pm.PackageManager", true, "com.zenmevia.android.tablet.DefaultModule", "providePackageManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Context comes from AppModule's provider, which reads App.getApplicationContext.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultModule.class, ProvidePackageManagerProvidesAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public PackageManager get() {
      // A PackageManager request resolves Context first, then calls getPackageManager on it; as a
      // singleton, the graph keeps that one result.
      return module.providePackageManager(context.get());
    }
  }

  /**
   * A {@code Binding<NotificationManager>} provided by {@link DefaultModule}.
   */
  @SuppressWarnings("ALL")
  public static final class ProvideNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> {
    private final DefaultModule module;
    private Binding<Context> context;

    public ProvideNotificationManagerProvidesAdapter(DefaultModule module) {
      super("android.app.NotificationManager", true, "com.zenmevia.android.tablet.DefaultModule", "provideNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Works like the package manager adapter, but fetches the notification service from the same
      // Context.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultModule.class, ProvideNotificationManagerProvidesAdapter.class.getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public NotificationManager get() {
      return module.provideNotificationManager(context.get());
    }
  }
}
