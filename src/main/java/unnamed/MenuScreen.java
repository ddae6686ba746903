/*
 * Builds a six-entry implicit list. The select command dispatches on the chosen index to a
 * sub-screen: an exclusive schedule list, an account form, help or history through MenuController,
 * an exclusive font list, or a version alert. The schedule and font lists are handed to
 * OptionListListener and FontSizeListener. The account form's close and deactivate commands come
 * back to this class's commandAction. The controller is created once in the constructor and
 * receives this screen.
 */
package unnamed;

import com.gartanix.applications.autosync.AutosyncMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The settings menu: launch schedule, account details, help, history,
 * font size and version.
 */
public final class MenuScreen extends List implements CommandListener, ScreenHolder {

    /**
     * Restored by the back command; it is the screen passed in at construction.
     */
    private Displayable previousScreen;
    private MessageService messages;
    AutosyncMIDlet midlet;
    private Font font;
    /**
     * closeCommand and deactivateCommand are attached to screens built here with this class as
     * listener, so commandAction must compare against these exact instances.
     */
    private Command backCommand, selectCommand,closeCommand,deactivateCommand;
    private MenuController controller;

    public MenuScreen(String title, Displayable previousDisplayable, MessageService messages,
            Font font, AutosyncMIDlet midlet) {
        super(title, List.IMPLICIT);
        this.previousScreen = previousDisplayable;
        this.messages = messages;
        this.font = font;
        this.midlet = midlet;
        controller = new MenuController (this, midlet);
        backCommand = new Command(messages.getString("BACK"), Command.BACK, 0);
        selectCommand = new Command(messages.getString("SELECT"), Command.OK, 1);
        closeCommand = new Command(messages.getString("CLOSE"), Command.OK, 0);
        deactivateCommand=new Command(messages.getString("DEACTIVATE"),Command.OK,0);
        // Replaces the implicit list's default select command, so a selection arrives here as
        // selectCommand instead of List.SELECT_COMMAND.
        setSelectCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
        // Positions 0 to 5 are the indices switched on in commandAction. Adding or reordering
        // entries means changing both places.
        insert(0, messages.getString("LAUNCH_SCHEDULE"), null);
        setFont(0, font);
        insert(1, messages.getString("ACCOUNT_DETAILS"), null);
        setFont(1, font);
         insert(2, messages.getString("HELP"),null);
         setFont(2, font);
         insert(3,messages.getString("HISTORY"),null);
         setFont(3,font);
         insert(4,messages.getString("FONT_SIZE"),null);
         setFont(4,font);
         insert(5,messages.getString("VERSION"),null);
         setFont(5,font);
    }
    

