/*
 * Drives registration on a MIDP display: a terms screen (screenState 1), then a login form
 * (screenState 2), then a progress alert while SyncManager runs the registration, then an alert
 * picked from the service's status code. commandAction routes the commands of these screens by
 * identity, and validateAndRegister is the entry point from the form: it checks the input, stores
 * the credentials and calls handleRegistration. registrationService is set only by
 * handleRegistration, so handleRegistrationResult and the OK branch of commandAction depend on it
 * having run. currentScreen holds the last built screen, which is where alerts return and where
 * cancel goes.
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
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final public class RegistrationScreen implements CommandListener
{

    /**
     * Used for every Display lookup, for its main screen after a successful registration, and to
     * exit the application.
     */
    private AutosyncMIDlet        midlet;
    /**
     * Null until handleRegistration stores the service returned by startRegistration.
     */
    private RegistrationService    registrationService;
    
    private Alert                  progressAlert;
    private String                 progressText;
    
    /**
     * Created in showRegistrationProgress, so it stays null until the first progress alert is
     * shown.
     */
    private Command                cancelCommand;
    /**
     * Package-private; added to the login and register buttons and to the alerts of
     * handleRegistrationResult and showRegistrationFailure.
     */
    Command                      okCommand;
    private Command                exitCommand;
    private Command                acceptCommand;

    /**
     * Starts at 2000, the value that handleRegistrationResult and commandAction treat as success;
     * it is overwritten from the service before each check.
     */
    private int                    registrationStatus = 2000;
    /**
     * 1 shows the terms screen and 2 the login form; with any other value showCurrentScreen passes
     * null to setCurrent.
     */
    private int                    screenState;

    private ResourceManager        resources;
    /**
     * Set whenever a screen is built; alerts go back to it when dismissed, and cancel returns to
     * it.
     */
    private Displayable            currentScreen;
    
    public RegistrationScreen(AutosyncMIDlet midlet)
    {
        this.midlet = midlet;
        resources = ResourceManager.getInstance();
        // Every new instance starts on the terms screen.
        screenState = 1;

        okCommand = new Command(resources.strings.getString("OK"), Command.OK,     0);
        exitCommand = new Command(resources.strings.getString("EXIT"), Command.EXIT, 1);
        // Uses the same OK label and type as okCommand, but it is a separate object, so
        // commandAction sends it to the accept branch.
        acceptCommand = new Command(resources.strings.getString("OK"), Command.OK,     0);
    }

    /**
     * Builds a form with a bold heading followed by all numbered term texts joined into one
     * string, carrying Exit and the accept command.
     */
    private Displayable buildTermsScreen() 
    {
        StringBuffer allTerms = new StringBuffer();
        String termsTitle = resources.strings.getString("TERMS_TITLE");

        for (int i = 1; i <= 8; i++)
        {
            // Keys are built from the counter, e.g. i = 3 gives TERMS3; the loop bound fixes how
            // many keys, TERMS1 to TERMS8, are read, each followed by a blank line.
            String message = "TERMS" + i;
            allTerms.append(resources.strings.getString(message));
            allTerms.append("\n\n");
        }

        Form termsScreen = new Form(termsTitle);
        StringItem terms = new StringItem(null, resources.strings.getString("TERMS_CONDITION"));
        terms.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        terms.setFont  (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        termsScreen.append(terms);
        termsScreen.append(allTerms.toString());
        termsScreen.addCommand(exitCommand);
        termsScreen.addCommand(acceptCommand);
        termsScreen.setCommandListener(this);
        currentScreen = termsScreen;
        
        return termsScreen;
    }

    /**
     * Builds a fresh screen for the current screenState on every call and shows it; nothing built
     * earlier is reused, so text typed into an earlier login form is not carried over.
     */
    public final void showCurrentScreen()
    {
        /**
         * Show the new screen
         */
        Logger.logMessage("currentScreen="+screenState);
        Displayable nextScreen = null;
        
        if (screenState == 1)
        {
            nextScreen  = buildTermsScreen();
        }
        else if (screenState == 2)
        {

            String title;                // title of login dialog
            String userNameLabel;        // label for username text field
            String passwordLabel;        // label for password text field
            String loginCommand;         // label for login button
            String registerCommand;        // label for register button

            title = resources.strings.getString("LOGIN");
            Form form = new Form(title);

            userNameLabel = resources.strings.getString("USER_NAME");
            passwordLabel = resources.strings.getString("PASSWORD");
            loginCommand = resources.strings.getString("LOGIN");
            registerCommand = resources.strings.getString("REGISTER");

            final TextField userNameField;
            final TextField passwordField;

            final StringItem login;
            final StringItem register;

            // At most 40 characters, the same upper bound validateAndRegister checks for the user
            // name.
            userNameField = new TextField(userNameLabel, "", 40,  TextField.ANY);
            userNameField.setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);

            // Masked entry of at most 20 characters; validateAndRegister only checks that it is
            // not blank.
            passwordField = new TextField(passwordLabel, "", 20, TextField.PASSWORD);
            passwordField.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);

            login = new StringItem(null, loginCommand, StringItem.BUTTON);
            register = new StringItem(null, registerCommand, StringItem.BUTTON);

            login.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
            register.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);

            // Both buttons carry okCommand, but item commands go to the ItemCommandListener set
            // below rather than to this class's commandAction; that listener receives both fields
            // and both items.
            login.addCommand(okCommand);
            register.addCommand(okCommand);

            form.append(userNameField);
            form.append(passwordField);
            form.append(new Spacer(5, 5));
            form.append("\n");
            form.append(resources.strings.getString("REMEMBER_PASSWORD"));
            form.append("\n");
            form.append(new Spacer(5, 5));
            form.append(register);
            form.append(new Spacer(5, 5));
            form.append(login);
            // Sets the exit commad to the displayable screen.
            form.addCommand(exitCommand);
            // This listener handles only the form's own Exit command.
            form.setCommandListener(this);

            final LoginCommandListener listener = new LoginCommandListener(this, userNameField, passwordField,login, register);
            login.setItemCommandListener(listener);
            register.setItemCommandListener(listener);

            currentScreen = form;  
            nextScreen = form;
        }

        Display.getDisplay(midlet).setCurrent(nextScreen);
    }
  
    /**
     * Shows an alert with a running indefinite gauge, no timeout and only a Cancel command, so it
     * stays up until Cancel is pressed or another screen is set.
     */
    private void showRegistrationProgress()
    {
        progressText = resources.strings.getString("REGISTRATION_PROGRESS");
        String registration = resources.strings.getString("REGISTRATION");
        progressAlert = new Alert(registration, progressText, resources.registrationImage, AlertType.INFO);

        cancelCommand = new Command(resources.strings.getString("CANCEL"), Command.CANCEL, 0);

        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(Item.LAYOUT_DEFAULT);

        // If setIndicator throws, the trace is printed and the alert is still shown, just without
        // the gauge.
        try
        {
            progressAlert.setIndicator(gauge);                
        }
        catch (Exception  e)
        {
            e.printStackTrace(); 
        }

        progressAlert.setTimeout(Alert.FOREVER);
        progressAlert.addCommand(cancelCommand);
        progressAlert.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(progressAlert);
    }
  
    /**
     * Reads the status code from the service and shows the matching alert; it must run after
     * handleRegistration has set registrationService.
     */
    public final void handleRegistrationResult()
    {
        registrationStatus = registrationService.getStatusCode();
        Logger.logMessage("got registrationStatus="+registrationStatus);
        // 2000 gives a success alert leading to the main screen; 60504 and 60505 give the
        // user-exists and invalid-credentials warnings; any other code falls through to
        // showRegistrationFailure.
        switch (registrationStatus)
        {
            case 2000:
                Logger.logMessage(" Registration success UI ");
                String registration;
                String success;

                registration = resources.strings.getString("REGISTRATION");
                success = resources.strings.getString("REGISTRATION_SUCCESS");
                Alert alert = new Alert(registration, success, null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                alert.addCommand(okCommand);
                alert.setCommandListener(this);
                // Once the success alert is dismissed, the display goes to the main screen instead
                // of currentScreen.
                Display.getDisplay(midlet).setCurrent(alert,midlet.getMainScreen().getScreen());
            break;
        
            case 60504:
                Logger.logMessage(" Registration failure ");
                registration = resources.strings.getString("REGISTRATION");
                String failure = resources.strings.getString("USER_ALREADY_EXISTS");
                Alert alt = new Alert(registration, failure, null, AlertType.WARNING);
                alt.setTimeout(Alert.FOREVER);
                // OK makes commandAction read the status again and, since it is not success,
                // rebuild the login form; Exit ends the application.
                alt.addCommand(okCommand);
                alt.addCommand(exitCommand);
                alt.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(alt, currentScreen);
            break;
              
            case 60505:
                Logger.logMessage(" Registration failure ");
                registration = resources.strings.getString("REGISTRATION");
                failure = resources.strings.getString("INVALID_CREDENTIALS");
                alt = new Alert(registration, failure, null, AlertType.WARNING);
                alt.setTimeout(Alert.FOREVER);
                alt.addCommand(okCommand);
                alt.addCommand(exitCommand);
                alt.setCommandListener(this);
                Display.getDisplay(midlet).setCurrent(alt, currentScreen);      
            break;
            default: showRegistrationFailure();
        }
    }

    /**
     * Generic failure alert with OK and Exit that returns to currentScreen; also used for every
     * status code handleRegistrationResult does not list.
     */
    public final void showRegistrationFailure()
    {
        Logger.logMessage(" Registration failure ");
        String registration = resources.strings.getString("REGISTRATION");
        String failure = resources.strings.getString("REGISTRATION_FAILURE");
        Alert alt = new Alert(registration, failure, null, AlertType.WARNING);
        alt.setTimeout(Alert.FOREVER);
        alt.addCommand(okCommand);
        alt.addCommand(exitCommand);
        alt.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(alt, currentScreen);      
    }

    /**
     * No commands are added, so the alert gets the platform's dismiss command and returns to
     * currentScreen; the network-error and cancelled alerts below behave the same way.
     */
    public final void showPermissionDenied()
    {
        String error = resources.strings.getString("ERROR");
        String deny = resources.strings.getString("PERMISSION_DENIED");
        Alert alert = new Alert(error, deny, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, currentScreen);      
    }
  
    final void showNetworkError()
    {
        String error = resources.strings.getString("NETWORK_ERROR");
        String check = resources.strings.getString("CHECK_INTERNET_SETTINGS");
        Alert alert = new Alert(error, check, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, currentScreen);      
    }

    public final void showCancelled()
    {
        Logger.logMessage(" Registration canceled");
        String registration = resources.strings.getString("REGISTRATION");
        String cancelled = resources.strings.getString("REGISTRATION_CANCELED");
        Alert alert = new Alert(registration, cancelled, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, currentScreen);      
    }

    /**
     * Each branch compares by reference, and a command not created by this screen matches none of
     * them and does nothing.
     */
    public final void commandAction(Command c, Displayable s)
    {
        if (c == cancelCommand)
        {
            Logger.logMessage("Cancel registration process now ");
            // Returns to the last built screen first, then stops the running service.
            Display.getDisplay(midlet).setCurrent(currentScreen);
            SyncManager manager = SyncManager.getInstance();
            manager.stopService();
        }
        else if (c == okCommand)
        {
            // Re-reads the status, so OK on any result alert acts on the latest code: success
            // renews the subscription from the main screen, and anything else reopens the login
            // form.
            registrationStatus = registrationService.getStatusCode();
            screenState = 2;
            Logger.logMessage("Registration status=" + registrationStatus);
            if (registrationStatus == 2000)
            {
                ContactVCard.renewSubscription(midlet.getMainScreen());
            }
            else
            {
                Logger.logMessage("Registration is not successfull");
                screenState = 2;
                showCurrentScreen();                
            }
        }
        else if(c == exitCommand)
        {
            midlet. exitApp();
        }
        else if (c == acceptCommand)
        {
            // Accepting the terms moves to the login form.
            screenState = 2;
            showCurrentScreen();
        }
    }

    /**
     * Validates the entered user name and password and starts the
     * registration when they are acceptable.
     */
    static void validateAndRegister(RegistrationScreen screen, String userName, String password, boolean existingAccount)
    {
        String alertTitle = null;
        String alertMessage = null;

        // Rules: both values must be non-blank per RestClient.isBlank, and the user name must be 3
        // to 40 characters inclusive; e.g. "ab" (length 2) or a 41-character name fails with
        // SMALL_USERNAME, while a blank password fails with EMPTY_FIELD.
        boolean fail = false;
        // Valid the user name and password.
        if (!RestClient.isBlank(userName) && !RestClient.isBlank(password))
        {
            if ((userName.length() < 3) || (userName.length() > 40))
            {
               Logger.logMessage("User name length less than 6 ");
               fail = true;
               alertTitle = screen.resources.strings.getString("ERROR");
               alertMessage = screen.resources.strings.getString("SMALL_USERNAME");
            }
        }
        else
        {
            Logger.logMessage("Username or password  field is empty");
            fail = true;
            alertTitle = screen.resources.strings.getString("EMPTY_FIELD");
            alertMessage = screen.resources.strings.getString("EMPTY_FIELD_MSG");
        }
    
        if (fail)
        {
            Alert alert = new Alert(alertTitle, alertMessage, null, AlertType.ERROR);
            // The error alert returns to whatever is shown now, normally the login form.
            Displayable displayable = Display.getDisplay(screen.midlet).getCurrent();
            Display.getDisplay(screen.midlet).setCurrent(alert, displayable);
        }
        else
        {
            // The user name and password are stored before registration starts.
            AccountStore store = AccountStore.getInstance();
            store.setAcid(userName);
            AccountStore.savePassword(password);
            // Reached only when no rule failed.
            screen.handleRegistration(userName, password, existingAccount);
        }
    }

    /**
     * Starts the registration and shows its progress.
     *
     * @param userName
     * @param password
     * @param existingAccount
     */
    private void handleRegistration(final String userName, final String password, final boolean existingAccount)
    {
        Logger.logMessage(" handleRegistration");
        SyncManager manager = SyncManager.getInstance();
        final RegistrationStatusListener listener = new RegistrationStatusListener(midlet, this);
        // The status listener is set on the manager before startRegistration is called.
        manager.setListener(listener);
    
        registrationService = manager.startRegistration(userName, password,  existingAccount);
        // Created with the service and the listener; no reference to it is kept here.
        new CompletionThread(registrationService, listener);
        // The progress alert is shown last, after registrationService has been set.
        showRegistrationProgress();
    }
}
