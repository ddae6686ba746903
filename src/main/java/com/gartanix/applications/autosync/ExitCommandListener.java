/*
 * Ends the background sync MIDlet when a command on its progress or notice form is chosen.
 */
package com.gartanix.applications.autosync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Command Listener class for Exit action
 * 
 */
final class ExitCommandListener implements CommandListener {
    private final BackgroundSyncMIDlet midlet;

    ExitCommandListener(BackgroundSyncMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * The command is not checked, so any command on the form ends the MIDlet.
     */
    public final void commandAction(Command arg0, Displayable arg1) {
        midlet.notifyDestroyed();
    }
}
