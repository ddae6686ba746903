package unnamed;

import com.gartanix.applications.autosync.AutosyncMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main list to show various options
 */
public final class AppScreen extends List implements CommandListener,
		ScreenHolder {

	private MessageService strings;
	private Command exitCommand;
	private Command selectCommand;
	AutosyncMIDlet midlet;

	// indexes for items to list items to take actions according to selction
	private static int backupIndex = 0;
	private static int updateIndex = 1;
	private static int aboutIndex = 2;
	private static int tellFriendIndex = 3;
	private static int settingsIndex = 4;

	private MenuController menuActions;
	private ResourceManager appContext;

	/**
	 * Construct screen as list
	 * 
	 * @param title
	 *            application name as title
	 * @param midlet
	 *            midlet reference
	 */
	public AppScreen(String title, AutosyncMIDlet midlet) {
		// IMPLICIT makes a selection fire the select command set below.
		super(title, List.IMPLICIT);

		try {
			this.midlet = midlet;
			//initialize static app account information
			AccountStore.init(midlet);
			appContext = ResourceManager.getInstance();
			strings = appContext.strings;

			menuActions = new MenuController(this, midlet);
			setFitPolicy(List.TEXT_WRAP_ON);

			// add menu items as per the status of top items
			addBackupItem();

			addUpdateItem();

			// add fixed menu items
			aboutIndex = append(strings.getString("ABOUT"),
					appContext.images[2]);

			setFont(aboutIndex, appContext.font);

			tellFriendIndex = append(strings
					.getString("TELL_A_FRIEND"),
					appContext.images[3]);

			setFont(tellFriendIndex, appContext.font);

			settingsIndex = append(strings.getString("SETTINGS"),
					appContext.images[4]);

			setFont(settingsIndex, appContext.font);

			// application status on menu items is not updated here
			Logger.logMessage("skiiping updateProcessStatus ");

			// configure actions on this list
			exitCommand = new Command(strings.getString("EXIT"),
					Command.EXIT, 0);
			selectCommand = new Command(
					strings.getString("SELECT"), Command.ITEM, 0);

			addCommand(exitCommand);
			setSelectCommand(selectCommand);

			setCommandListener(this);

		} catch (Exception e) {
			// Any failure while building the menu hands the listener role to AlertCommandListener,
			// so commands added before the failure no longer reach commandAction.
			e.printStackTrace();
			// read error info on the device
			String detMsg = e.getMessage();
			StringBuffer sb = new StringBuffer();
			sb.append("");
			sb.append('\n');
			sb.append(detMsg);
			Alert alert = new Alert("Debug", sb.toString(), null, AlertType.INFO);

			// FOREVER makes the alert modal once it is shown.
			alert.setTimeout(Alert.FOREVER);
			Command cmd = new Command("Debug", Command.OK, 1);
			addCommand(cmd);

			setCommandListener(new AlertCommandListener(this, cmd, alert));
		}

	}

	/**
	 * Add 'Back up' menu item
	 */
	private void addBackupItem() {
		// A failure here is only printed; the later items are still appended, each one position
		// lower.
		try {
			backupIndex = append

			(strings.getString("BACKUP"),
					appContext.images[0]);
			setFont(backupIndex, appContext.font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add 'Update' menu item
	 */
	private void addUpdateItem() {
		try {
			updateIndex = append(strings.getString("UPDATE"),
					appContext.images[1]);

			setFont(updateIndex, appContext.font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegate actions to application menu handling class @see
	 * MenuController
	 */
	public final void commandAction(Command c, Displayable d) {

		if (c == exitCommand) {
			try {
				// With true the MIDlet may not refuse to be destroyed; the catch only meets the
				// checked exception.
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			midlet.notifyDestroyed();
		} else if (c == selectCommand) {
			int selected = this.getSelectedIndex();
			switch (selected) {

			case 0:
				menuActions.startBackup();
				break;
			case 1:
				menuActions.startUpdate();
				break;
			case 2:
				menuActions.showAbout();
				break;
			case 3:
				menuActions.showTellAFriend();
				break;
			case 4:
				menuActions.showSettings();
				break;
			case 5:
				menuActions.showHistory();
				break;
			case 55:
		
				String url = "socket://java.vendor.example:80";  

				
				RestClient client = new RestClient(url);
				client.setSocketUrl(url);
				Logger.logMessage("Posting socket request 1");
				try {
					
				
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			
					try {
						PrintStream sockOutput = new PrintStream(outputStream);

						sockOutput.println("GET /index.html HTTP/1.0\n\n");
						sockOutput.flush();
						client.openSocket();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception e)
				{
					Logger.logMessage("Some exception occured while posting using socket ");
					e.printStackTrace();
				}

				break;
			
			}

		} else if (c == null) {

			Logger.logMessage(" Clearing all pervious logs");

		}

	}

	/**
	 * Shows this list, or the backup tip when no backup was made yet and the
	 * tip has not been shown
	 */
	public final void hide() {

		boolean configured = true;
		// -1 means no backup time has been stored yet.
		if (RestClient.loadLastBackupTime() == -1) {
			configured = false;
		}

		// The backup tip replaces this list until a backup exists or MenuController reports the
		// tip as shown.
		if (configured || MenuController.isTipShown()) {
			Display.getDisplay(midlet).setCurrent(this);
		} else
			menuActions.showBackupTip();

	}

	public final Displayable getScreen() {

		return this;
	}

}
