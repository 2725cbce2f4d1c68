/*
 * Keeps an in-memory list of SMS connectors that mirrors a local database and is refreshed from
 * the server at most once every two hours. The first getInstance call builds the singleton.
 * Construction loads the database rows, broadcasts, and calls update. update runs updateInternal
 * through execNetAction. updateInternal merges the server response into a fresh database copy,
 * adds a derived MMS connector (id 3) when the SIM connector (id 0) is present, and prunes what
 * the server no longer lists. It then swaps the result into the shared list under that list's
 * lock.
 */
package com.zenmevia.android.tablet.cache;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.db.SmsConnectorsDb;
import com.zenmevia.android.tablet.net.api.endpoints.SmsConnectorEndpoint;
import com.zenmevia.api.domain.userSmsConnector.UserSmsConnectorExtended;
import com.zenmevia.api.domain.userSmsConnector.UserSmsConnectorGetConnectorsExtendedResponse;

import java.util.ArrayList;
import java.util.List;

public class ConnectorsCache extends BaseCache {

    /**
     * Shared list guarded by its own monitor. It is only ever replaced wholesale by clear plus
     * addAll, and getConnectors hands out copies, never this object.
     */
    private final List<SmsConnector> connectors;

    /**
     * Created lazily by getInstance. After reset the next getInstance builds a new cache that
     * re-reads the database, while callers holding the old object keep using it.
     */
    private static ConnectorsCache instance;

    private ConnectorsCache() {
        connectors = new ArrayList<SmsConnector>();

        init();
    }

    private static void broadcastUpdate() {
        Context context = App.getContext();
        Intent intent = new Intent("com.zenmevia.android.tablet.CONNECTORS_UPDATED");
        // setPackage limits delivery of the update broadcast to receivers in this app's own
        // package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void deleteConnector(final SmsConnector connector) {
        execDbAction(new Runnable() {
            @Override
            public void run() {
                SmsConnectorsDb.deleteConnector(connector);
            }
        });
    }

    /**
     * Synchronized on the class, so concurrent first calls construct only one cache.
     */
    public static synchronized ConnectorsCache getInstance() {
        if (instance == null) {
            instance = new ConnectorsCache();
        }
        return instance;
    }

    private void init() {
        // The database is read first so connectors are usable before any network reply. The update
        // call at the end is still gated by shouldUpdateConnectors when it runs.
        List<SmsConnector> connectors = SmsConnectorsDb.getConnectors();
        synchronized (this.connectors) {
            this.connectors.clear();
            this.connectors.addAll(connectors);
        }
        broadcastUpdate();
        update();
    }

    public static void reset() {
        instance = null;
    }

    private void saveConnector(final SmsConnector connector) {
        execDbAction(new Runnable() {
            @Override
            public void run() {
                SmsConnectorsDb.saveConnector(connector);
            }
        });
    }

    private boolean shouldUpdateConnectors() {
        // 2 * 60 * 60 * 1000 is 7,200,000 ms, or two hours. The comparison is strict: with the
        // last update at T, a check at T+7,200,000 returns false and one at T+7,200,001 returns
        // true.
        return System.currentTimeMillis() - App.getPreferences().getLastConnectorsUpdate() > 2 * 60 * 60 * 1000;
    }

