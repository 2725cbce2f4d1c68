/*
 * Checks a cold start with nobody signed in: the manifest's application is a TabletApp, the
 * launcher intent names the conversation list, and following what that intent starts must end on
 * LoginActivity showing the app name.
 */
package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenmevia.android.tablet.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts: the application from the manifest, then the launcher's activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startsSignedOutOnTheLoginScreen() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TabletApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch target is the list screen. No sign-in happens in this class, so the assertion
        // below expects the login screen to be the one shown in the end.
        assertEquals("com.zenmevia.android.tablet.activity.ConversationListActivity", launch.getComponent().getClassName());

        Activity shown = Screen.follow(Screen.start(launch), 200);

        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        assertTrue(Screen.texts(shown.getWindow().getDecorView()).contains(app.getString(R.string.app_name)));
    }
}
