package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * This is a Alert screen which displays the progress of update operation during
 * restore. It also displays status of update at the end of restore
 * 
 * 
 */

public final class UpdateProgressScreen implements ProgressListener,
		CompletionListener, CommandListener {

	Displayable previousScreen;
	MIDlet midlet;
	Alert alert;
	Gauge gauge;
	Command cancelCommand;
	String statusText;
	ResourceManager resources;
	private int eventCount = 0;

	/*
	 * Provides reference to MenuController
	 */
	private MenuController controller;

	/**
	 * Constructor to instantiate references.
	 * 
	 * @param controller
	 */
	public UpdateProgressScreen(MenuController controller) {
		this.controller = controller;
		resources = ResourceManager.getInstance();
	}

	/**
	 * Method that responds to completion of long running update operation.It
	 * displays a screen informing the user about completion based on the termination status
	 * 
	 * 
	 * @param status
	 *            Indicates termination status of long running operation (either successful or failure).
	 */
	public final void accept(int status) {

		// Based on the status received, show the matching result screen.
		Logger.logMessage("Service status=" + status);
		switch (status) {

			// Only status 127 records a restore date. Every unlisted status shows the generic
			// error screen.
			case 127:
				// if update is successful, save time the
				// operation completed.

				RestClient.saveLastRestoreDate(System.currentTimeMillis());

				// display screen informing user about successful completion
				// of operation.
				controller.showUpdateComplete();

				break;
			case 7:
				controller.showUpdateCanceled();
				break;
			case -2:
				controller.showNetworkError();
				break;
			case -3:
				controller.showPermissionDenied();
				break;
			case -4:
				controller.showUnauthorized();
				break;
			default:
				Logger.logMessage("Show error screen status=" + status);
				controller.showUpdateError();
				break;
		}

		Logger.logMessage(
				"-----------------------------Update service completed !!!!!-------------");

	}

	/**
	 * Handles the cancel command: shows a cancelling alert and stops the
	 * ongoing operation.
	 * 
	 * 
	 */
	public final void commandAction(Command c, Displayable d) {

		if (c == cancelCommand) {
			// display a alert saying UPDATE_CANCELLING
			String label = resources.strings.getString("UPDATE");
			String text = resources.strings.getString("UPDATE_CANCLING");
			Alert cancelAlert = new Alert(label, text, null, AlertType.WARNING);

			// Add an empty command so the alert offers no dismiss action
			cancelAlert.addCommand(new Command("", Command.OK, 0));
			// Add busy indicator
			// Cheat a little by creating an indeterminate progress gauge
			// as an indicator.
			Gauge g = new Gauge(null, false, Gauge.INDEFINITE,
					Gauge.INCREMENTAL_UPDATING);
			g.setLayout(Item.LAYOUT_DEFAULT);
			/*
			 * Setting the indicator may fail; the flow continues if it does.
			 */
			try {
				cancelAlert.setIndicator(g);
			} catch (Exception e) {
				Logger.logMessage("Exception while setting gauge indicator ");
			}

			// With FOREVER, the alert stays on screen until the completion callback shows another
			// screen.
			cancelAlert.setTimeout(Alert.FOREVER);
			cancelAlert.removeCommand(Alert.DISMISS_COMMAND);

			// display the new alert.
			Display.getDisplay(midlet).setCurrent(cancelAlert, previousScreen);

			// cancel the ongoing operation
			SyncManager syncManager = SyncManager.getInstance();
			// The service is stopped only after the alert is shown. A completion status of 7 then
			// leads to showUpdateCanceled.
			syncManager.stopService();
		}

	}
	/**
	 * Method used to display status text on the alert screen.
	 * 
	 * @param status
	 * 				Indicates state of restore operation
	 */
	public final void refreshAlert(int status) {
		eventCount++;
		try {
			// Progress is shown only once gauge and alert are set. Until then, events are just
			// counted.
			if (gauge != null) {
				gauge.setValue(3);
				alert.setString(statusText);
			} 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Method used to display Progress of ongoing operation. Both the progress
	 * indicator gauge and corresponding text indicating the state of operation are displayed.
	 * 
	 * @param status
	 *            Indicates state of update (at different stages)
	 * @param progress
	 *            Indicates the number of entries processed so far.
	 * @param totalcount
	 *            Indicates the total entries for which backup/restore is
	 *            attempted.
	 */
	public final void onProgress(int status, int progress, int totalcount) {
		eventCount++;
		try {
			if (gauge != null) {
				// A status code not listed here leaves the previous statusText on screen.
				if (status == 2) {
					String[] args = new String[] { "" + progress,
							"" + totalcount };
					statusText = resources.strings.getString(
							"UPDATE_PROGRESS", args);
				} else if (status == 3) {
					statusText = resources.strings.getString("CONNECTING");
				} else if (status == 4) {
					statusText = resources.strings.getString("CONNECTED");
				} else if (status == 7) {
					statusText = resources.strings
							.getString("PERFORMING_MAPPING");
				} else if (status == 8) {
					statusText = resources.strings
							.getString("RESTORE_END_SIGNAL");
				} else if (status == 9) {
					statusText = resources.strings.getString("DELETING_CONTACTS");
				} else if (status == 10) {
					String[] args = new String[] { "" + progress };
					statusText = resources.strings
							.getString("DELETED_CONTACT_FROM_DEVICE", args);
				} else if (status == 12) {
					statusText = resources.strings.getString("SCHEDULING_NEXT_SYNC");
				}
				alert.setString(statusText);
				// The gauge is always set to 3 and never reflects progress or totalcount.
				gauge.setValue(3);
			} 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}
}
