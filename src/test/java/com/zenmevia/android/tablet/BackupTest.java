/*
 * Signs in, launches the app through its launcher intent and reaches the conversation list. It
 * then runs onRestoreFinished on the backup agent named in the manifest. The test checks that the
 * app lands on LoginActivity, wants the activation screen and has no stored password. A
 * MessagingServer is started before the test and stopped after it.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenmevia.android.tablet.activity.ConversationListActivity;
import com.zenmevia.android.tablet.activity.LoginActivity;
import com.zenmevia.server.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A restore of the app's backup signs the user out and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BackupTest
{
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
    public void aRestoreWhileSignedInReturnsToTheLoginScreen() throws Exception
    {
        Session.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Follows the chain of started activities from the launcher intent for up to 1 s; since
        // the user is signed in, it ends on the conversation list.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Screen.follow(Screen.start(launch), 1000);
        assertTrue(shown.getClass().getName(), shown instanceof ConversationListActivity);

        // The system runs the manifest's backup agent and tells it when the restore is done.
        String agentName = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName;
        // Confirms the manifest names DefaultBackupAgent, so the agent run below is the one the
        // system would use.
        assertEquals(DefaultBackupAgent.class.getName(), agentName);
        Robolectric.setupBackupAgent(DefaultBackupAgent.class).onRestoreFinished();
        // Gives the app 1 s to react to the restore and follows to whatever screen it opens next.
        shown = Screen.follow(shown, 1000);

        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        assertTrue(App.showActivationScreen());
        assertNull(App.getPreferences().getPassword());
    }
}
