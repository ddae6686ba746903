package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Handles commands on the sync schedule list: back returns to the parent menu, and OK saves the
 * selected schedule, schedules the next sync and shows the chosen schedule.
 */
final class OptionListListener implements CommandListener {
	private final MenuScreen parent;
	private final List list;
	private final Command backCommand;
	private final Command okCommand;

	OptionListListener(MenuScreen parent, Command backCommand, Command okCommand, List list) {
		this.parent = parent;
		this.backCommand = backCommand;
		this.okCommand = okCommand;
		this.list = list;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			Display.getDisplay(parent.midlet).setCurrent(this.parent);
		} else if (c == okCommand) {
			// ok option was pressed
			int result = list.getSelectedIndex();
			// Default shown when the index is outside 0 to 4, for example -1 with nothing
			// selected; then no schedule is saved.
			int schedule = 1;
			switch (result) {
				case 0:
					RestClient.saveSyncSchedule(0);
					schedule = 0;
					break;
				case 1:
					RestClient.saveSyncSchedule(1);
					schedule = 1;
					break;
				case 2:
					RestClient.saveSyncSchedule(2);
					schedule = 2;
					break;
				case 3:
					RestClient.saveSyncSchedule(3);
					schedule = 3;
					break;
				case 4:
					RestClient.saveSyncSchedule(4);
					schedule = 4;
					break;
			}
			// Runs for every OK press, including when nothing was saved.
			RestClient.scheduleNextSync();
			MenuScreen.showSyncSchedule(parent, schedule);
		}
	}
}
