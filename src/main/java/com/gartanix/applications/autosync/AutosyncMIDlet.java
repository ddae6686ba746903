package com.gartanix.applications.autosync;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LogManager;
import unnamed.ScreenHolder;
import unnamed.SplashCanvas;

/**
 * The AutosyncMIDlet is main entry point for the Auto sync application
 * 
 */
public class AutosyncMIDlet extends MIDlet implements CommandListener {

	/**
	 * Holds the display obtained once in the constructor, so startApp and the error alert draw on
	 * the same display.
	 */
	private Display display;
	private SplashCanvas splash;
	ScreenHolder mainScreen;
	private Command exitCommand;

	public AutosyncMIDlet() {
		display = Display.getDisplay(this);
		splash = new SplashCanvas("/numo_logo.png", 0xffffff, 0);
	}

	/**
	 * Shows the splash screen and hands over to the startup controller
	 * once it is done.
	 * 
	 */
	protected void startApp() {
		// Never appended to, so the error alert's "MIDlet :" text is always followed by an empty
		// string.
		StringBuffer content = new StringBuffer();
		try {
			// build exit command
			exitCommand = new Command("Exit", Command.EXIT, 1);
			// start the init thread and show the main page after loading
			// splash
			StartupController starter = new StartupController(this);
			// The splash is shown for 1000 ms before control passes to the starter; startApp
			// returns without waiting for loading.
			splash.showSplash(display, 1000L, starter);
		} catch (Exception ex) {
			ex.printStackTrace();

			// Any exception while building the splash leaves the user on a modal alert whose only
			// way out is the exit command.
			Alert errorAlert = new Alert("Critical Error", "MIDlet : "
					+ content.toString() + "\n Exception=" + ex.toString()
					+ "\nClass= " + ex.getClass(), null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			// exitCommand is assigned first in the try block, so it is still null here if the
			// Command constructor threw.
			errorAlert.addCommand(exitCommand);
			errorAlert.setCommandListener(this);
			display.setCurrent(errorAlert);
		}

	}

	public void commandAction(Command cmd, Displayable arg1) {
		if (cmd == exitCommand) {
			exitApp();
		}

	}

	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	/**
	 * Shuts the logger down first, so nothing logged after this point can be relied on.
	 */
	public void exitApp() {
		LogManager.shutdown();
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		} finally {

			// Runs in finally so the MIDlet is destroyed even when destroyApp throws.
			notifyDestroyed();
		}
	}

	public ScreenHolder getMainScreen() {
		return mainScreen;
	}

}
