package com.zenmevia.android.tablet;

import com.zenmevia.server.MessagingServer;

/** The server replacement and the seed account, as the tests use them. */
public final class Session
{
    /** The seed account of stubs/com/zenmevia/server/seed.json. */
    public static final long MSISDN = 436601234567L;
    public static final String PASSWORD = "secret";

    private Session()
    {
    }

    /** The server replacement on the ports that R.string.api_url and sse_url name. */
    public static MessagingServer startServer() throws Exception
    {
        return MessagingServer.start(18080, 18081);
    }

    /** Stores the seed account's credentials, as a finished sign-in leaves them. */
    public static void signIn()
    {
        App.getPreferences().setMsisdnPassword("+" + MSISDN, PASSWORD);
    }
}
