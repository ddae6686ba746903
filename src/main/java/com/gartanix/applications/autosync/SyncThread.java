/*
 * Runs the headless backup and restore on a separate thread, then schedules either the next sync
 * or a retry, and finally ends the MIDlet.
 */
package com.gartanix.applications.autosync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import unnamed.Logger;
import unnamed.RestClient;

/**
 * Sync thread that runs in background
 */
final class SyncThread extends Thread {
    private final HeadlessSyncRunner task;

    SyncThread(HeadlessSyncRunner task) {
        this.task = task;
    }

    public final void run() {
        // Blocks until both backup and restore finish; true only if both succeeded.
        boolean noErrors = HeadlessSyncRunner.runSync(this.task);
        Form syncScreen = new Form(task.midlet.localizer.getString("BG_SYNC"));
        syncScreen.append("Background sync complete");
        Command exitCmd = new Command("Exit", Command.EXIT, 0);
        syncScreen.addCommand(exitCmd);
        syncScreen.setCommandListener(new SyncExitListener(this));
        // Success schedules the next regular sync; any failure schedules a retry instead.
        if (noErrors) {
            RestClient.scheduleNextSync();
        } else {
            RestClient.scheduleRetry();
        }
        Logger.logMessage(" Exiting out from midlet now ");
        // Runs after the scheduling call, so the next launch is set before the MIDlet ends.
        this.task.midlet.notifyDestroyed();
    }
    
    static HeadlessSyncRunner getTask(SyncThread syncThread) {
        return syncThread.task;
    }
}
