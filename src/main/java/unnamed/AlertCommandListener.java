/*
 * Shows a prepared alert when its one command fires, then returns to the owning screen once the
 * alert is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AlertCommandListener implements CommandListener {
      
    private final Command command;
    private final Alert alert;
    private final AppScreen src;
    AlertCommandListener(AppScreen src, Command cmd, 
            Alert alert) {
        this.src = src;
        this.command = cmd;
        this.alert = alert;
    }

    
    public final void commandAction(final Command c, final Displayable d) {
        if (c == this.command) {
            // In MIDP, setCurrent(alert, next) shows the alert and switches to src after it
            // closes; the display comes from src's midlet.
            Display.getDisplay(this.src.midlet).setCurrent(this.alert, this.src);
        }
    }
}
