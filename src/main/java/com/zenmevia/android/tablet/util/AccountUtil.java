/*
 * Signs the current account out and wipes its local state. The only method, signOut, starts a
 * background thread that sends the device-deletion request and then invalidates the API auth
 * token. On the calling thread it signs out the auth handlers, stops the socket service, resets
 * the stored device and sync values, removes the account image and recent searches, and disables
 * the compose widget. A second background thread then empties every database table, resets the
 * caches and broadcasts a conversations update. signOut returns before either thread has finished.
 */
package com.zenmevia.android.tablet.util;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.activity.WidgetComposeMessageActivity;
import com.zenmevia.android.tablet.cache.AttachmentsCache;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConnectorsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.db.AttachmentUploadsDb;
import com.zenmevia.android.tablet.db.AttachmentsDb;
import com.zenmevia.android.tablet.db.CallsDb;
import com.zenmevia.android.tablet.db.ContactRoutingDb;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.db.ConversationsDb;
import com.zenmevia.android.tablet.db.DraftAttachmentsDb;
import com.zenmevia.android.tablet.db.GroupsDb;
import com.zenmevia.android.tablet.db.MessagesDb;
import com.zenmevia.android.tablet.db.SmsConnectorsDb;
import com.zenmevia.android.tablet.net.api.async.UserDeleteDeviceThread;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.search.SearchSuggestionProvider;

public class AccountUtil {
    
    /**
     * Signs out the current account and clears all local data.
     */
    public static void signOut() {
        // send delete device thread
        new UserDeleteDeviceThread() {
            
            @Override
            public void run() {
                // The inherited run sends the device deletion. The token is invalidated only after
                // that call returns, so the request runs while the old token is still in place.
                super.run();
                
                // force a relogin
                App.getApiAuthHandler().invalidateAuthToken();
            }
        }.start();
        
        // remove authentication
        App.signOutAuthHandlers();

        // stop socket connection
        SocketConnectionService.stop();
        
        // reset values in preferences to default values
        Preferences prefs = App.getPreferences();
        // The device id goes back to -1 and both last-update stamps go to 0. The push registration
        // id is cleared and marked as not yet pushed.
        prefs.setDeviceId(-1);
        prefs.setLastConnectorsUpdate(0);
        prefs.setLastContactsUpdate(0);
        prefs.resetC2dmId();
        prefs.setPushC2dmIdSuccessful(false);
        
        // reset google account image
        GoogleAccountImageHelper.deleteGoogleAccountImage(App.getContext());
        
        // reset search
        SearchSuggestionProvider.clearRecentSearches(App.getContext());
        
        // disable widget
        App.setComponentEnabled(WidgetComposeMessageActivity.class, false);

        // delete all database content
        new Thread() {
            
            @Override
            public void run() {
                // Tables are cleared before the caches are reset, and the broadcast comes last.
                // Receivers that refresh on it therefore see the emptied state and not rows still
                // in memory.
                AttachmentsDb.clear();
                AttachmentUploadsDb.clear();
                ContactRoutingDb.clear();
                ContactsDb.clear();
                ConversationsDb.clear();
                DraftAttachmentsDb.clear();
                MessagesDb.clear();
                SmsConnectorsDb.clear();
                GroupsDb.clear();
                CallsDb.clear();
                AttachmentsCache.reset();
                ConnectorsCache.reset();
                ContactsCache.reset();
                ConversationsCache.reset();
                GroupsCache.reset();
                CallsCache.reset();
                SearchCache.reset();
                ConversationsCache.broadcastConversationsUpdate();
            }
        }.start();
    }
}
