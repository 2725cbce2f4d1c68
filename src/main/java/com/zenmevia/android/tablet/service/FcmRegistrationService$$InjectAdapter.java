/*
 * Dagger binding that creates FcmRegistrationService and fills its members. attach looks up the
 * PushManager binding and the members binding of FirebaseInstanceIdService. getDependencies lists
 * both as members-injection dependencies. injectMembers sets pushManager and then hands the object
 * to the supertype binding. attach must be called before get or injectMembers, since until then
 * both binding fields are null.
 */
package com.zenmevia.android.tablet.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zenmevia.android.tablet.manager.PushManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.zenmevia.android.tablet.service.FcmRegistrationService}
 */
public final class FcmRegistrationService$$InjectAdapter extends Binding<FcmRegistrationService> {
	private Binding<PushManager> pushManager;
	private Binding<FirebaseInstanceIdService> supertype;

    public FcmRegistrationService$$InjectAdapter() {
	    // The false argument marks the binding as not a singleton, so every get call creates a new
	    // service instance.
	    super("com.zenmevia.android.tablet.service.FcmRegistrationService", "members/com.zenmevia.android.tablet.service.FcmRegistrationService", false, FcmRegistrationService.class);
	}
    
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
	    pushManager = (Binding<PushManager>) linker.requestBinding("com.zenmevia.android.tablet.manager.PushManager", FcmRegistrationService.class, FcmRegistrationService$$InjectAdapter.class.getClassLoader());
	    // Uses the members key of FirebaseInstanceIdService so that injectable members of the
	    // superclass are also filled.
	    supertype = (Binding<FirebaseInstanceIdService>) linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService", FcmRegistrationService.class, FcmRegistrationService$$InjectAdapter.class.getClassLoader(), false, true);
	  }

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	    injectMembersBindings.add(pushManager);
	    injectMembersBindings.add(supertype);
	  }
	  
	@Override
	public FcmRegistrationService get() {
	    FcmRegistrationService result = new FcmRegistrationService();
	    injectMembers(result);
	    return result;
	  }

	@Override
	public void injectMembers(FcmRegistrationService object) {
	    object.pushManager = pushManager.get();
	    // The subclass field is injected before the supertype members.
	    supertype.injectMembers(object);
	  }
	  
}
