/*
 * Drives the backup progress alert and reports the backup's end result. The service calls
 * onProgress with a state code, which picks a localized status text and shows it on the alert;
 * refreshAlert re-shows that same text. The alert is only touched once progressGauge is set, and
 * statusText is shared between both calls. The cancel command puts up a waiting alert and then
 * stops the sync service. accept maps the final status code to one screen of the MenuController.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/********************************************************************************

class  BackupController
-----------------------

  details:
  shows the backup progress text in an alert, handles the cancel command
  and passes the final service status on to the menu controller
  output: screen to the user

*********************************************************************************/

public final class BackupController implements ProgressListener, CompletionListener, CommandListener
{
	MIDlet midlet;
	Displayable previousScreen;
	Alert alert;
	Gauge progressGauge;
	Command cancelCommand;
	/**
	 * Last status text picked by onProgress; refreshAlert shows it again unchanged.
	 */
	String statusText;
	ResourceManager resources;
	/**
	 * Incremented on every onProgress and refreshAlert call, whether or not the alert is updated.
	 */
	private int updates = 0;

	private MenuController callbacks;

	public BackupController(MenuController parent)
	{
		callbacks = parent;
		resources = ResourceManager.getInstance();
	}

	/**
	 * Each listed state picks one string key; any other state keeps the previous statusText and
	 * only re-applies it. For example, state 1 with entry 3 and total 10 passes {"3", "10"} as the
	 * arguments of BACKUP_PROGRESS.
	 */
	public final void onProgress(int state, int entry, int total)
	{
		updates++;

		try
		{
			// Until progressGauge is set, progress calls change nothing on screen; only the
			// counter moves.
			if (progressGauge != null)
			{
				if (state == 1)
				{
					final String msg[] = new String[]{"" + entry, "" + total};
					statusText = resources.strings.getString("BACKUP_PROGRESS", msg);
				}
				else if (state == 3)
				{
					statusText = resources.strings.getString("CONNECTING");
				}
				else if (state == 4)
				{
					statusText = resources.strings.getString("CONNECTED");
				}
				else if (state == 5)
				{
					String msg[] = new String[]{"" + entry};
					statusText = resources.strings.getString("CONTACT_DELETED_ON_SERVER", msg);
				}
				else if (state == 6)
				{
					statusText = resources.strings.getString("DELETE_FAILED_ON_SERVER");
				}
				else if (state == 8)
				{
					statusText = resources.strings.getString("BACKUP_END_SIGNAL");
				}
				else if (state == 12)
				{
					statusText = resources.strings.getString("SCHEDULING_NEXT_SYNC");
				}
				alert.setString(statusText);
				progressGauge.setValue(3);
			}
		}
		catch (IllegalArgumentException ex)
		{
			// An IllegalArgumentException from the alert or gauge is printed and not passed back
			// to the caller.
			ex.printStackTrace();
		}
	}

	/**
	 * Shows statusText again and resets the gauge value; the text is not recomputed.
	 */
	public final void refreshAlert(int attempt)
	{
		updates++;

		try
		{
			if (progressGauge != null)
			{
				progressGauge.setValue(3);
				alert.setString(statusText);
			}
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
	}

	public final void commandAction(Command cmd, Displayable displayable)
	{
		if (cmd == cancelCommand)
		{
			String title = resources.strings.getString("BACKUP");
			String txt = resources.strings.getString("BACKUP_CACELING");
			// Warning alert with no image.
			Alert cancelAlert = new Alert(title, txt, null, AlertType.WARNING);
			cancelAlert.addCommand(new Command("", Command.OK, 0));

			// Non-interactive gauge of indefinite range, used as a busy indicator on the cancel
			// alert.
			Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
			gauge.setLayout(Gauge.LAYOUT_DEFAULT);
			try
			{
				cancelAlert.setIndicator(gauge);
			}
			catch (Exception ex)
			{
				// in case the gauge cannot be used as indicator
				Logger.logMessage("Exception while setting gauge indicator ");
			}

			// With no timeout and the default dismiss command removed, the alert stays until the
			// user picks the added OK command or another screen replaces it.
			cancelAlert.setTimeout(Alert.FOREVER);
			cancelAlert.removeCommand(Alert.DISMISS_COMMAND);

			// set the alert to display
			Display.getDisplay(midlet).setCurrent(cancelAlert, previousScreen);

			// The service is stopped only after the cancel alert is on screen; previousScreen
			// follows when that alert is dismissed.
			SyncManager syncMgr = SyncManager.getInstance();
			syncMgr.stopService();
		}
	}

	/**
	 * Status codes from the service: 7 cancelled, -2 network, -3 permission, -4 unauthorized, 127
	 * success; any other value falls to the generic error screen.
	 */
	public final void accept(int status)
	{
		Logger.logMessage("Service status=" + status);
		switch (status)
		{
			case 7:
				callbacks.showBackupCanceled();
				break;

			case -2:
				callbacks.showNetworkError();
				break;

			case -3:
				callbacks.showPermissionDenied();
				break;

			case -4:
				callbacks.showUnauthorized();
				break;

			case 127:
				// The last backup time is saved only for a successful run, before the completion
				// screen is shown.
				RestClient.saveLastBackupTime(System.currentTimeMillis());
				callbacks.showBackupComplete();
				break;

			default:
				Logger.logMessage("Show error screen status=" + status);
				callbacks.showBackupError();
				break;
		}
		// Logged for every status, including the error cases.
		Logger.logMessage("-----------------------------Backup service completed !!!!!-------------");
	}
}
