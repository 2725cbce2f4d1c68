package com.zenmevia.android.tablet.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevia.android.tablet.manager.PushManager;

import d.d.b_2;
import d.d.h;

import java.util.Set;

/**
 * Fills BaseLoginActivity's pushManager field, then hands over to the AppCompatActivity members
 * binding.
 */
public final class BaseLoginActivity$$InjectAdapter extends b_2<BaseLoginActivity>
{
    private b_2<PushManager> pushManager;
    private b_2<AppCompatActivity> supertype;

    public BaseLoginActivity$$InjectAdapter()
    {
        super(null, "members/com.zenmevia.android.tablet.activity.BaseLoginActivity", false,
                BaseLoginActivity.class);
    }

    @Override
    public void attach(h linker)
    {
        // The key string has to match PushManager's fully qualified class name.
        pushManager = (b_2<PushManager>)linker.j("com.zenmevia.android.tablet.manager.PushManager", BaseLoginActivity.class,
                BaseLoginActivity$$InjectAdapter.class.getClassLoader());
        supertype = (b_2<AppCompatActivity>)linker.k("members/androidx.appcompat.app.AppCompatActivity",
                BaseLoginActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings)
    {
        injectMembersBindings.add(pushManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(BaseLoginActivity object)
    {
        // The own field is set before the supertype's members are injected.
        object.pushManager = pushManager.get();
        supertype.injectMembers(object);
    }
}
