package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenmevia.android.tablet.adapter.CountriesAdapter;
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
import com.zenmevia.android.tablet.net.socket.SocketConnection;
import com.zenmevia.android.tablet.net.socket.SocketConnectionService;
import com.zenmevia.server.MessagingServer;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The server replacement and the seed account, as the tests use them. */
public final class Session
{
    /** The seed account of stubs/com/zenmevia/server/seed.json. */
    public static final long MSISDN = 436601234567L;
    public static final String PASSWORD = "secret";

    private Session()
    {
    }

    /**
     * The server replacement on the ports that R.string.api_url and sse_url name. The database
     * helper, the caches and the auth handlers are static and outlive a test in this JVM; each test
     * starts with them empty, as a new user does.
     */
    public static MessagingServer startServer() throws Exception
    {
        reset();
        return MessagingServer.start(18080, 18081);
    }

    /** Stores the seed account's credentials, as a finished sign-in leaves them. */
    public static void signIn()
    {
        App.getPreferences().setMsisdnPassword("+" + MSISDN, PASSWORD);
    }

    /** Signs in with the seed account on the login screen, as a user does; the list gets focus. */
    public static Activity signInOnScreen() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Screen.follow(Screen.start(launch), 500);
        signIn(login, "AT", "0660 1234567", PASSWORD);
        Activity list = Screen.follow(login, 3000);
        Screen.settle(1500);
        return list;
    }

    /** Opens the mobile number form, picks the country and types the number and password. */
    public static void signIn(Activity login, String countryCode, String number, String password)
    {
        login.findViewById(R.id.footerWithLoginLink).performClick();
        login.findViewById(R.id.signInViaMobileNumber).performClick();
        Spinner country = (Spinner) login.findViewById(R.id.country);
        CountriesAdapter adapter = (CountriesAdapter) country.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (countryCode.equals(adapter.getCountryCode(i))) {
                country.setSelection(i);
            }
        }
        Screen.settle(100);
        ((EditText) login.findViewById(R.id.msisdn)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ok).performClick();
    }

    /**
     * Starts the launcher intent for the signed-in user; the window has the focus. The contacts
     * alarm goes off: the socket service sets it on every start, due at once after a sign-in
     * (Robolectric runs no services).
     */
    public static Activity open() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Screen.follow(Screen.start(launch), 200);
        Screen.settle(1000);
        shown.sendBroadcast(new Intent("com.zenmevia.android.tablet.WAKE_CONTACTS_UPDATE"));
        Screen.settle(1500);
        return shown;
    }

    /** Runs the socket service the screens started, as the system would, until it is connected. */
    public static ServiceController<SocketConnectionService> runSocket()
    {
        ServiceController<SocketConnectionService> socket = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (socket == null && intent.getComponent() != null
                    && SocketConnectionService.class.getName().equals(intent.getComponent().getClassName())) {
                socket = Robolectric.buildService(SocketConnectionService.class, intent).create().startCommand(0, 1);
            }
        }
        assertNotNull("socket service not started", socket);
        Screen.until(() -> SocketConnectionService.getStatus() == SocketConnection.ConnectionStatus.CONNECTED);
        assertEquals(SocketConnection.ConnectionStatus.CONNECTED, SocketConnectionService.getStatus());
        return socket;
    }

    /** Empties the static tables, caches and auth handlers, as a new process has them. */
    private static void reset() throws Exception
    {
        // App.onCreate appends one handler a class to a static list: keep this test's own
        Field field = App.class.getDeclaredField("authHandlers");
        field.setAccessible(true);
        List<?> handlers = (List<?>) field.get(null);
        int own = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.auth_handler_classes).length;
        handlers.subList(0, handlers.size() - own).clear();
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
    }
}
