/*
 * Handles the back and launch commands of a link screen. Launch reads the URI from the SyncRecord
 * and passes it to the platform. The app then exits or returns to the main screen, depending on
 * the result of that request.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BrowserLinkListener implements CommandListener {
	
	private final Command backCommand,launchCommand;
	private final SyncRecord urlSource;
	 private final MenuController controller;
	
	BrowserLinkListener(MenuController controller,Command back,Command launch,SyncRecord urlSource){
		this.controller = controller;
		this.backCommand=back;
		this.launchCommand=launch;
		this.urlSource=urlSource;
	}
	
	public void commandAction(Command command, Displayable screen) {
		// The two checks are separate ifs, but a command can match at most one of them because
		// both compare by identity.
		if (command == this.backCommand) {
			this.controller.navigator.hide();
		}
		if (command == this.launchCommand) {
			// open the url in the browser
			try {
				String url = urlSource.getUri();
				Logger.logMessage("Launch browser url=" +url);
				// In MIDP, platformRequest returns true when the MIDlet must exit before the
				// platform can serve the request, so true leads to exitApp. False lets the app
				// stay open, and the navigator is hidden instead.
				boolean isSuccess = this.controller.midlet.platformRequest(url);
				
				if (isSuccess ){
					controller.midlet.exitApp();
			   }else {
			       Logger.logMessage(" No need to exit from app. Returning to main screen ");
			       this.controller.navigator.hide();
			  }
          
				
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
		

	}

}
