/*
 * Receives Firebase Cloud Messaging messages and passes each one to the injected PushManager,
 * logging the collapse key at debug level. The constructor pulls its dependencies from the
 * application object graph, because the platform, not Dagger, creates the service.
 */
package com.zenmevia.android.tablet.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmevia.android.tablet.dagger.DaggerApp;
import com.zenmevia.android.tablet.manager.PushManager;

import g.a.a.Logger;

public class FcmMessagingService extends FirebaseMessagingService {

    private static Logger logger = Logger.getLogger(FcmMessagingService.class);
    
    @javax.inject.Inject
    PushManager pushManager;
	
	public FcmMessagingService() {
		// Injection runs in the constructor, so pushManager is set before any onMessageReceived
		// call.
		DaggerApp.getApplicationGraph().inject(this);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        String collapseKey = remoteMessage.getCollapseKey();
        // The log string is built only when logger.isDebugEnabled() is true.
        if(logger.isDebugEnabled()) {
            logger.debug("received fcm collapse_key: " + collapseKey);
        }

		// Every message is forwarded, whatever its collapse key.
		pushManager.handleMessage(remoteMessage);
	}
	
}
