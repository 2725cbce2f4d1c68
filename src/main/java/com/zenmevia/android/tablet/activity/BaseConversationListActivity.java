/*
 * Runs the tablet conversation-list screen. Creation sends the user to the login screen when
 * activation is required, and otherwise sets the layout, toolbar and navigation drawer. The rest
 * of the view setup is deferred until the window first gains focus. From then on, broadcast
 * receivers and the resume/pause callbacks start and stop the socket service, hide the list behind
 * a sync indicator while master-device setup runs, and forward call-setting changes. Intents are
 * read into flags that subclasses use. The drawer header is filled from stored account data and
 * refreshed asynchronously.
 */
package com.zenmevia.android.tablet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.adapter.NavigationDrawerAdapter;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.dialog.FeedbackDialog;
import com.zenmevia.android.tablet.dialog.PlayStoreReviewDialog;
import com.zenmevia.android.tablet.fragment.AboutPreferencesFragment;
import com.zenmevia.android.tablet.fragment.AppearancePreferencesFragment;
import com.zenmevia.android.tablet.fragment.BaseConversationListFragment;
import com.zenmevia.android.tablet.fragment.BaseMessageListFragment;
import com.zenmevia.android.tablet.fragment.NotificationPreferencesFragment;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.android.tablet.theming.ThemedTabletDrawerActivity;
import com.zenmevia.android.tablet.util.AccountUtil;
import com.zenmevia.android.tablet.util.GoogleAccountImageHelper;
import com.zenmevia.android.tablet.util.GooglePeriodicAccountDataFetcher;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.SupportUtil;
import com.zenmevia.android.theme.activity.DrawerData;
import com.zenmevia.android.theme.activity.ThemedDrawerActivity;
import com.zenmevia.android.theme.adapter.BaseNavigationDrawerAdapter;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;

/**
 * Subclasses hook in through initLayout, updateCallSettings, onAttachmentStateChanged and
 * onEditAccountInformation, all of which do nothing here, and can read the intent-derived flags
 * below.
 */
public abstract class BaseConversationListActivity extends ThemedTabletDrawerActivity implements View.OnClickListener, BaseMessageListFragment.Callbacks, ThemedDrawerActivity.DrawerListener {
    /**
     * Set to true at the end of initView so that later focus gains do not run the setup a second
     * time.
     */
    private boolean initialized;

    private BaseConversationListFragment listFragment = null;

    /**
     * False between onPause and the next onResume; ConnectivityReceiver reads it so a regained
     * connection restarts the socket only while the screen is in the foreground.
     */
    protected boolean isActive = true;

    private ConnectivityReceiver connectivityReceiver = null;

    private CallSettingsUpdateReceiver callSettingsUpdateReceiver = null;

    private MasterDeviceUpdateReceiver masterDeviceUpdateReceiver = null;

    /**
     * Set from the "finish_task_on_close" extra and never cleared in this class; once true,
     * onKeyDown lets Back reach the default handling instead of moving the task to the back.
     */
    protected boolean finishTask = false;

    private FloatingActionButton newMessageButton;

    /**
     * These flags are overwritten by every handleIntent call that gets a non-null intent, so each
     * new intent replaces the previous values rather than adding to them.
     */
    protected boolean focusInput = false;
    protected boolean showEmojis = false;
    protected boolean openAttachMenu = false;
    protected boolean openContactDetails = false;

    /**
     * Records that the sync indicator was shown, so the list is refreshed exactly once when
     * master-device setup reports that it is finished.
     */
    protected boolean wasPreviouslyInInitState = false;

    protected boolean finishTask() {
        return finishTask;
    }

