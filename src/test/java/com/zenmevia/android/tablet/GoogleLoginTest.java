/*
 * Tests signing in with a Google account on the device, using Robolectric's ShadowAccountManager
 * for the account and its tokens and a MessagingServer that knows the token. Each test launches
 * the app's launcher intent and expects the login screen. chooseAccount taps the Google button,
 * checks that the system account chooser was started, and feeds back its result as if the user had
 * picked an account. The tests cover a direct sign-in, a token that first needs the user's
 * consent, and an account the server has not yet linked to a number.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.activity.LoginActivity;
import com.zenmevia.android.theme.activity.ThemedDrawerActivity;
import com.zenmevia.server.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;

/** Signing in with a Google account of the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GoogleLoginTest
{
    private static final String EMAIL = "thomas.maier@example.com";
    private static final String TOKEN = "oauth-token-thomas";
    /**
     * The token is stored under this exact scope string, and the app must ask for the same string
     * to receive it.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

    private MessagingServer server;
    private Account account;
    private AccountManager manager;
    /**
     * The shadow adds the accounts and authenticators that a real AccountManager would get from
     * the system.
     */
    private ShadowAccountManager accounts;

    @Before
    public void setUp() throws Exception
    {
        server = Session.startServer();
        // The last argument is the number the account is linked to; the third test passes 0 for an
        // account with no linked number.
        server.addGoogleAccount(TOKEN, EMAIL, "Thomas Maier", null, Session.MSISDN);
        account = new Account(EMAIL, "com.google");
        manager = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts = shadowOf(manager);
        accounts.addAccount(account);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void signingInWithGoogleLandsOnTheConversationListAndShowsTheProfileName() throws Exception
    {
        // The token is in place before login starts, so the app receives it without asking the
        // user.
        manager.setAuthToken(account, SCOPE, TOKEN);
        Activity login = launch();

        chooseAccount(login, EMAIL);
        Activity shown = Screen.follow(login, 3000);

        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);
        ((ThemedDrawerActivity) shown).openDrawer();
        Screen.settle(2000);
        // The profile name from the server appears in the drawer header and is stored in the
        // preferences.
        assertTrue(Screen.texts(drawerHeader(shown)).contains("Thomas Maier"));
        assertEquals("Thomas Maier", App.getPreferences().getGoogleAccountPersonRealname());
    }

    @Test
    public void aRecoverableAuthErrorStartsItsIntent() throws Exception
    {
        // the account's authenticator must ask the user before it hands out a token
        accounts.addAuthenticator("com.google");
        Activity login = launch();

        chooseAccount(login, EMAIL);
        Screen.settle(1000);

        ShadowActivity.IntentForResult recover = shadowOf(login).getNextStartedActivityForResult();
        // This is the request code the app uses when it starts the recovery intent for a result.
        assertEquals(9001, recover.requestCode);
        // No account name is saved until a token has been obtained.
        assertNull(App.getPreferences().getGoogleAccountName());

        // the user allows it: the token is there, and the chosen account comes back
        manager.setAuthToken(account, SCOPE, TOKEN);
        // The recovery activity's result is fed back with the chosen account name, just as the
        // chooser's result was.
        shadowOf(login).receiveResult(recover.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
        Activity shown = Screen.follow(login, 3000);
        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);
    }

    @Test
    public void anAccountNotYetConnectedIsConnectedBySigningInWithTheNumber() throws Exception
    {
        String other = "anna.berger@example.com";
        // Passing 0 as the linked number means the server knows this Google account but has no
        // number for it.
        server.addGoogleAccount("oauth-token-anna", other, "Anna Berger", null, 0);
        Account anna = new Account(other, "com.google");
        accounts.addAccount(anna);
        manager.setAuthToken(anna, SCOPE, "oauth-token-anna");
        Activity login = launch();

        chooseAccount(login, other);
        Screen.settle(1000);
        // The progress area names the account being signed in.
        assertTrue(Screen.texts(login.findViewById(R.id.bodyLoginProgress)).contains(other));

        // The footer link switches to sign-in by number and password, whose notice says the Google
        // account is not connected yet.
        login.findViewById(R.id.footerWithLoginLink).performClick();
        assertEquals(login.getString(R.string.google_account_not_connected_text, other),
                ((TextView) login.findViewById(R.id.googleConnect)).getText().toString());
        ((EditText) login.findViewById(R.id.msisdn)).setText("+" + Session.MSISDN);
        ((EditText) login.findViewById(R.id.password)).setText(Session.PASSWORD);
        login.findViewById(R.id.ok).performClick();
        Activity shown = Screen.follow(login, 3000);

        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);
        // Signing in with the number while the Google account is pending links that account to the
        // number on the server.
        assertEquals(other, server.getAccount(Session.MSISDN).googleEmail);
        assertEquals("Anna Berger", App.getPreferences().getGoogleAccountPersonRealname());
    }

    private static Activity launch() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same intent a launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setUp signed nobody in, so the launch is expected to end on the login screen.
        Activity shown = Screen.follow(Screen.start(launch), 500);
        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        return shown;
    }

    /** The header of the drawer's list: the account's picture, name and number. */
    private static View drawerHeader(Activity activity)
    {
        ListView drawer = (ListView) activity.findViewById(com.zenmevia.android.theme.R.id.drawerList);
        // The header is built from the adapter at position 0, so it can be read whether or not the
        // list has attached it.
        return drawer.getAdapter().getView(0, null, drawer);
    }

    /** Taps the Google button and answers the system's account chooser with the device's account. */
    private static void chooseAccount(Activity login, String name)
    {
        login.findViewById(R.id.googleSignin1).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The expected component comes from AccountManager.newChooseAccountIntent for Google
        // accounts, so the check does not hard-code the chooser's class.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, false, null, null, null, null).getComponent(),
                chooser.getComponent());
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
    }
}
