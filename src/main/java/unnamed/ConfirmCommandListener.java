/*
 * Handles a confirmation screen's commands. The primary command calls
 * MenuController.deactivateAndExit on the owner. The secondary command hides the owner's
 * navigator, and any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmCommandListener implements CommandListener {

    private final Command primaryCommand;
    private final Command secondaryCommand;
    private final MenuController owner;

    ConfirmCommandListener(MenuController parent, Command primary, Command second) {
        owner = parent;
        primaryCommand = primary;
        secondaryCommand = second;
    }

    public final void commandAction(Command c, Displayable d) {

        if (c == primaryCommand) {
            MenuController.deactivateAndExit(owner);
            // The return keeps a command that matches both fields from also hiding the navigator.
            return;
        }
        if (c == secondaryCommand) {
            owner.navigator.hide();
        }
    }
}
