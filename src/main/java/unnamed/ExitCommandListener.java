/*
 * Reacts only to the owner's backCommand, calling the owner's showSignal; every other command, on
 * any screen, is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {
    private final MenuController owner;

    ExitCommandListener(MenuController parent) {
        owner = parent;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == owner.backCommand) {
            owner.showSignal();
        }
    }
}
