/*
 * Runs an alarm-triggered background sync when the account is registered and the stored next-sync
 * time has arrived; otherwise it shows a notice and hands back to the main UI. startApp shows a
 * progress form and starts a SyncThread around a HeadlessSyncRunner. In the other branch it shows
 * a notice, an ExitTask destroys this MIDlet after 10 seconds, and an alarm is registered to
 * launch AutosyncMIDlet at the same offset. The syncStarted flag makes any later startApp return
 * at once.
 */
package com.gartanix.applications.autosync;

import java.util.Date;
import java.util.Timer;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Spacer;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountStore;
import unnamed.Logger;
import unnamed.MessageService;
import unnamed.RestClient;

/**
 * Handles the MIDlet that gets launched in response to alarm. This will run
 * sync in background and display the sync progress on screen.
 * 
 */
public class BackgroundSyncMIDlet extends MIDlet {

	/**
	 * Set in both branches of startApp, so a resume after pauseApp neither rebuilds the screens
	 * nor starts a second sync thread; it stays false after an exception, so a later startApp
	 * tries again.
	 */
	private boolean syncStarted;
	/**
	 * SyncThread reads this through the runner's midlet field, so it must be loaded before the
	 * thread starts, which startApp does.
	 */
	MessageService localizer;

	public BackgroundSyncMIDlet() {
		syncStarted = false;
	}

	public void startApp() {
		Logger.logMessage("in Backgroundsync midlet");
		if (syncStarted) {
			// resume.
			return;
		}
		try {
			boolean shouldSync = false;
			AccountStore.init(this);
			localizer = MessageService.load("en-US");
			Form syncScreen = new Form(localizer.getString("BG_SYNC"));
			Gauge progress = new Gauge(localizer.getString("SYNC_IN_PROGRESS"),
					false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
			syncScreen.append(progress);
			Command exitCmd = new Command(localizer.getString("EXIT"),
					Command.EXIT, 0);
			syncScreen.addCommand(exitCmd);
			syncScreen.setCommandListener(new ExitCommandListener(this));

			// Only a status of 1 can lead to a sync; any other value leaves shouldSync false and
			// takes the notice branch.
			int regStatus = AccountStore.getRegStatus();
			if (regStatus == 1) {
				RestClient.loadLastSyncDate();
				long nextSyncTime = RestClient.loadNextSyncDate();
				// With a stored next time of 0 or less the sync is skipped; with next = 5000 and
				// now = 4000 it is skipped as early; with now = 5000 or later it runs.
				long now = System.currentTimeMillis();
				// if no sync date is stored, do not run the sync.
				if (nextSyncTime <= 0) {
					Logger
							.logMessage(" No sync date found .. so this might be maual launch.. Skip sync");
				} else if (now < nextSyncTime) {
					// launched before the scheduled sync time, skip the sync
					Logger
							.logMessage(" This is unscheduled launch . Might be maual.. so skip sync");
				} else
					shouldSync = true;
			}
			if (shouldSync) {
				Display.getDisplay(this).setCurrent(syncScreen);
				// The sync runs on its own thread so startApp returns while the gauge form stays
				// on screen.
				HeadlessSyncRunner runner = new HeadlessSyncRunner(this);
				Logger.logMessage("Starting sync now ");
				// Run the long running sync code in background
				SyncThread syncTask = new SyncThread(runner);
				syncTask.start();
				syncStarted = true;
			} else {
				// Show a notice, exit from the midlet and relaunch the main UI.
				Logger
						.logMessage("Exiting from the background sync midlet");
				// The same form is reused: deleteAll removes the gauge item, while the Exit
				// command and its listener stay attached.
				syncScreen.deleteAll();
				syncScreen.append(new Spacer(syncScreen.getWidth(), 10));
				syncScreen.append(localizer.getString("BG_SERVICE_MSG1"));
				syncScreen.append(new Spacer(syncScreen.getWidth(), 10));
				syncScreen.append(localizer.getString("BG_SERVICE_MSG2"));
				syncScreen.append(new Spacer(syncScreen.getWidth(), 10));
				// This is not localized.
				syncScreen.append("Autosync main UI will be launched in next 10 seconds");
				syncScreen.append(new Spacer(syncScreen.getWidth(), 10));
				Display.getDisplay(this).setCurrent(syncScreen);
				// The exit timer and the relaunch alarm both use 10000 ms, so this MIDlet ends
				// about when the main UI is due to start.
				Timer exitTimer = new Timer();
				exitTimer.schedule(new ExitTask(this), 10000L);
				scheduleRelaunch();
				syncStarted = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Alert errorAlert = new Alert("Critical Error", " "
					+ ex.getMessage(), null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(errorAlert);
		}

	}

	/**
	 * PushRegistry.registerAlarm returns the time of any alarm already set for that class, or 0 if
	 * none, and that value is only logged; any exception is printed and swallowed so the notice
	 * screen still appears.
	 */
	private static void scheduleRelaunch() {
		try {
			Logger
					.logMessage("Scheduled launch  at in next 10 seconds");
			String midletClass = "com.gartanix.applications.autosync.AutosyncMIDlet";
			long time = System.currentTimeMillis() + 10000L;
			long prevTime = PushRegistry.registerAlarm(midletClass, time);
			Date date = new Date(prevTime);
			Logger
					.logMessage("Previous scheduled launch " + prevTime
					+ "\nDate=" + date.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

}
