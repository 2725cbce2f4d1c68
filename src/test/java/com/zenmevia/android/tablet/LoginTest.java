/*
 * Each test starts its own MessagingServer before and stops it after, launches the app's launcher
 * activity, expects the login screen and signs in through Session.signIn, then checks which
 * activity Screen.follow ends on together with what App's preferences and API auth handler hold.
 * Error cases read the text of the latest dialog that ShadowDialog records. The sign-out test
 * first runs the push token service the app started, so the server account has a device to check,
 * and then waits for the server to drop it.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.activity.LoginActivity;
import com.zenmevia.android.tablet.service.FcmRegistrationService;
import com.zenmevia.android.theme.activity.ThemedDrawerActivity;
import com.zenmevia.server.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Signing in with a country, a mobile number and a password, its error dialogs, and signing out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginTest
{
    /**
     * Set in startServer and stopped in stopServer, so each test talks to a server started just
     * for it.
     */
    private MessagingServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Session.startServer();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void signingInWithTheSeedAccountLandsOnTheConversationList() throws Exception
    {
        Activity login = launch();

        Session.signIn(login, "AT", "0660 1234567", Session.PASSWORD);
        Activity shown = Screen.follow(login, 3000);

        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);
        assertEquals("+" + Session.MSISDN, App.getPreferences().getMsisdn());
        assertTrue(App.getApiAuthHandler().isAuthenticated());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTheLoginCanBeTriedAgain() throws Exception
    {
        Activity login = launch();

        Session.signIn(login, "AT", "0660 1234567", "not-the-password");
        // Settle rather than follow, since a rejected password should leave the login activity in
        // front.
        Screen.settle(1000);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Screen.texts(alert.getWindow().getDecorView()).contains(text(R.string.alert_credentials_wrong_text)));
        // Following for 100 ms and getting the same instance back shows the failed attempt started
        // no other activity.
        assertTrue(Screen.follow(login, 100) == login);
        // A rejected password must not be kept in the preferences.
        assertNull(App.getPreferences().getPassword());

        alert.dismiss();
        // Dismissing the alert should leave the login screen usable, so a second attempt with the
        // right password must then reach the conversation list.
        Activity again = Screen.follow(login, 200);
        assertTrue(again.getClass().getName(), again instanceof LoginActivity);

        Session.signIn(again, "AT", "0660 1234567", Session.PASSWORD);
        Activity shown = Screen.follow(again, 3000);
        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);
    }

    @Test
    public void aPasswordOfTheWrongFormatShowsTheFormatAlert() throws Exception
    {
        Activity login = launch();

        Session.signIn(login, "AT", "0660 1234567", "abc");
        Screen.settle(200);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(Screen.texts(alert.getWindow().getDecorView()).contains(text(R.string.alert_password_format_wrong_text)));
        assertNull(App.getPreferences().getMsisdn());
    }

    @Test
    public void signingOutReturnsToTheLoginScreen() throws Exception
    {
        Activity login = launch();
        // Runs before signing in; the device id that sign-in stores is then expected in the server
        // account's device map.
        deliverPushToken();
        Session.signIn(login, "AT", "0660 1234567", Session.PASSWORD);
        Activity list = Screen.follow(login, 3000);
        assertTrue(list.getClass().getName(), list instanceof ConversationListActivity);
        int deviceId = App.getPreferences().getDeviceId();
        assertTrue(server.getAccount(Session.MSISDN).devices.containsKey(deviceId));

        ((ThemedDrawerActivity) list).openDrawer();
        Screen.settle(200);
        clickDrawerItem(list, text(R.string.menu_sign_out_text));
        Activity shown = Screen.follow(list, 1000);

        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        assertNull(App.getPreferences().getMsisdn());
        // Minus one is the device id the preferences report once sign-out has cleared them.
        assertEquals(-1, App.getPreferences().getDeviceId());
        // The login screen can show before the server has removed the device, so this polls for
        // the condition before asserting it.
        Screen.until(() -> server.getAccount(Session.MSISDN).devices.isEmpty());
        assertTrue(server.getAccount(Session.MSISDN).devices.isEmpty());
    }

    private static String text(int id)
    {
        // Resolving the string resource keeps the expected text in step with the resources the app
        // itself shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Activity launch() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Screen.follow(Screen.start(launch), 500);
        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        return shown;
    }

    /** Runs the push token service that the app asked the system for, as a device would. */
    private static void deliverPushToken()
    {
        Intent started;
        // getNextStartedService hands out and removes each queued service intent, so the loop
        // drains the queue; intents with any other action are dropped unrun.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.google.firebase.INSTANCE_ID_EVENT".equals(started.getAction())) {
                // Builds the service with the intent the app sent and runs onStartCommand with
                // flags 0 and start id 1.
                Robolectric.buildService(FcmRegistrationService.class, started).create().startCommand(0, 1);
            }
        }
        Screen.settle(200);
    }

    /** Clicks the drawer's menu row that shows the text. */
    private static void clickDrawerItem(Activity activity, String title)
    {
        ListView drawer = (ListView) activity.findViewById(com.zenmevia.android.theme.R.id.drawerList);
        // Only the rows currently laid out are searched; a row scrolled off screen is not found.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (Screen.texts(drawer.getChildAt(i)).contains(title)) {
                // The child index counts from the first visible row, so with row 2 first visible,
                // child 1 is adapter position 3.
                int position = drawer.getFirstVisiblePosition() + i;
                drawer.performItemClick(drawer.getChildAt(i), position, drawer.getItemIdAtPosition(position));
                return;
            }
        }
        // The message lists every drawer text so a missing or renamed item is easy to see.
        throw new AssertionError("no drawer item " + title + " in\n" + Screen.texts(drawer));
    }
}
