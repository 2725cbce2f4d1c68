package com.zenmevia.android.tablet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenmevia.server.MessagingServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, for the README's start command (mvn test -Dtest=Host): it starts the server
 * replacement with its seed, lets Robolectric create the application from the manifest, starts the
 * launcher intent's activity, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Host
{
    @Test
    public void start() throws Exception
    {
        MessagingServer server = Session.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = Screen.follow(Screen.start(launch), 1000);
            System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
            System.out.print(Screen.texts(shown.getWindow().getDecorView()));
            File png = new File("target/start.png");
            Screen.png(shown.getWindow().getDecorView(), png);
            System.out.println("=== picture: " + png.getPath() + " ===");
        } finally {
            server.stop();
        }
    }
}
