/*
 * Dagger binding that creates FcmMessagingService and fills its members. attach looks up the
 * PushManager binding and the members binding of the Firebase supertype. getDependencies reports
 * both as members-injection dependencies. injectMembers sets pushManager and then lets the
 * supertype binding inject its own members. attach must run before get or injectMembers, because
 * both binding fields are null until then.
 */
package com.zenmevia.android.tablet.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenmevia.android.tablet.manager.PushManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.zenmevia.android.tablet.service.FcmMessagingService}
 */
public final class FcmMessagingService$$InjectAdapter extends Binding<FcmMessagingService> {
	private Binding<PushManager> pushManager;
	private Binding<FirebaseMessagingService> supertype;

    public FcmMessagingService$$InjectAdapter() {
	    // The false argument marks this binding as not a singleton, so each get call builds a new
	    // service.
	    super("com.zenmevia.android.tablet.service.FcmMessagingService", "members/com.zenmevia.android.tablet.service.FcmMessagingService", false, FcmMessagingService.class);
	}
    
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
	    pushManager = (Binding<PushManager>) linker.requestBinding("com.zenmevia.android.tablet.manager.PushManager", FcmMessagingService.class, FcmMessagingService$$InjectAdapter.class.getClassLoader());
	    // Requests the members key of FirebaseMessagingService so that any injectable members of
	    // the superclass are filled as well.
	    supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", FcmMessagingService.class, FcmMessagingService$$InjectAdapter.class.getClassLoader(), false, true);
	  }

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	    injectMembersBindings.add(pushManager);
	    injectMembersBindings.add(supertype);
	  }
	  
	@Override
	public FcmMessagingService get() {
	    FcmMessagingService result = new FcmMessagingService();
	    injectMembers(result);
	    return result;
	  }

	@Override
	public void injectMembers(FcmMessagingService object) {
	    object.pushManager = pushManager.get();
	    // The subclass field is set first, then the supertype members.
	    supertype.injectMembers(object);
	  }
	  
}
