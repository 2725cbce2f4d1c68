/*
 * Caches contacts, rounded avatar drawables and per-number routing records in memory, loads them
 * from local databases, and refreshes contacts and routings from server endpoints. Four maps index
 * this data (contacts by id, contacts by normalized number, routings by number, rounded avatars by
 * contact id), and each is guarded by its own monitor. update runs updateInternal through
 * execNetAction. updateInternal merges server contacts, deletes missing ones, rebuilds the
 * indexes, broadcasts, and then calls updateFriends to mark app-to-app numbers. Avatars load
 * through retrieveAvatarBitmap, which keeps one pending net action per view, and results are
 * dropped if the view's tag no longer matches the contact.
 */
package com.zenmevia.android.tablet.cache;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.ContactRouting;
import com.zenmevia.android.tablet.db.ContactRoutingDb;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.net.api.endpoints.UserContactEndpoint;
import com.zenmevia.android.tablet.net.api.endpoints.UserSmsRoutingEndpoint;
import com.zenmevia.android.tablet.util.ImageUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;
import com.zenmevia.api.domain.user.UserGetSmsRoutingResponse;
import com.zenmevia.api.domain.userContact.UserContact;
import com.zenmevia.api.domain.userContact.UserContactGetA2aMsisdnsResponse;
import com.zenmevia.api.domain.userContact.UserContactGetContactsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsCache extends BaseCache {

    private interface ByteBitmapRetrievedCallback {
        /**
         * defaultAvatar is true when the bytes come from createDefaultAvatar instead of a stored
         * or fetched avatar.
         */
        public void onBitmapFetched(byte[] bitmap, boolean defaultAvatar);
    }

    public interface AvatarRetrievedCallback {
        /**
         * retrieveExistingAvatarImage invokes this on the main looper with a decoded, unscaled
         * bitmap.
         */
        public void onAvatarFetched(Bitmap bitmap);
    }

    private final SparseArray<Contact> contacts;
    /**
     * Rounded drawables keyed by contact id. deleteContact drops single entries and a successful
     * updateInternal clears the whole map, so changed avatars are redrawn.
     */
    private final SparseArray<Drawable> roundAvatarImages;
    /**
     * Maps each normalized number to its contact. Several numbers can point to one contact, and
     * when two contacts share a number the one put later wins.
     */
    private final HashMap<String, Contact> contactsMap;
    /**
     * updateRoutingInternal and updateFriends insert normalized keys, init uses the stored msisdn,
     * and setRouting and setFriendAvailable use the string exactly as passed. A lookup finds an
     * entry only if its key was written in the same form.
     */
    private final HashMap<String, ContactRouting> routings;

    /**
     * Built once in init and shared by every rounded placeholder.
     */
    private RoundedAvatarDrawable roundDefaultAvatar;

    private static ContactsCache instance;

    private ContactsCache() {
        contacts = new SparseArray<Contact>();
        roundAvatarImages = new SparseArray<Drawable>();
        contactsMap = new HashMap<String, Contact>();
        routings = new HashMap<String, ContactRouting>();

        init();
    }

    private static void broadcastUpdate() {
        broadcastUpdate(false);
    }

    private static void broadcastUpdate(boolean loadFinished) {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CONTACTS_UPDATED");
        // load_finished is true after a full contacts update or a friends refresh. The other
        // update broadcasts send false.
        intent.putExtra("load_finished", loadFinished);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void deleteContact(final Contact contact) {
        synchronized(roundAvatarImages) {
            // The cached drawable is dropped at once, while the database delete runs later through
            // execDbAction.
            roundAvatarImages.remove(contact.getId());
        }
        execDbAction(new Runnable() {
            @Override
            public void run() {
                ContactsDb.deleteContact(contact);
            }
        });
    }

    public static synchronized ContactsCache getInstance() {
        if (instance == null) {
            instance = new ContactsCache();
        }
        return instance;
    }

    private void init() {
        // Init fills all three indexes from the databases only. A network refresh happens only
        // when update is called.
        List<Contact> contacts = ContactsDb.getContacts();
        List<ContactRouting> routings = ContactRoutingDb.getRoutings();

        // avatars
        roundDefaultAvatar = new RoundedAvatarDrawable(App.getContext().getResources()
                .getDrawable(R.drawable.ic_contact_picture));

        // contacts by id
        synchronized (this.contacts) {
            this.contacts.clear();
            for (Contact contact : contacts) {
                this.contacts.put(contact.getId(), contact);
            }
        }

        // number search
        synchronized (contactsMap) {
            contactsMap.clear();
            for (Contact contact : contacts) {
                for (String msisdn : contact.getMsisdns()) {
                    // Keys are normalized here, but getContact does no normalizing, so its callers
                    // must pass the normalized form to get a hit.
                    contactsMap.put(I18n.normalizeMsisdn(msisdn), contact);
                }
            }
        }

        // routings
        synchronized (this.routings) {
            this.routings.clear();
            for (ContactRouting routing : routings) {
                this.routings.put(routing.getMsisdn(), routing);
            }
        }

        broadcastUpdate();
    }

    private void insertDefaultAvatarImage(ImageView imageView, boolean rounded) {
        if (rounded) {
            imageView.setImageDrawable(roundDefaultAvatar);
        } else {
            // Unrounded placeholders fetch a new drawable from resources each time. Rounded ones
            // reuse roundDefaultAvatar.
            imageView.setImageDrawable(App.getContext().getResources()
                    .getDrawable(R.drawable.ic_contact_picture));
        }
    }

    public static void reset() {
        instance = null;
    }

    /**
     * runs a net action to load the avatar of this contact.
     * only one action is kept per view; a previous one for the same view is removed.
     */
    private void retrieveAvatarBitmap(final Contact contact, final View view,
            final ByteBitmapRetrievedCallback callback) {
        // can return directly?
        if (contact.getAvatar() != null) {
            // Bytes already in memory are delivered synchronously on the caller's thread, with no
            // net action and no change to the view tag.
            callback.onBitmapFetched(contact.getAvatar(), false);
            return;
        }

        Runnable networkAction = new Runnable() {
            @Override
            public void run() {
                // fetch the avatar if it isn't loaded yet
                if (contact.getAvatar() == null && contact.getAvatarUrl() != null) {
                    // fetchAvatar runs only when bytes are missing and a URL exists. If it yields
                    // nothing, a generated default is delivered with defaultAvatar true.
                    contact.fetchAvatar();
                }

                if (contact.getAvatar() == null) {
                    callback.onBitmapFetched(contact.createDefaultAvatar(), true);
                } else {
                    callback.onBitmapFetched(contact.getAvatar(), false);
                }

                // clean up
                view.setTag(R.id.avatar, null);
            }
        };

        // The new action is queued before the tag is swapped, and the previous pending action is
        // then removed through removeNetAction, so per view only the newest request is left
        // queued.
        execNetActionImmediately(networkAction);

        // only one outstanding request per control is allowed
        Runnable outstanding = (Runnable) view.getTag(R.id.avatar);

        view.setTag(R.id.avatar, networkAction);

        if (outstanding != null) {
            removeNetAction(outstanding);
        }
    }

    private void saveContact(final Contact contact) {
        execDbAction(new Runnable() {
            @Override
            public void run() {
                ContactsDb.saveContact(contact);
            }
        });
    }

    private void saveRouting(final ContactRouting routing) {
        execDbAction(new Runnable() {
            @Override
            public void run() {
                ContactRoutingDb.saveRouting(routing);
            }
        });
    }

    private void updateInternal() {
        // The merge runs on a database copy. If the error code is non-zero, the contacts and
        // avatar indexes are left as they were, but the number map is still rebuilt from this
        // copy, the broadcast still says load_finished, and updateFriends still runs.
        List<Contact> contacts = ContactsDb.getContacts();
        UserContactGetContactsResponse response = UserContactEndpoint.getContacts();

        if (response.getErrorCode() == 0) {
            if (response.getContacts() != null) {
                for (UserContact userContact : response.getContacts()) {
                    Contact contact = null;
                    for (Contact dbContact : contacts) {
                        if (dbContact.getId() == userContact.getContactId()) {
                            contact = dbContact;
                            break;
                        }
                    }

                    if (contact == null) {
                        contact = new Contact();
                        contacts.add(contact);
                    } else if (contact.getAvatarUrl() == null
                            || !contact.getAvatarUrl().equals(userContact.getAvatarUrl())) {
                        // Cached avatar bytes are discarded when the URL changed or was null
                        // before. An old URL a and a new URL b clear the bytes, so the next
                        // retrieval fetches again.
                        contact.setAvatar(null);
                    }

                    contact.setId(userContact.getContactId());
                    contact.setName(userContact.getName());
                    contact.setMsisdns(userContact.getMsisdns());
                    contact.setMsisdnsType(userContact.getMsisdnsType());
                    contact.setContactGroups(userContact.getContactGroups());
                    contact.setAvatarUrl(userContact.getAvatarUrl());

                    saveContact(contact);
                }
            }
            // Contacts whose id is absent from the response are deleted. A null contact list
            // removes every contact.
            next: for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);

                if (response.getContacts() != null) {
                    for (UserContact userContact : response.getContacts()) {
                        if (userContact.getContactId() == contact.getId()) {
                            continue next;
                        }
                    }
                }

                deleteContact(contact);
                contacts.remove(i);
                // Stepping back after remove keeps the element shifted into slot i from being
                // skipped.
                i--;
            }

            App.getPreferences().setLastContactsUpdate(System.currentTimeMillis());

            // contacts by id
            synchronized (this.contacts) {
                this.contacts.clear();
                for (Contact contact : contacts) {
                    this.contacts.put(contact.getId(), contact);
                }
            }

            synchronized (roundAvatarImages) {
                // All rounded drawables are discarded so that avatars changed by this update are
                // rebuilt on the next setAvatarImage.
                roundAvatarImages.clear();
            }
        }

        // number search
        synchronized (contactsMap) {
            contactsMap.clear();
            for (Contact contact : contacts) {
                for (String msisdn : contact.getMsisdns()) {
                    contactsMap.put(I18n.normalizeMsisdn(msisdn), contact);
                }
            }
        }

        broadcastUpdate(true);

        // updateFriends runs on the same thread right after the broadcast, so its network call
        // follows the contacts load.
        updateFriends();
    }

    private void updateRoutingInternal(String msisdn) {
        // The number is normalized for the map key, while the API receives the normalizeMsisdnApi
        // form.
        msisdn = I18n.normalizeMsisdn(msisdn);
        ContactRouting routing;
        synchronized (routings) {
            routing = routings.get(msisdn);
        }

        if (routing == null
                || System.currentTimeMillis() - routing.getLastUpdate() > 10 * 60 * 1000) {

            UserGetSmsRoutingResponse response = UserSmsRoutingEndpoint
                    .getSmsRouting(I18n.normalizeMsisdnApi(msisdn));

            if (response.getErrorCode() == 0) {
                synchronized (routings) {
                    if (routing == null) {
                        routing = new ContactRouting();
                        routing.setMsisdn(msisdn);
                        routings.put(msisdn, routing);
                    }

                    routing.setLastUpdate(System.currentTimeMillis());
                    // The channel changes only when the server reports a saved routing. The A2A
                    // flag and the timestamp are always refreshed.
                    if (response.getSaved()) {
                        routing.setChannel(response.getSmsRouting());
                    }
                    routing.setA2aAvailable(response.getA2aAvailable());
                    saveRouting(routing);
                }
                broadcastUpdate();
            }
        }
    }

    public Contact getContact(String msisdn) {
        synchronized (contactsMap) {
            // The argument is used as the key without normalizing, so it must already be in the
            // form that init and updateInternal store.
            return contactsMap.get(msisdn);
        }
    }

    public List<String> getFriends() {
        List<String> friends = new ArrayList<String>();
        synchronized (routings) {
            // Collects every A2A-available number except group chats into a new list that the
            // caller owns.
            for (ContactRouting routing : routings.values()) {
                if (!routing.isA2aAvailable()) {
                    continue;
                }
                if (Contact.isGroupChat(routing.getMsisdn())) {
                    continue;
                }
                friends.add(routing.getMsisdn());
            }
        }
        return friends;
    }

    public int getRouting(String msisdn) {
        synchronized (routings) {
            ContactRouting routing = routings.get(I18n.normalizeMsisdn(msisdn));
            // Unknown numbers give channel 0.
            return routing != null ? routing.getChannel() : 0;
        }
    }

    public boolean isFriend(String msisdn) {
        synchronized (routings) {
            // MMS group chats are never friends. Other group chats count as friends when
            // GroupsCache returns a group for their id, and any other number needs a routing with
            // A2A available.
            if (Contact.isMmsGroupChat(msisdn)) {
                return false;
            }

            msisdn = I18n.normalizeMsisdn(msisdn);
            if (Contact.isGroupChat(msisdn)
                    && GroupsCache.getInstance().getGroup(Contact.getGroupId(msisdn)) != null) {
                return true;
            }

            ContactRouting routing = routings.get(I18n.normalizeMsisdn(msisdn));
            return routing != null && routing.isA2aAvailable();
        }
    }

    public void retrieveExistingAvatarImage(final Contact contact, final View view,
            final AvatarRetrievedCallback callback) {
        // Returns without ever calling the callback when there is no contact or no avatar URL.
        if (contact == null) {
            return;
        }
        if (contact.getAvatarUrl() == null) {
            return;
        }

        // The handler is bound to the main looper, so onAvatarFetched runs on the UI thread
        // whichever thread delivered the bytes. Generated default bytes are delivered too.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        retrieveAvatarBitmap(contact, view, new ByteBitmapRetrievedCallback() {
            @Override
            public void onBitmapFetched(final byte[] buffer, boolean defaultAvatar) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAvatarFetched(
                                ImageUtil.getUnscaledAvatar(buffer, App.getContext()));
                    }
                });
            }
        });
    }

    public void setAvatarImage(final Contact contact, final ImageView imageView, boolean rounded) {
        if (contact == null) {
            insertDefaultAvatarImage(imageView, rounded);
            return;
        }

        // The contact id tag lets async results check that this view still shows the same contact,
        // as when a view is recycled for another row.
        imageView.setTag(Integer.valueOf(contact.getId()));
        if (rounded) {
            synchronized (roundAvatarImages) {
                Drawable avatarImage = roundAvatarImages.get(contact.getId());
                // On a cache hit the rounded drawable is set directly, with no placeholder and no
                // request.
                if (avatarImage != null) {
                    imageView.setImageDrawable(avatarImage);
                    return;
                }
            }

            insertDefaultAvatarImage(imageView, true);

            retrieveAvatarBitmap(contact, imageView, new ByteBitmapRetrievedCallback() {
                @Override
                public void onBitmapFetched(byte[] buffer, boolean defaultAvatar) {
                    // When a URL exists but only a default could be made, the placeholder stays
                    // and nothing is cached, so a later call tries the fetch again.
                    if (defaultAvatar && contact.getAvatarUrl() != null) {
                        return;
                    }

                    Resources resources = App.getContext().getResources();
                    final Drawable image = new BitmapDrawable(resources, ThemeUtil
                            .createRoundBitmap(ImageUtil.getAvatar(buffer, App.getContext())));
                    synchronized (roundAvatarImages) {
                        roundAvatarImages.put(contact.getId(), image);
                    }

                    // only update if not obsolete
                    if (Integer.valueOf(contact.getId()).equals(imageView.getTag())) {
                        // The view's post applies the drawable on its UI thread, since the bytes
                        // may come from the net action.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(image);
                            }
                        });
                    }
                }
            });
        } else {
            insertDefaultAvatarImage(imageView, false);

            // Unrounded avatars are never cached, so each call decodes the bytes again.
            retrieveAvatarBitmap(contact, imageView, new ByteBitmapRetrievedCallback() {
                @Override
                public void onBitmapFetched(byte[] buffer, boolean defaultAvatar) {
                    Resources resources = App.getContext().getResources();
                    final Drawable image = new BitmapDrawable(resources, ImageUtil.getAvatar(buffer,
                            App.getContext()));

                    // only update if not obsolete
                    if (Integer.valueOf(contact.getId()).equals(imageView.getTag())) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(image);
                            }
                        });
                    }
                }
            });
        }
    }

    public void setFriendAvailable(String msisdn) {
        ContactRouting routing;

        synchronized (routings) {
            // The lookup uses msisdn exactly as given, so an unnormalized number creates a
            // separate entry.
            routing = routings.get(msisdn);
        }

        if (routing == null) {
            synchronized (routings) {
                routing = new ContactRouting();
                routing.setMsisdn(msisdn);
                routings.put(msisdn, routing);
            }
        }

        routing.setA2aAvailable(true);
        // Marks the number as app-to-app with channel 2, saves the routing, and notifies
        // listeners.
        routing.setChannel(2);

        saveRouting(routing);

        broadcastUpdate();
    }

    public void setRouting(String msisdn, int channel) {
        ContactRouting routing;

        synchronized (routings) {
            routing = routings.get(msisdn);
        }

        if (routing == null) {
            synchronized (routings) {
                routing = new ContactRouting();
                routing.setMsisdn(msisdn);
                routings.put(msisdn, routing);
            }
        }

        // Only the channel changes, with no broadcast and no lastUpdate stamp, so
        // updateRoutingInternal still refetches once the record is stale.
        routing.setChannel(channel);

        saveRouting(routing);
    }

    public void update() {
        execNetAction(new Runnable() {
            @Override
            public void run() {
                updateInternal();
            }
        });
    }

    public void updateFriends() {
        // The endpoint is called on the caller's thread. Listed numbers only ever get A2A set to
        // true, and numbers missing from the list keep their flag.
        UserContactGetA2aMsisdnsResponse response = UserContactEndpoint.getA2aMsisdns();

        if (response.getErrorCode() == 0) {
            if (response.getMsisdns() != null) {
                synchronized (routings) {
                    for (String msisdn : response.getMsisdns()) {
                        ContactRouting routing = routings.get(I18n.normalizeMsisdn(msisdn));
                        if (routing == null) {
                            routing = new ContactRouting();
                            routing.setMsisdn(I18n.normalizeMsisdn(msisdn));
                            routings.put(routing.getMsisdn(), routing);
                        }

                        routing.setA2aAvailable(true);

                        saveRouting(routing);
                    }
                }

                // Only a non-empty success broadcasts, so an error or null list sends no
                // notification.
                broadcastUpdate(true);
            }
        }
    }

    public void updateRouting(final String msisdn) {
        // Each call queues its own net action. Throttling happens inside updateRoutingInternal
        // through the 10-minute age check.
        execNetAction(new Runnable() {
            @Override
            public void run() {
                updateRoutingInternal(msisdn);
            }
        });
    }

}
