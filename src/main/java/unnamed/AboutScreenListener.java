/*
 * Handles the about screen's commands for a MenuController. The close command hides the owner's
 * navigator. The browser command passes the ABOUT_DETAILS2 string from the owner's strings to
 * platformRequest as the URL.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AboutScreenListener implements CommandListener {
    private final MenuController owner;
    private final Command browserCommand;
    private final Command closeCommand;

    AboutScreenListener(MenuController parent, Command close, Command browser) {
        owner = parent;
        closeCommand = close;
        browserCommand = browser;
    }

    public final void commandAction(Command c, Displayable d) {

        if (c == closeCommand) {
            owner.navigator.hide();
        }
        if (c == browserCommand) {
            try {
                Logger.logMessage("Launch browser ");
                // platformRequest returns true when the MIDlet must exit before the request can be
                // served, so the app exits only then; a ConnectionNotFoundException is just
                // printed.
                boolean status = owner.midlet.platformRequest(MenuController.getStrings(owner)
                        .getString("ABOUT_DETAILS2"));
                if (status == true) {
                    owner.midlet.exitApp();
                } else {
                    Logger.logMessage(" No need to exit from app ");
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
