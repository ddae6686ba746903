/*
 * Runs a contact backup and then a restore one after the other on the calling thread, blocking on
 * each through SyncManager.waitForEnd. A run counts as good only when its status is 127, and then
 * its timestamp is saved through RestClient. runHeadlessSync returns true only if both runs report
 * 127. The listener callbacks only log progress.
 */
package com.gartanix.applications.autosync;

import unnamed.AccountStore;
import unnamed.CompletionListener;
import unnamed.ContactBackup;
import unnamed.Logger;
import unnamed.RestClient;
import unnamed.RestoreService;
import unnamed.SyncManager;

/**
 * Runs the headless backup and update and listens for their progress.
 */
final class HeadlessSyncRunner implements CompletionListener {
    BackgroundSyncMIDlet midlet;

    public HeadlessSyncRunner(BackgroundSyncMIDlet midlet) {
        this.midlet = midlet;
    }

    private boolean runHeadlessSync() {
        boolean status = true;
        AccountStore.init(midlet);
        SyncManager manager = SyncManager.getInstance();
        // Registers this runner so SyncManager delivers refreshAlert and onProgress to it during
        // both runs.
        manager.setListener(this);
        //run backup
        ContactBackup backup = manager.startBackup();
        // If the wait is interrupted, the trace is printed and the status is read anyway.
        try {
            // Blocks while the backup runs.
            manager.waitForEnd(backup);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }


        int backupStatus = backup.getStatus();
        // A status other than 127 marks the sync as failed, yet the restore below still runs.
        if (backupStatus == 127) {
            Logger.logMessage(" Headless backup succefully completed ");
            RestClient.saveLastBackupTime(System.currentTimeMillis());
        } else {
            Logger.logMessage(" Headless backup completed with error status="
                    + backupStatus);
            status = false;
        }
        //run update
        RestoreService restore = manager.startRestore();
        try {
            manager.waitForEnd(restore);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        int restoreStatus = restore.getStatus();
        if (restoreStatus == 127) {
            Logger.logMessage(" Headless update succefully completed ");
            RestClient.saveLastRestoreDate(System.currentTimeMillis());
        } else {
            Logger
                    .logMessage(" Headless update completed with error status="
                    + restoreStatus);
            status = false;
        }

        Logger.logMessage("Headless sync is complete");
        return status;
    }

    public final void refreshAlert(int value) {
        Logger.logMessage("hpl update count=" + value);
    }

    public final void onProgress(int state, int value, int total) {
        Logger.logMessage("hpl update value1=" + state + ",value2=" + value
                + ",value3=" + total);
    }

    /**
     * Static entry point that SyncThread uses to start the blocking sync.
     */
    static boolean runSync(HeadlessSyncRunner runner){
        return runner.runHeadlessSync();
    }
}