    /**
     * Called with the launch intent from initView and with later intents from onNewIntent; call
     * settings are refreshed even when the intent is null.
     */
    protected void handleIntent(Intent intent) {
        CallsCache.getInstance().updateCallSettings();
        if (null != intent) {
            if (intent.getBooleanExtra("from_notification", false)) {
                /*
                 * intent from notification, check update
                 */
                ConversationsCache.getInstance().updateConversationsAsync();
            }
            if (intent.getBooleanExtra("finish_task_on_close", false)) {
                finishTask = true;
            }

            focusInput = intent.getBooleanExtra("focus_input", false);
            showEmojis = intent.getBooleanExtra("show_emojis", false);

            // Both flags come from one int extra: 1 opens the attach menu and 2 opens contact
            // details. A missing extra reads as 0, so both flags stay false; for example,
            // open_what=2 gives openAttachMenu false and openContactDetails true.
            openAttachMenu = intent.getIntExtra("open_what", 0) == 1;
            openContactDetails = intent.getIntExtra("open_what", 0) == 2;
        }
    }

    /**
     * Runs from onWindowFocusChanged on the first focus, not from onCreate. The receivers and the
     * button therefore exist only after that point, which is why onDestroy checks each receiver
     * for null.
     */
    protected void initView() {
        ViewGroup contentFrame = this.findViewById(R.id.contentFrame);
        getLayoutInflater().inflate(R.layout.conversation_list_activity_content, contentFrame);

        masterDeviceUpdateReceiver = new MasterDeviceUpdateReceiver();
        registerReceiver(masterDeviceUpdateReceiver, new IntentFilter("com.zenmevia.android.tablet.MASTER_DEVICE_UPDATED"));

        // The cast throws ClassCastException if the fragment at this id is not a
        // BaseConversationListFragment; the drawer callback still null-checks the result.
        listFragment = (BaseConversationListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.conversation_list);

        // hook for subclasses to set up their layout around the list fragment
        initLayout(listFragment);

        newMessageButton = findViewById(R.id.newMessageButton);
        newMessageButton.setScaleType(ImageView.ScaleType.CENTER);
        newMessageButton.setOnClickListener(this);

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        callSettingsUpdateReceiver = new CallSettingsUpdateReceiver();
        registerReceiver(callSettingsUpdateReceiver, new IntentFilter("com.zenmevia.android.tablet.CALL_SETTINGS_UPDATED"));

        PlayStoreReviewDialog.show(this);

        // The launch intent is handled only here, after the content exists, so its flags are set
        // before subclasses rely on them.
        handleIntent(getIntent());

        App.setComponentEnabled(WidgetComposeMessageActivity.class, true);

        initialized = true;

        // The flag is cleared before the call below, so this initial "not in progress" update
        // shows the list without triggering a refresh.
        wasPreviouslyInInitState = false;
        updateMasterDeviceState(false);
    }

    /*
     * true once initView has run after the window first gained focus
     */
    protected boolean isInitialized() {
        return initialized;
    }

    protected void initLayout(BaseConversationListFragment listFragment) {
    }

    /**
     * Handles the floating button and also the callLog, startSearch and create_new_message views
     * that layouts may wire to this listener; clicks from any other id are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.callLog) {
            startActivity(new Intent(this, CallListActivity.class));
        } else if (v.getId() == R.id.startSearch) {
            onSearchRequested();
        } else if (v.getId() == R.id.newMessageButton || v.getId() == R.id.create_new_message) {
            startActivity(App.getIntentComposeMessage(this, null));
        }
    }

    public void onAttachmentStateChanged(boolean empty) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When activation is still required, the activity finishes before any layout is set, so
        // initView never runs and none of the receivers are registered.
        if (App.showActivationScreen()) {
            startActivity(App.getLoginIntent());
            finish();
        } else {
            setContentView(R.layout.conversation_list_activity);
            initToolbar();
            initDrawer(R.id.drawerLayout, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_list_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A receiver stays null if initView never ran. Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered, so the null checks matter.
        if (null != connectivityReceiver) {
            unregisterReceiver(connectivityReceiver);
        }

        if (null != callSettingsUpdateReceiver) {
            unregisterReceiver(callSettingsUpdateReceiver);
        }

        if (null != masterDeviceUpdateReceiver) {
            unregisterReceiver(masterDeviceUpdateReceiver);
        }
    }

    public void onDrawerClosed() {
    }

    /**
     * Closes any contextual action mode in the list so it does not stay active under the opening
     * drawer.
     */
    public void onDrawerStartOpening() {
        if (listFragment != null) {
            listFragment.finishOutstandingActionMode();
        }
    }

