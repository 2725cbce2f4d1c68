/*
 * Backup agent that writes and reads no backup data of its own. When the platform reports that a
 * restore has finished, it logs this and passes the application context to App.onRestore.
 */
package com.zenmevia.android.tablet;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import g.a.a.Logger;

public class DefaultBackupAgent extends BackupAgent {

    private static Logger logger = Logger.getLogger(DefaultBackupAgent.class);

    @Override
    public void onBackup(ParcelFileDescriptor oldState,
                         BackupDataOutput data,
                         ParcelFileDescriptor newState) {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {

    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();

        logger.info("application restore finished");

        // App.onRestore signs the account out and either initializes the app or restarts it at
        // login.
        App.onRestore(getApplicationContext());
    }

}
