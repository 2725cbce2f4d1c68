/*
 * Dagger 1 members-injection binding that fills the injected PushManager field of a
 * BaseLoginActivity. The linker calls attach first, which resolves the PushManager binding and a
 * members binding for AppCompatActivity, and injectMembers must run only after that.
 */
package com.zenmevia.android.tablet.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevia.android.tablet.manager.PushManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseLoginActivity$$InjectAdapter extends Binding<BaseLoginActivity>
{
    private Binding<PushManager> pushManager;
    private Binding<AppCompatActivity> supertype;

    /**
     * No provider key is passed, so this binding can only inject members, not construct instances,
     * and it is not a singleton.
     */
    public BaseLoginActivity$$InjectAdapter()
    {
        super(null, "members/com.zenmevia.android.tablet.activity.BaseLoginActivity", false,
                BaseLoginActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        pushManager = (Binding<PushManager>)linker.requestBinding("com.zenmevia.android.tablet.manager.PushManager", BaseLoginActivity.class,
                BaseLoginActivity$$InjectAdapter.class.getClassLoader());
        supertype = (Binding<AppCompatActivity>)linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity",
                BaseLoginActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Both bindings are reported as members-injection dependencies, so the graph validates them
     * before use.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(pushManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Sets this class's field, then hands the same object to the AppCompatActivity members
     * binding.
     */
    @Override
    public void injectMembers(BaseLoginActivity object)
    {
        object.pushManager = pushManager.get();
        supertype.injectMembers(object);
    }
}
