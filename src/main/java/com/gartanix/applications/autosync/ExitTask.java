/*
 * Timer task that ends the background sync MIDlet once its scheduled delay passes.
 */
package com.gartanix.applications.autosync;

import java.util.TimerTask;

import unnamed.Logger;

/**
 * Timer task to exit out of the midlet
 *
 */
final class ExitTask extends TimerTask {
    private final BackgroundSyncMIDlet midlet;

    ExitTask(BackgroundSyncMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        this.midlet.notifyDestroyed();
        Logger.logMessage("Exit from this midlet");
    }
}
