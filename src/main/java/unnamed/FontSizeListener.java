package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Handles commands on the font size list: back returns to the parent menu, and any other command
 * saves the selected size and then returns too.
 */
final class FontSizeListener implements CommandListener {
	private final MenuScreen parent;
	private final List sizeList;
	private final Command backCommand;

	FontSizeListener(MenuScreen parent, Command backCommand, List sizeList) {
		this.parent = parent;
		this.backCommand = backCommand;
		this.sizeList = sizeList;
	}


	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			Display.getDisplay(parent.midlet).setCurrent(parent);
		} else {
			int result = this.sizeList.getSelectedIndex();
			// Index 0 saves 0 and any other index, including -1, saves 1, through
			// RestClient.saveFontSize.
			if (result == 0) {
				RestClient.saveFontSize(0);
			} else {
				RestClient.saveFontSize(1);
			}

			// Logs the raw list index, not the saved value.
			Logger.logMessage("Font size set to " + result + ", ");

			Display.getDisplay(parent.midlet).setCurrent(parent);
		}
	}
}