    @Override
    protected void onInitDrawerListView(int groupCount, final DrawerData drawerData, ListAdapter adapter) {
        final Drawable defaultAvatar = new RoundedAvatarDrawable(
                getResources().getDrawable(R.drawable.google_plus_default_avatar));
        drawerData.setAvatar(defaultAvatar);
        if (App.getPreferences().isGoogleAccountConnected()) {
            String phoneNumber = App.getPreferences().getMsisdn();
            if (phoneNumber == null) {
                phoneNumber = App.getPreferences().getGoogleAccountName();
            }
            String realname = App.getPreferences().getGoogleAccountPersonRealname();
            if (realname != null && realname.length() != 0) {
                drawerData.setUsername(realname);
                drawerData.setPhoneNumber(phoneNumber);
            } else {
                drawerData.setUsername(phoneNumber);
            }
        } else {
            drawerData.setUsername(App.getPreferences().getMsisdn());
        }
        super.onInitDrawerListView(groupCount, drawerData, new NavigationDrawerAdapter(this));
        if (App.getPreferences().isGoogleAccountConnected()) {
            String url = App.getPreferences().getGoogleAccountImageUrl();
            if (url != null) {
                // The image arrives through a callback; a null bitmap sets the avatar to null
                // rather than back to the default drawable, and the drawer is then redrawn.
                GoogleAccountImageHelper.getGoogleAccountImage(this, url, false,
                        new GoogleAccountImageHelper.ImageFetchedCallback() {

                            @Override
                            public void onImageFetched(Bitmap bitmap) {
                                drawerData.setAvatar(bitmap == null ? null : new RoundedAvatarDrawable(bitmap));
                                redrawDrawer(drawerData);
                            }
                        });
            }
            GooglePeriodicAccountDataFetcher.fetchDataIfNecessary(new GooglePeriodicAccountDataFetcher.OnDataFetchedCallback() {

                @Override
                public void onPeriodicGoogleDataRefresh(String accountName, String personRealname, String imageUrl) {
                    App.debug("onPeriodicGoogleDataRefresh called");
                    Preferences prefs = App.getPreferences();
                    prefs.setGoogleAccountPersonRealname(personRealname);
                    prefs.setGoogleAccountImageUrl(imageUrl);

                    String realname = prefs.getMsisdn();
                    if (realname == null) {
                        realname = prefs.getGoogleAccountName();
                    }

                    final DrawerData drawerData = new DrawerData();
                    if (personRealname != null && personRealname.length() != 0) {
                        drawerData.setUsername(personRealname);
                        drawerData.setPhoneNumber(realname);
                    } else {
                        drawerData.setUsername(realname);
                    }
                    // With no image URL, the refreshed header reuses the default avatar created at
                    // the top of the method and is redrawn at once.
                    if (imageUrl != null) {
                        GoogleAccountImageHelper.getGoogleAccountImage(BaseConversationListActivity.this, imageUrl, true,
                                new GoogleAccountImageHelper.ImageFetchedCallback() {

                                    @Override
                                    public void onImageFetched(Bitmap bitmap) {
                                        drawerData.setAvatar(bitmap == null ? null : new RoundedAvatarDrawable(bitmap));
                                        redrawDrawer(drawerData);
                                    }
                                });
                    } else {
                        drawerData.setAvatar(defaultAvatar);
                        redrawDrawer(drawerData);
                    }
                }
            });
        }
    }

