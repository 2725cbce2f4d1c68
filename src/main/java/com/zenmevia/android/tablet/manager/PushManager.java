/*
 * Contract for storing the push registration id, re-checking registration, and handling incoming
 * Firebase messages.
 */
package com.zenmevia.android.tablet.manager;

import com.google.firebase.messaging.RemoteMessage;

public interface PushManager {

	void handleRegistration(String registrationId);

	void checkRegistration();

	void handleMessage(RemoteMessage message);

}
