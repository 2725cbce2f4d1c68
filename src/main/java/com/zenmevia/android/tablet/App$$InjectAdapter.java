package com.zenmevia.android.tablet;

import com.zenmevia.android.tablet.dagger.DaggerApp;
import com.zenmevia.android.tablet.manager.PushManager;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.badge.BadgeUpdater;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/com.zenmevia.android.tablet.App
 *
 */
public final class App$$InjectAdapter extends Binding<App>
{
    /**
     * Bindings resolved in attach. They must be linked before injectMembers or get is used.
     */
    private Binding<Preferences> preferences;
    private Binding<PushManager> pushManager;
    private Binding<BadgeUpdater> badgeUpdater;
    private Binding<DaggerApp> supertype;

    public App$$InjectAdapter()
    {
        super("com.zenmevia.android.tablet.App", "members/com.zenmevia.android.tablet.App", false, App.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        preferences = (Binding<Preferences>)linker.requestBinding("com.zenmevia.android.tablet.util.Preferences", App.class,
            App$$InjectAdapter.class.getClassLoader());
        pushManager = (Binding<PushManager>)linker.requestBinding("com.zenmevia.android.tablet.manager.PushManager", App.class,
            App$$InjectAdapter.class.getClassLoader());
        badgeUpdater = (Binding<BadgeUpdater>)linker.requestBinding("com.zenmevia.android.tablet.util.badge.BadgeUpdater", App.class,
            App$$InjectAdapter.class.getClassLoader());
        // Binding for DaggerApp's own members, so fields declared in the superclass are injected
        // too.
        supertype = (Binding<DaggerApp>)linker.requestBinding(
            "members/com.zenmevia.android.tablet.dagger.DaggerApp", App.class,
            App$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies. Application graphs should be
     * complete: for every injected type {@code T} there should be exactly one
     * binding for each dependency of {@code T}.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(preferences);
        injectMembersBindings.add(pushManager);
        injectMembersBindings.add(badgeUpdater);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns a fully-initialized instance of someType which depends on
     * dependencies.
     */
    @Override public App get()
    {
        // Creates a plain App that is not attached to Android, and fills only its injected fields.
        App result = new App();
        injectMembers(result);
        return result;
    }

    /**
     * Injects type-specific dependencies into the specified instance.
     */
    @Override public void injectMembers(App object)
    {
        // App's own fields are set before the superclass members are injected.
        object.preferences = preferences.get();
        object.pushManager = pushManager.get();
        object.badgeUpdater = badgeUpdater.get();
        supertype.injectMembers(object);
    }
}