    private void updateInternal() {
        if (!shouldUpdateConnectors()) {
            Log.i(App.getLogTag(), "discarding connector update, last update just happened since timeout");
            return;
        }

        // The merge works on a separate database copy, so readers of this.connectors see the old
        // list until the swap at the end. A non-zero error code changes nothing and leaves the
        // timestamp alone, so the next check retries.
        List<SmsConnector> connectors = SmsConnectorsDb.getConnectors();
        UserSmsConnectorGetConnectorsExtendedResponse response = SmsConnectorEndpoint.getSmsConnectors();

        if (response.getErrorCode() == 0) {
            // connector id 3 is the local MMS channel
            boolean mmsFound = false;
            // Records whether the database already holds an MMS connector, so the SIM branch below
            // adds one only once.
            for (SmsConnector smsConnector : connectors) {
                if (smsConnector.getId() == 3) {
                    mmsFound = true;
                    break;
                }
            }

            boolean simFound = false;
            if (response.getConnectors() != null) {
                for (UserSmsConnectorExtended userSmsConnector : response.getConnectors()) {
                    SmsConnector connector = null;

                    for (SmsConnector smsConnector : connectors) {
                        if (smsConnector.getId() == userSmsConnector.getSmsConnectorId()) {
                            connector = smsConnector;
                            break;
                        }
                    }

                    // New connectors are appended to the working list so the pruning loop below
                    // treats them as present.
                    if (connector == null) {
                        connector = new SmsConnector();
                        connectors.add(connector);
                    }

                    connector.setId(userSmsConnector.getSmsConnectorId());
                    connector.setPriorityNational(userSmsConnector.getPriorityNational());
                    connector.setPriorityForeign(userSmsConnector.getPriorityForeign());
                    // The per-user name from the server replaces any stored name even when it is
                    // null. The nested connector's own name is the fallback.
                    connector.setName(userSmsConnector.getName());

                    if (userSmsConnector.getSmsConnector() != null) {
                        if (connector.getName() == null) {
                            connector.setName(userSmsConnector.getSmsConnector().getName());
                        }
                        connector.setColor(userSmsConnector.getSmsConnector().getColor());
                        connector.setMaxLength(userSmsConnector.getSmsConnector().getMaxLength());
                        connector.setMaxRecipients(userSmsConnector.getSmsConnector().getMaxRecipients());
                        connector.setEncodings(userSmsConnector.getSmsConnector().getEncodings());
                        connector.setRecipientRegex(userSmsConnector.getSmsConnector().getRecipientRegex());
                    }

                    // Id 0 is always renamed to the local SIM string, whatever name the server
                    // sent. Id 1 gets the default name only when no name was found.
                    if (connector.getId() == 0) {
                        connector.setName(App.getContext().getString(R.string.channel_sim_name));
                    } else if (connector.getName() == null && connector.getId() == 1) {
                        connector.setName(App.getContext().getString(R.string.channel_mysms_name));
                    }

                    // A connector still without a name stays in the working list but is not
                    // written to the database.
                    if (connector.getName() != null) {
                        saveConnector(connector);
                    }

                    // the SIM connector brings along an MMS connector with the same settings
                    if (connector.getId() == 0) {
                        simFound = true;
                        if (!mmsFound) {
                            // The MMS copy takes priorities, color, length, encodings and regex
                            // from the SIM connector, but maxRecipients is 0.
                            SmsConnector mmsConnector = new SmsConnector();
                            mmsConnector.setId(3);
                            mmsConnector.setName(App.getContext().getString(R.string.channel_mms_name));
                            mmsConnector.setMaxRecipients(0);
                            mmsConnector.setPriorityNational(connector.getPriorityNational());
                            mmsConnector.setPriorityForeign(connector.getPriorityForeign());

                            mmsConnector.setColor(connector.getColor());
                            mmsConnector.setMaxLength(connector.getMaxLength());
                            mmsConnector.setEncodings(connector.getEncodings());
                            mmsConnector.setRecipientRegex(connector.getRecipientRegex());

                            connectors.add(mmsConnector);
                            saveConnector(mmsConnector);
                        }
                    }
                }
            }

            // A connector survives when the response lists its id, or when it is id 3 and a SIM
            // connector was found. When the response has no connector list, every connector is
            // deleted.
            next: for (int i = 0; i < connectors.size(); i++) {
                SmsConnector connector = connectors.get(i);

                if (response.getConnectors() != null) {
                    for (UserSmsConnectorExtended userSmsConnector : response.getConnectors()) {
                        if (userSmsConnector.getSmsConnectorId() == connector.getId()) {
                            continue next;
                        }
                        if (simFound && connector.getId() == 3) {
                            continue next;
                        }
                    }
                }

                deleteConnector(connector);
                connectors.remove(i);
                // Stepping back after remove keeps the next element from being skipped. Removing
                // index 2 shifts the former index 3 into slot 2, which is checked next.
                i--;
            }

            // The timestamp is written only after a successful response, and it is what
            // shouldUpdateConnectors reads.
            App.getPreferences().setLastConnectorsUpdate(System.currentTimeMillis());

            broadcastUpdate();
            synchronized (this.connectors) {
                this.connectors.clear();
                this.connectors.addAll(connectors);
            }
        }
    }

    public List<SmsConnector> getConnectors() {
        try {
            synchronized (connectors) {
                // The copy is taken under the lock, so callers can iterate it while an update
                // swaps the shared list.
                return new ArrayList<SmsConnector>(connectors);
            }
        } finally {
            // The finally block runs after the copy is made but before it reaches the caller. A
            // stale cache therefore triggers update on every read until a refresh succeeds.
            if (shouldUpdateConnectors()) {
                update();
            }
        }
    }

    public void update() {
        execNetAction(new Runnable() {
            @Override
            public void run() {
                updateInternal();
            }
        });
    }

}
