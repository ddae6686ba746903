/*
 * Handles the OK command on a registration screen's login and register items. It reads the typed
 * account name and password and passes them to RegistrationScreen.validateAndRegister, with a flag
 * that tells a login from a new registration.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class LoginCommandListener implements ItemCommandListener {
          
    private final TextField accountNameField;
    private final TextField accountPasswordField;
    private final StringItem loginItem;
    private final StringItem registerItem;
    
    private final RegistrationScreen view;
    
    LoginCommandListener(final RegistrationScreen v,
                                    final TextField username , 
                                    final TextField password,
                                    final StringItem loginItem,
                                    final StringItem regItem) {
        this.view = v;
        
        this.accountNameField =  username;
        this.accountPasswordField = password;
        this.loginItem  = loginItem;
        this.registerItem = regItem;
    }
    
    public final void commandAction(final Command command, final Item item) {

        Logger.logMessage("Login or Register item pressed");
        // Only the screen's own okCommand is acted on, compared by identity; any other command is
        // just logged.
        if (command == this.view.okCommand) {
            
             String accountName = this.accountNameField.getString();
             String password =  this.accountPasswordField.getString();
             
             // Defaults to registration: any item other than loginItem, even one that is neither
             // of the two, leaves the flag false.
             boolean existingAccount = false;
             if (item == this.loginItem) {
                 existingAccount = true;
             } else if (item == this.registerItem) {
                 existingAccount = false;
             }
             
             RegistrationScreen.validateAndRegister(this.view, accountName,
                      password, 
                      existingAccount);
                      
        }
    }
}
