/*
 * Reacts to Firebase instance ID token refreshes by passing the new token to the injected
 * PushManager. Its dependencies come from the application object graph in the constructor, because
 * the platform creates the service instance.
 */
package com.zenmevia.android.tablet.service;

import com.google.firebase.FirebaseApp;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zenmevia.android.tablet.dagger.DaggerApp;
import com.zenmevia.android.tablet.manager.PushManager;

import g.a.a.Logger;

public class FcmRegistrationService extends FirebaseInstanceIdService {
    
    private static Logger logger = Logger.getLogger(FcmRegistrationService.class);
    
    @javax.inject.Inject
    PushManager pushManager;
	
	public FcmRegistrationService() {
		// Injecting here ensures pushManager is set before onTokenRefresh can run.
		DaggerApp.getApplicationGraph().inject(this);
	}
	
	@Override
	public void onTokenRefresh() {
		// The token comes from the FirebaseInstanceId instance of the app named "fcm".
		String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance("fcm")).getToken();
		// A null token is skipped entirely, so PushManager gets only non-null tokens.
		if (token != null) {
	        if(logger.isDebugEnabled()) {
	            logger.debug("registered to firebase service");
	        }
	        
	        pushManager.handleRegistration(token);
		}
	}
}
