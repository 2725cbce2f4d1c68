/*
 * Android service that owns one static SocketConnection and runs its start and stop on a dedicated
 * handler thread. Each start command posts message 1; on that thread onStart authenticates if
 * needed and calls connect, which blocks the thread until it connects or is stopped. onDestroy
 * stops the connection directly and also posts message 2. The static start, stop, send and
 * getStatus methods let other code use the service without binding. handler and connection are
 * static, so they outlive a service instance, and the handler thread is created only once.
 */
package com.zenmevia.android.tablet.net.socket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.db.AttachmentsDb;
import com.zenmevia.android.tablet.net.api.auth.ApiAuthHandler;
import com.zenmevia.android.tablet.util.ConnectivityUtil;
import com.zenmevia.android.tablet.util.Preferences;
import com.zenmevia.android.tablet.util.WakeReceiver;

import g.a.a.Logger;

import org.json.JSONObject;

public class SocketConnectionService extends Service
{

    private static ServiceHandler handler = null;
    private static SocketConnection connection = null;
    private static Logger logger = Logger.getLogger(SocketConnectionService.class);

    public static SocketConnection.ConnectionStatus getStatus()
    {
        // Reads the static field once, so the null check and the call act on the same object even
        // if onStop clears it meanwhile.
        SocketConnection current = connection;
        if (current != null) {
            return current.getStatus();
        }
        return SocketConnection.ConnectionStatus.DISCONNECTED;
    }

    /**
     * Runs on the handler thread. The contacts alarm is started again on every request, even when
     * a connection already exists.
     */
    private void onStart()
    {
        App.debug("start of socket connection requested");

        WakeReceiver.startContactsUpdateAlarm();

        // Any existing connection, including one still retrying inside connect, makes a repeated
        // start request a no-op.
        if (connection != null) {
            App.debug("not creating new socket connection");
            return;
        }

        if (!ConnectivityUtil.isConnected(App.getContext())) {
            App.debug("no data connection => no socket connection");
            return;
        }

        Preferences prefs = App.getPreferences();
        ApiAuthHandler auth = App.getApiAuthHandler();

        boolean authError = false;

        // A non-zero result from authenticate is a failure. Code 101 also clears the stored
        // password for the saved msisdn and stops the service; the other codes only mark an auth
        // error.
        if (!auth.isAuthenticated()) {
            App.debug("not logged in!");
            if (auth.hasCredentials()) {
                int success = auth.authenticate();
                if (success != 0) {
                    App.debug("login failed: " + success);
                    if (success == 101) {
                        prefs.setMsisdnPassword(prefs.getMsisdn(), null);
                        stop();
                    }
                    authError = true;
                }
            }
            else {
                authError = true;
            }
        }

        if (authError) {
            App.debug("authentication failure!");
            stopSelf();
        }
        else {
            // connection is assigned before the blocking connect() call, so onStop on another
            // thread can find it and disconnect it.
            if (auth.isAuthenticated()) {
                connection = new SocketConnection();
                connection.connect();
            }
        }
    }

    /**
     * The disconnect and AttachmentsDb.cleanup run on a new thread, so a slow close does not block
     * the caller. connection is cleared at once, so a following start can create a fresh
     * connection while the old one closes.
     */
    public void onStop()
    {
        App.debug("stop of socket connection requested");

        WakeReceiver.stopContactsUpdateAlarm();

        final SocketConnection current = connection;
        if (current != null) {
            // disconnect asynchronously
            new Thread() {

                @Override
                public void run()
                {
                    current.disconnect();

                    AttachmentsDb.cleanup();
                }
            }.start();

            connection = null;
        }
    }

    public static boolean send(JSONObject json)
    {
        SocketConnection current = connection;
        if (current != null) {
            return current.send(json);
        }
        return false;
    }

    public static void start()
    {
        try {
            Context context = App.getContext();
            context.startService(new Intent(context, SocketConnectionService.class));
        }
        catch (Exception e) {
            logger.warn("unable to start socket connection service", e);
        }
    }

    public static void stop()
    {
        try {
            Context context = App.getContext();
            context.stopService(new Intent(context, SocketConnectionService.class));
        }
        catch (Exception e) {
            logger.warn("unable to stop socket connection service", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created once per process; later service instances reuse this thread and the callback
        // bound here.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("SocketConnectionThread");
            thread.start();
            handler = new ServiceHandler(thread.getLooper());
            handler.setCallback(new ServiceHandler.ConnectCallback() {

                @Override
                public void onConnect()
                {
                    onStart();
                }

                @Override
                public void onDisconnect()
                {
                    onStop();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // The handler thread may be busy in connect(), so the connection is stopped here as well.
        onStop();
        // After the direct onStop, connection is already null, so message 2 only stops the alarm
        // again.
        handler.sendEmptyMessage(2);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY means the system does not restart the service after killing it; start
        // must be called again.
        Message msg = handler.obtainMessage(1);
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return Service.START_NOT_STICKY;
    }

    protected static final class ServiceHandler extends Handler
    {

        protected interface ConnectCallback
        {

            public void onConnect();

            public void onDisconnect();
        }

        private ConnectCallback callback = null;

        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Message 1 acts only when an intent is attached; message 2 ignores obj. Other codes,
            // and any message before setCallback, do nothing.
            Intent intent = (Intent) msg.obj;

            ConnectCallback current = callback;
            if (current != null) {
                if (intent != null && msg.what == 1) {
                    current.onConnect();
                }
                else if (msg.what == 2) {
                    current.onDisconnect();
                }
            }
        }

        public void setCallback(ConnectCallback callback)
        {
            this.callback = callback;
        }
    }
}
