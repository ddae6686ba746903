package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Lets the controller show the signal screen when its back command is chosen.
 */
final class ScreenCommandListener implements CommandListener {
    private final MenuController controller;

    ScreenCommandListener(MenuController controller){
		this.controller=controller;
		
    }
   
    public void commandAction(Command c, Displayable d) {
    	
        // Matched by identity, so only the controller's own back command shows the signal screen;
        // every other command is ignored.
        if (c == controller.backCommand) {
					controller.showSignal();
				
		}
    }
}