    /**
     * A null item returns without closing the drawer; any other item closes the drawer first.
     * Identifiers 10 to 60 map to feedback, three preference screens, sign-out and translation,
     * and an unknown identifier only closes the drawer.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseNavigationDrawerAdapter.Item item = (BaseNavigationDrawerAdapter.Item) parent.getItemAtPosition(position);
        if (null == item) {
            return;
        }

        closeDrawer();

        switch (item.getIdentifier()) {
        case 10:
            new FeedbackDialog().show(this);
            break;
        case 20:
            GeneralPreferencesActivity.startPreferences(this, NotificationPreferencesFragment.class,
                    R.string.preference_category_notifications_title);
            break;
        case 30:
            GeneralPreferencesActivity.startPreferences(this, AppearancePreferencesFragment.class,
                    R.string.drawer_menu_appearance);
            break;
        case 40:
            GeneralPreferencesActivity.startPreferences(this, AboutPreferencesFragment.class,
                    R.string.drawer_menu_about_mysms);
            break;
        case 50:
            signOut();
            break;
        case 60:
            SupportUtil.openTranslate(this);
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When finishTask is false, Back is consumed: it closes an open drawer, or else moves the
        // whole task to the back so the activity stays alive. Other keys, and every key once
        // finishTask is set, go to the default handling.
        if (finishTask()) {
            // fall through
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.isDrawerOpen()) {
                    closeDrawer();
                } else {
                    moveTaskToBack(true);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /*
         * activity was already started, handle the new intent
         */
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marking the screen inactive before stopping the socket keeps ConnectivityReceiver from
        // restarting the socket while the screen is paused.
        isActive = false;
        SocketConnectionService.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activation check runs on every resume, not only in onCreate, so the login screen
        // replaces this one whenever activation is required.
        if (App.showActivationScreen()) {
            startActivity(App.getLoginIntent());
            finish();
            return;
        }

        isActive = true;
        // The socket and the pending conversation update start only when the auth handler has
        // credentials.
        if (App.getApiAuthHandler().hasCredentials()) {
            SocketConnectionService.start();
            ConversationsCache.getInstance().startPendingUpdate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain with an uninitialized view triggers setup; later focus changes
        // do nothing here.
        if (hasFocus && !isInitialized()) {
            initView();
        }
    }

    protected void updateCallSettings() {
    }

    public void onEditAccountInformation() {
    }

    protected void signOut() {
        AccountUtil.signOut();
        Intent intent = App.getLoginIntent();
        // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task and removes the
        // activities above it; this one then finishes as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The no-connectivity extra defaults to false, so a broadcast without it counts as
                // connected.
                boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                if (App.getApiAuthHandler().isAuthenticated()) {
                    // Nothing happens unless the user is authenticated. Connected while active
                    // starts the socket, and disconnected stops it whether active or not.
                    // Connected while inactive leaves it alone, because onResume starts it later.
                    if (isConnected && isActive) {
                        SocketConnectionService.start();
                    } else {
                        if (!isConnected) {
                            SocketConnectionService.stop();
                        }
                    }
                }
            }
        }
    }

    private class CallSettingsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zenmevia.android.tablet.CALL_SETTINGS_UPDATED".equals(action)) {
                updateCallSettings();
            }
        }
    }

    private class MasterDeviceUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zenmevia.android.tablet.MASTER_DEVICE_UPDATED".equals(action)) {
                // The "finished" extra is inverted into "in progress", so a broadcast without the
                // extra shows the sync indicator; finished=true shows the list again.
                updateMasterDeviceState(!intent.getBooleanExtra("finished", false));
            }
        }
    }

    /**
     * Swaps the list and the new-message button with the sync indicator. Going from in progress to
     * done calls refresh(true) on the list fragment once, after which the flag is cleared, so
     * repeated "done" updates do not refresh again.
     */
    protected void updateMasterDeviceState(boolean inProgress) {
        if (inProgress) {
            wasPreviouslyInInitState = true;
            newMessageButton.setVisibility(View.GONE);
            findViewById(R.id.conversation_list).setVisibility(View.GONE);
            findViewById(R.id.syncInProgress).setVisibility(View.VISIBLE);
        } else {
            newMessageButton.setVisibility(View.VISIBLE);
            findViewById(R.id.conversation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.syncInProgress).setVisibility(View.GONE);

            if (wasPreviouslyInInitState) {
                wasPreviouslyInInitState = false;
                Log.i(App.getLogTag(), "updateMasterDeviceState: triggering list refresh");
                listFragment.refresh(true);
            }
        }
    }

}
