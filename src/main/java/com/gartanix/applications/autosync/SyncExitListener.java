/*
 * Ends the background sync MIDlet, reaching it through the sync thread's runner.
 */
package com.gartanix.applications.autosync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listener to exit
 */
final class SyncExitListener implements CommandListener {
    private final SyncThread syncThread;

    SyncExitListener(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    /**
     * Any command ends the MIDlet; the command itself is not checked.
     */
    public final void commandAction(Command arg0, Displayable arg1) {
        SyncThread.getTask(syncThread).midlet.notifyDestroyed();

    }


}
