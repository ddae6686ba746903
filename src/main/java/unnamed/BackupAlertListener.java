/*
 * Answers the yes and no commands of the backup prompt. No shows a backup tip alert, and yes hands
 * off to the controller's startBackup.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class BackupAlertListener implements CommandListener {
	private final Command noCommand, yesCommand;
	private final MenuController controller;
	
	BackupAlertListener(MenuController controller,Command no,Command yes){
		this.controller = controller;
		this.noCommand=no;
		this.yesCommand=yes;
		
	}
	public void commandAction(Command command, Displayable disp) {
		// Commands are matched by identity, so only the instances given to the constructor act;
		// any other command is ignored.
		if (command == noCommand) {
			// show backup tips screen

			final Alert alert = new Alert(MenuController.getModel(controller).strings.getString("BACKUP"), MenuController.getModel(controller).strings.getString("NO_BACKUP_TIP"),
					null, AlertType.INFO);
			alert.addCommand(controller.closeCommand);
			alert.setCommandListener(controller);
			alert.setTimeout(Alert.FOREVER);
			// The two-argument setCurrent shows the alert first and the navigator's screen once
			// the alert is dismissed. The close command goes to the controller, which is set as
			// listener.
			Display.getDisplay(controller.midlet).setCurrent(alert, controller.navigator.getScreen());
		} else if (command == yesCommand) {
			// start backup here
			controller.startBackup();
			
		} 

	}

}
