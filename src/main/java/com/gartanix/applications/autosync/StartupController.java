package com.gartanix.applications.autosync;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import unnamed.AccountStore;
import unnamed.AppScreen;
import unnamed.ContactVCard;
import unnamed.Logger;
import unnamed.RegistrationScreen;
import unnamed.ResourceManager;
import unnamed.ScreenHolder;

/**
 * Controller class used for loading the application resources.
 * 
 */
public class StartupController {
	/**
	 * Set true only after resources load and the main screen exists; notifyAll then wakes anyone
	 * waiting on this controller.
	 */
	private transient boolean ready= false;
    private ScreenHolder mainScreen;
    AutosyncMIDlet midlet;


    public void init(){
    	ready= false;
		// Must precede loadResources and AppScreen creation, which may need the MIDlet from
		// AccountStore.
		AccountStore.init(midlet);
        ResourceManager resMgr= ResourceManager.getInstance();
        resMgr.loadResources();
		mainScreen= new AppScreen("Autosync",midlet);
        // Shares the screen with the MIDlet so getMainScreen returns it after init.
        midlet.mainScreen= mainScreen;
		ready= true;
		Logger.logMessage(" App init done now invoking notifyall isDone="+ready);
	    // notifyAll needs the monitor; callers waiting on this object should check isReady to
	    // avoid missing a notify sent before they waited.
	    synchronized (this) {
	    	notifyAll();
		}
    }

	public boolean isReady(){
		return ready;
	}

	public void checkRegistration(){
		//Load the config first
		AccountStore.getInstance();
		int regStatus = AccountStore.getRegStatus();
		Logger.logMessage("Application registration status="+regStatus);
		//If the registration complete, then resume the subscription.
		if (regStatus == 1) {
			// Uses mainScreen from init, so init must run first or null is passed.
			ContactVCard.renewSubscription(mainScreen);
		} else {
			// Get started by using the registration screen.
			try {
				RegistrationScreen rg = new RegistrationScreen(midlet);
				rg.showCurrentScreen();
			} catch (Exception ex) {
				// Shows the exception text as a bare form with no commands, so the user cannot
				// leave it from here.
				Form f = new Form("Exception ");
				f.append(ex.toString());
				Display.getDisplay(midlet).setCurrent(f);
			}
		}
	}

    public StartupController(AutosyncMIDlet midlet){
		this.midlet= midlet;
		ready= false;
	}

    /**
	 * Closes the Stream if open.
	 * 
	 * @param stream
	 */
	public static void closeStream(OutputStream stream) {
		// A null stream is ignored; close failures are printed, not rethrown.
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

    /**
	 * Closes the Connection if open.
	 * 
	 * @param connection
	 */
	public static void closeConnection(Connection connection) {
		// A null connection is ignored; close failures are printed, not rethrown.
		if (null != connection) {
			try {
				connection.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	public StartupController(){

	}
}