    public void commandAction(Command command, Displayable screen) {
        if (command == selectCommand) {
            switch (getSelectedIndex()) {
                case 0:
                    Logger.logMessage("Handle Scheduleing of future launch");
              // The option order follows the stored schedule numbers 0 to 4 used by the
              // preselection below and by showSyncSchedule. The last entry is a literal, not a
              // localized string.
              String[] scheduleOptions = new String[] {
        		messages.getString("PER_DAY"),
        		messages.getString("WEEKLY"),
        		messages.getString("MONTHLY"),
        		messages.getString("SIX_MONTHLY"),
                "Every Five Minutes"
              };

        final List scheduleList = new List(messages.getString("SYNC_SCHEDULE"), List.EXCLUSIVE, scheduleOptions, null);

		// preselect the stored schedule
		switch (RestClient.loadSyncSchedule()) {
			case 0:
				scheduleList.setSelectedIndex(0, true);
				break;
			case 1:
				scheduleList.setSelectedIndex(1, true);
				break;
			case 2:
				scheduleList.setSelectedIndex(2, true);
				break;
			case 3:
				scheduleList.setSelectedIndex(3, true);
				break;
            case 4:
				scheduleList.setSelectedIndex(4, true);
				break;
            default:
				break;
		}
		
		// This local shadows the backCommand field. These instances go only to OptionListListener,
		// so this class's commandAction never receives them.
		final Command backCommand = new Command(messages.getString("BACK"), Command.BACK, 0);
		final Command saveCommand = new Command(messages.getString("SAVE"), Command.OK, 0);
		scheduleList.addCommand(backCommand);
		scheduleList.addCommand(saveCommand);
		scheduleList.setCommandListener(new OptionListListener(this, backCommand, saveCommand, scheduleList));
        Display.getDisplay(midlet).setCurrent(scheduleList);
          
         break; 
                case 1:
                    // Called for its initialization before the static getter; the returned
                    // instance is discarded.
                    AccountStore.getInstance();
                    String accountId = AccountStore.getAcid();
                    String message1 = messages.getString("ACCOUNT_ID") + ": " + accountId + " \n";
                    // The status line always shows the ACTIVE string; no account state is
                    // consulted here.
                    String message2 = messages.getString("ACCOUNT_STATUS") + " " + messages.getString("ACTIVE") + "\n";
                   
                    Logger.logMessage("Showing accoundid/pin details ");
                    Form form = new Form(messages.getString("ACCOUNT_DETAILS"));
                    form.append(message1);
                    form.append("\n\n");
                    form.append(message2);
                    // Both commands return to this commandAction and are handled by the close and
                    // deactivate branches at the end.
                    form.addCommand(closeCommand);
                    form.addCommand(deactivateCommand);
                    form.setCommandListener(this);
                    Display.getDisplay(midlet).setCurrent(form);
                    break;

                case 2:
                    controller.openHelpUrl();
                    break;
                case 3:
                    controller.showHistory();
                    break;
                case 4:

         String[] optionStrings = new String[] {
        		messages.getString("NORMAL"),
        		messages.getString("LARGE")
              };

        final List optionList = new List(messages.getString("CHOOSE_FONT_SIZE"), List.EXCLUSIVE, optionStrings, null);

		final Command saveBCommand = new Command(messages.getString("SAVE"), Command.OK, 0);
		final Command backForFontList = new Command(messages.getString("BACK"), Command.BACK, 1);

		optionList.addCommand(backForFontList);
		optionList.addCommand(saveBCommand);
		
		// A stored font size of 1 selects LARGE at index 1. Any other value, including 0, selects
		// NORMAL.
		if (RestClient.loadFontSize() == 1) {
			optionList.setSelectedIndex(1, true);
		} else {
			optionList.setSelectedIndex(0, true);
		}
		optionList.setCommandListener(new FontSizeListener(this, backForFontList, optionList));
        Display.getDisplay(midlet).setCurrent(optionList); 

                    break;
                case 5:
                    // Read from the application descriptor; if the property is absent, the
                    // concatenation below shows "null".
                    String version = midlet.getAppProperty("MIDlet-Version");
                    StringBuffer sbuff = new StringBuffer();
                    sbuff.append(messages.getString("APP_VERSION") + ": " + version);
                    sbuff.append("\n\n");
                    sbuff.append( messages.getString("BUILD_TYPE") + ": ");
                    // serverEnv values 1 to 5 map to build labels; for example, 3 appends DEV. Any
                    // other value leaves the build type blank after the colon.
                    switch (AccountStore.serverEnv) {
                        case 1:
                            sbuff.append(messages.getString("PROD"));
                            break;
                        case 2:
                            sbuff.append(messages.getString("FULL_PROD"));
                            break;
                        case 3:
                            sbuff.append(messages.getString("DEV"));
                            break;
                        case 4:
                            sbuff.append(messages.getString("DEMO"));
                            break;
                        case 5:
                            sbuff.append(messages.getString("TEST"));
                            break;
                        default:
                            break;
                    }
                    Alert alert = new Alert(messages.getString("APP_VERSION"),
                    sbuff.toString(), null, AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    // Once the alert is dismissed, this menu is shown again.
                    Display.getDisplay(midlet).setCurrent(alert, this);
                    break;
                default:
                    break;
            }
        } else if (command == backCommand) {
            // Returns to the screen that opened this menu.
            Display.getDisplay(midlet).setCurrent(previousScreen);
        } else if (command == closeCommand) {
            // Close from the account form or the schedule alert brings back this menu.
            Display.getDisplay(midlet).setCurrent(this);
        }else if(command==deactivateCommand){
        	
        	controller.showDeactivateConfirm();
        }
    }

    /**
     * Part of ScreenHolder: callers use hide to bring this menu back, and getScreen to get it as a
     * Displayable.
     */
    public void hide() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    public Displayable getScreen() {
        return this;
    }
    
    /**
     * Static, yet it reads the given screen's private fields. The schedule number uses the same
     * numbering as the schedule options; for example, 2 gives the NEXT_SYNC text, a space, then
     * MONTHLY. A value outside 0 to 4 leaves selected empty, so the text ends in a bare space.
     */
    static void showSyncSchedule(MenuScreen screen, int proposedSyncSchedule) {
		String text = screen.messages.getString("NEXT_SYNC");
		String selected = "";
		switch (proposedSyncSchedule) {
		case 0:
			selected = screen.messages.getString("DAILY");
			break;
		case 1:
			selected = screen.messages.getString("WEEKLY");
			break;
		case 2:
			selected = screen.messages.getString("MONTHLY");
			break;
		case 3:
			selected = screen.messages.getString("SIX_MONTHLY");
			break;
        case 4:
			selected = screen.messages.getString("FIVE_MINUTE");
			break;
        default:
			break;
		}

		Alert alert = new Alert(screen.messages.getString("SYNC_SCHEDULE"), text
				+ " " + selected, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// The close command is routed to the screen's commandAction, which sets the menu current.
		alert.addCommand(screen.closeCommand);
		alert.setCommandListener(screen);
		Display.getDisplay(screen.midlet).setCurrent(alert,screen);
	}

}
