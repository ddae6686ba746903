/*
 * Builds and shows the application's LCDUI screens: the about, deactivation, settings, history,
 * signal and tip forms, plus error, cancel and tell-a-friend alerts. Backup and restore go through
 * `SyncManager`: a progress view is registered as the listener and a task is started. A
 * `CompletionThread` is then tied to that task and view, and an alert with an indefinite gauge is
 * shown over the current screen. The tasks kept in `backupTask` and `updateTask` are read later by
 * the completion screens, so those must follow the matching start call. Most alerts share
 * `closeCommand`, and `commandAction` answers it by hiding the navigator.
 */
package unnamed;

import com.gartanix.applications.autosync.AutosyncMIDlet;

import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class MenuController implements CommandListener {

    /**
     * Shared by every alert and by the history form; `commandAction` matches it by identity, so it
     * must be this same instance.
     */
    Command closeCommand;
    /**
     * Used only on the completion forms, whose commands go to a `ScreenCommandListener` rather
     * than to this class.
     */
    Command backCommand;

    private ResourceManager model;
    private MessageService strings;
    ScreenHolder navigator;
    AutosyncMIDlet midlet;

    /**
     * Set by `startBackup` and dereferenced in `showBackupComplete`; until then it is null.
     */
    private ContactBackup backupTask;
    /**
     * Set by `startUpdate` and dereferenced in `showUpdateComplete`; until then it is null.
     */
    private RestoreService updateTask;

    /**
     * Static, so it stays true for every controller once any one has shown the backup tip.
     */
    private static boolean tipShown = false;

    public MenuController(ScreenHolder navigator,
            AutosyncMIDlet midlet) {

        this.navigator = navigator;
        this.midlet = midlet;

        model = ResourceManager.getInstance();
        strings = model.strings;

        // Commands are labelled here from the localized strings, so `ResourceManager` must already
        // hold its strings when a controller is built.
        closeCommand = new Command(strings.getString("CLOSE"), Command.OK, 0);
        backCommand = new Command(strings.getString("BACK"), Command.BACK, 2);
    }

    /**
     * This method should display about screen
     */
    public final void showAbout() {
        Logger.logMessage(" About ");

        Command back = new Command(
                strings.getString("BACK"),
                Command.BACK,
                0);
        Command gotoCmd = new Command(
                strings.getString("GO_TO"),
                Command.ITEM,
                0);

        Form aboutScreen = new Form(strings.getString("ABOUT"));

        StringBuffer aboutInfo = new StringBuffer();

        // Joins ABOUT_DETAILS0 through ABOUT_DETAILS5, with a blank line after each.
        for (int i = 0; i < 6; ++i) {
            aboutInfo.append(strings.getString("ABOUT_DETAILS" + i));
            aboutInfo.append("\n\n");
        }
        aboutScreen.append(aboutInfo.toString());
        aboutScreen.addCommand(back);
        aboutScreen.addCommand(gotoCmd);
        // The listener gets both command objects so it can tell back from go-to by identity.
        aboutScreen.setCommandListener(new AboutScreenListener(this, back, gotoCmd));
        Display.getDisplay(midlet).setCurrent(aboutScreen);
    }

    public final void showDeactivateConfirm() {

        Form deactivate = new Form(strings.getString("DEACTIVATE_Q"));

        StringBuffer warnings = new StringBuffer();

        // Warning keys run from DEACTIVATE_WARNING1 to DEACTIVATE_WARNING5; there is no index 0
        // here.
        for (int i = 1; i < 6; ++i) {
            warnings.append(strings.getString("DEACTIVATE_WARNING" + i));
            warnings.append("\n\n");
        }

        deactivate.append(warnings.toString());

        Command no = new Command(strings.getString("NO"), Command.BACK, 0);
        Command deactivateCmd = new Command(strings.getString("YES"),
                Command.OK, 1);

        deactivate.addCommand(no);
        deactivate.addCommand(deactivateCmd);

        // A Yes reply is expected to reach `deactivateAndExit`, which resets the account store and
        // exits.
        deactivate.setCommandListener(new ConfirmCommandListener(this, deactivateCmd, no));

        Display.getDisplay(midlet).setCurrent(deactivate);
    }

    /**
     * This method should display backup screen
     */
    public final void startBackup() {
        Logger.logMessage(" Backup");
        SyncManager mgr = SyncManager.getInstance();

        BackupController backupView = new BackupController(this);
        // The view becomes the sync listener before the task starts; the returned task is kept for
        // the completion summary.
        mgr.setListener(backupView);
        backupTask = mgr.startBackup();
        new CompletionThread(backupTask, backupView);
        // The screen under the alert is saved both on the view and as the alert's return target in
        // `setCurrent`.
        Displayable previous = navigator.getScreen();
        backupView.midlet = midlet;
        backupView.previousScreen = previous;
        backupView.statusText = backupView.resources.strings.getString("BACKUP_ALERT_MESSAGE");
        String title = backupView.resources.strings.getString("BACKUP_ALERT_TITLE");
        backupView.alert = new Alert(title, backupView.statusText, backupView.resources.images[0], AlertType.INFO);
        backupView.cancelCommand = new Command(backupView.resources.strings.getString("CANCEL"), Command.CANCEL, 0);
        // With FOREVER the alert stays until it is dismissed or cancelled; Cancel is delivered to
        // `backupView`.
        backupView.alert.setTimeout(Alert.FOREVER);
        backupView.alert.addCommand(backupView.cancelCommand);
        backupView.alert.setCommandListener(backupView);
        // A non-interactive, unlabelled gauge with an indefinite range that the view advances step
        // by step.
        backupView.progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
        backupView.progressGauge.setLayout(Item.LAYOUT_DEFAULT);
        // `Alert.setIndicator` throws `IllegalArgumentException` when the gauge does not meet
        // indicator rules; catching it still lets the alert appear, just without the gauge.
        try {
            backupView.alert.setIndicator(backupView.progressGauge);
        } catch (Exception e) {
            Logger.logMessage("Exception while setting gauge indicator ");
        }
        // With two arguments, the display returns to `previous` once the alert is dismissed.
        Display.getDisplay(midlet).setCurrent(backupView.alert, previous);
        Logger.logMessage("Showing alert with gauge");
    }

    /**
     * This method should display restore screen
     */
    public final void startUpdate() {
        Logger.logMessage(" Update");
        // Same steps as `startBackup`: the listener is set first, the restore task is kept in
        // `updateTask`, and a gauge alert is shown over the current screen.
        SyncManager mgr = SyncManager.getInstance();
        UpdateProgressScreen updateView = new UpdateProgressScreen(this);
        mgr.setListener(updateView);
        updateTask = mgr.startRestore();
        new CompletionThread(updateTask, updateView);//for restore
        Displayable previous = navigator.getScreen();
        updateView.midlet = midlet;
        updateView.previousScreen = previous;
        String title = updateView.resources.strings.getString("UPDATE");
        updateView.statusText = updateView.resources.strings.getString("UPDATE_ALERT_MESSAGE");
        updateView.alert = new Alert(title, updateView.statusText, updateView.resources.images[1], AlertType.INFO);
        updateView.cancelCommand = new Command(updateView.resources.strings.getString("CANCEL"), Command.CANCEL, 0);
        updateView.alert.setTimeout(Alert.FOREVER);
        updateView.alert.addCommand(updateView.cancelCommand);
        updateView.alert.setCommandListener(updateView);
        updateView.gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
        updateView.gauge.setLayout(Item.LAYOUT_DEFAULT);
        try {
            updateView.alert.setIndicator(updateView.gauge);
        } catch (Exception e) {
            Logger.logMessage("Exception while setting gauge indicator ");
        }
        Display.getDisplay(midlet).setCurrent(updateView.alert, previous);
    }

    public final void showTellAFriend() {
        Logger.logMessage(" Tell a friend");

        String tellMsg = strings.getString("TELL_A_FRIEND");

        String msg = strings.getString("TELLAFRIENDMSG");

        Alert tellAFriend = new Alert(
                tellMsg,
                msg,
                model.images[3],
                AlertType.INFO);

        tellAFriend.addCommand(closeCommand);
        tellAFriend.setCommandListener(this);
        tellAFriend.setTimeout(Alert.FOREVER);

        // The navigator's current screen comes back after the alert closes.
        Display.getDisplay(midlet).setCurrent(
                tellAFriend, navigator.getScreen());
    }

    public final void showSettings() {
        Logger.logMessage(" Settings");
        String title = strings.getString("SETTINGS");
        // The menu gets the current screen as the screen to go back to.
        MenuScreen menu = new MenuScreen(title, navigator.getScreen(),
                strings, model.font, midlet);
        Display.getDisplay(midlet).setCurrent(menu);
    }

    final void showNetworkError() {
        String errorTitle = strings.getString("NETWORK_ERROR");
        String text = strings.getString("CHECK_INTERNET_SETTINGS");
        Alert networkError = new Alert(
                errorTitle,
                text,
                null,
                AlertType.ERROR);

        networkError.addCommand(closeCommand);
        networkError.setCommandListener(this);
        networkError.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                networkError, navigator.getScreen());
    }

    public final void showPermissionDenied() {
        String errorTitle = strings.getString("ERROR");
        String text = strings.getString("PERMISSION_DENIED");
        Alert serverError = new Alert(
                errorTitle,
                text,
                null,
                AlertType.ERROR);

        serverError.addCommand(closeCommand);
        serverError.setCommandListener(this);
        serverError.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                serverError, navigator.getScreen());
    }

    public final void showUnauthorized() {

        // Title and text are fixed English strings, not looked up from `strings` like the other
        // alerts.
        Alert serverError = new Alert(
                "Unauthorized",
                "Application is unauthorized to access server. Kindly login again "

                ,
                null,
                AlertType.ERROR);

        serverError.addCommand(closeCommand);
        serverError.setCommandListener(this);
        serverError.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                serverError, navigator.getScreen());
    }

    final void showBackupError() {
        String errorTitle = strings.getString("ERROR");
        String text = strings.getString("BACKUP_ERROR_TEXT");
        Alert backupError = new Alert(
                errorTitle,
                text,
                null,
                AlertType.ERROR);

        backupError.addCommand(closeCommand);
        backupError.setCommandListener(this);
        backupError.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                backupError, navigator.getScreen());
    }

    final void showBackupCanceled() {
        String warningTitle = strings.getString("CANCELED");
        String text = strings.getString("BACKUP_CANCLED");
        Alert backupWarning = new Alert(
                warningTitle,
                text,
                null,
                AlertType.WARNING);

        backupWarning.addCommand(closeCommand);
        backupWarning.setCommandListener(this);
        backupWarning.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                backupWarning, navigator.getScreen());
    }

    final void showBackupComplete() {
        String completed = strings.getString("BACKUP_COMPLETE_TITLE");
        Form backupStatus = new Form(completed);
        String str = null;
        
        StringBuffer completeInfo = new StringBuffer();
        // One-element argument arrays in the order sent, failed, skipped, deleted, used in turn by
        // detail keys 2 to 5.
        String[][] args = new String[][]{
            {"" + backupTask.getSentContacts()},
            {"" + backupTask.getFailedContacts()},
            {"" + backupTask.getSkippedContacts()},
            {"" + backupTask.getDeletedContacts()}};
        int j = 0;
        // Keys 1 and 6 to 10 are plain text, while keys 2 to 5 are formatted. For example, i=2
        // takes args[0] (sent) and i=5 takes args[3] (deleted).
        for (int i = 1; i <= 10; i++) {
            if (i >= 2 && i <= 5) {
                // If formatting throws, `j` does not advance and `str` still holds the previous
                // line, which is appended again.
                try {
                    str = strings.getString("BACKUP_COMPLETE_DETAILS" + i, args[j]);
                    ++j;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                str = strings.getString("BACKUP_COMPLETE_DETAILS" + i);
            }
            completeInfo.append(str);
            completeInfo.append("\n\n");

        }

        backupStatus.append(completeInfo.toString());
        backupStatus.addCommand(backCommand);
        backupStatus.setCommandListener(new ScreenCommandListener(this));
        // The same counts are logged in English, apart from the localized form.
        String message = "\n" + "Total contacts backed=" + backupTask.getSentContacts()
                + "\n" + "Total contact skipped =" + backupTask.getSkippedContacts()
                + "\n" + "Total contact failed =" + backupTask.getFailedContacts()
                + "\n" + "Total contact deleted on server ="+backupTask.getDeletedContacts();
        Logger.logMessage(message);
        Display.getDisplay(midlet).setCurrent(backupStatus);

    }

    final void showUpdateCanceled() {
        String warningTitle = strings.getString("CANCELED");
        String text = strings.getString("UPDATE_CANCELED");
        Alert updateWarning = new Alert(
                warningTitle,
                text,
                null,
                AlertType.WARNING);

        updateWarning.addCommand(closeCommand);
        updateWarning.setCommandListener(this);
        updateWarning.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                updateWarning, navigator.getScreen());

    }

    final void showUpdateError() {
        String errorTitle = strings.getString("ERROR");
        String text = strings.getString("UPDATE_ERROR");
        Alert updateError = new Alert(
                errorTitle,
                text,
                null,
                AlertType.ERROR);

        updateError.addCommand(closeCommand);
        updateError.setCommandListener(this);
        updateError.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(
                updateError, navigator.getScreen());
    }

    final void showUpdateComplete() {
        String completed = strings.getString("UPDATE_COMPLETE_TITLE");
        Form updateStatus = new Form(completed);
        String str = null;
        StringBuffer completeInfo = new StringBuffer();
        // Restore figures in the order received, skipped, failed, deleted, matching detail keys 2
        // to 5.
        String[][] args = new String[][]{
            {"" + updateTask.getReceivedCount()},
            {"" + updateTask.getSkippedCount()},
            {"" + updateTask.getFailedCount()},
            {"" + updateTask.getDeletedCount()}};
        int j = 0;
        // Uses keys 1 to 9; keys 2 to 5 take the arguments in order.
        for (int i = 1; i < 10; i++) {
            if (i >= 2 && i <= 5) {
                // No catch here, so an `IllegalArgumentException` from formatting leaves the
                // method before the form is shown.
                str = strings.getString("UPDATE_COMPLETE_DETAILS" + i, args[j]);
                ++j;
            } else {
                str = strings.getString("UPDATE_COMPLETE_DETAILS" + i);
            }
            Logger.logMessage("str=" + str);
            completeInfo.append(str);
            completeInfo.append("\n\n");
        }

        updateStatus.append(completeInfo.toString());
        updateStatus.addCommand(backCommand);
        updateStatus.setCommandListener(new ScreenCommandListener(this));
        Logger.logMessage("Total contacts restored=" + updateTask.getReceivedCount()
                + "\n" + "Total contact skipped =" + updateTask.getSkippedCount()
                + "\n" + "Total contact failed =" + updateTask.getFailedCount());
        Display.getDisplay(midlet).setCurrent(updateStatus);
    }

    /**
     * Only `closeCommand` is acted on, and it hides the navigator. Any other command is only
     * logged.
     */
    public final void commandAction(Command command, Displayable displayable) {

        Logger.logMessage("commandAction ");
        if (command == closeCommand) {
            Logger.logMessage("Close this dialog now and show main screen ");
            navigator.hide();
        } //else no other commands used
    }

    /**
     * This method shd display any signal info to user .
     */
    public final void showSignal() {
        byte[] data;
        // A null record means nothing is stored, so the navigator is hidden straight away.
        if ((data = RestClient.loadSyncData()) != null) {
            SyncRecord info = new SyncRecord(data);
            // A signal already marked done is not shown again.
            if (info.isDone()) {
                navigator.hide();
                return;
            }
            Logger.logMessage("This signal is not read previously .. so show it to user and mark it as read");
            // The record is marked done and saved before it is displayed, so it is shown once even
            // if the user never presses a command.
            info.markDone(true);
            //save the record back
            data = info.toBytes();
            RestClient.saveSyncData(data);
            //now show this information to the user
            Logger.logMessage("Shwoing signal message");
            Command back = new Command(strings.getString("BACK"), Command.BACK, 0);
            Command go = new Command(strings.getString("GO"), Command.ITEM, 0);
            String msg = info.getText();
            String subject = info.getTitle();
            // An empty title falls back to the localized AUTOSYNC title.
            if (subject == null || subject.length() == 0) {
                subject = strings.getString("AUTOSYNC");
            }
            Form signalForm = new Form(subject);
            StringItem str = new StringItem(null,//No label
                    msg, Item.PLAIN);

            str.setLayout(Item.LAYOUT_NEWLINE_AFTER);
            signalForm.append(str);
            signalForm.addCommand(back);
            signalForm.addCommand(go);
            // The listener gets the record itself, so the Go command can act on its contents.
            signalForm.setCommandListener(new BrowserLinkListener(this, back, go, info));

            Display.getDisplay(midlet).setCurrent(signalForm);
        } else {
            Logger.logMessage(" No signal info avaiable to show");
            navigator.hide();
        }
    }

    /**
     * This displays history to the user
     */
    final void showHistory() {
        Logger.logMessage(" handleHistory ");

        String history = strings.getString("HISTORY");
        // A stored time of zero or less means that operation never ran; its section then shows
        // only the label.
        long lastBackup = RestClient.loadLastBackupTime();
        long lastRestore = RestClient.loadLastRestoreDate();
        String backup = null;
        String restore = null;
        if (lastBackup > 0) {
            // Stored values are epoch milliseconds, and `Date.toString` gives the displayed text.
            Date backupDate = new Date(lastBackup);
            backup = backupDate.toString();
        }
        if (lastRestore > 0) {
            Date updateDate = new Date(lastRestore);
            restore = updateDate.toString();
        }
        StringBuffer back = new StringBuffer();
        back.append(strings.getString("LAST_BACKUP") + ": ");
        if (backup != null) {
            back.append(backup);
            back.append("\n");
            // Report 1 holds backup figures; its counts are formatted as total, failed, skipped and
            // deleted.
            SyncState state = RestClient.loadServiceReport(1);
            if (state != null) {
                final String INFO_FORMAT = "BACKUP_COMPLETE_DETAILS";
                String format = null;

                String[][] args = new String[][]{
                    {"" + state.getTotal()},
                    {"" + state.getFailed()},
                    {"" + state.getSkipped()},
                    {"" + state.getDeleted()}};

                int j = 0;
                // Only detail keys 2 to 5 are used here, without the header and footer lines of
                // the completion form.
                for (int i = 2; i <= 5; i++) {
                    try {
                        // If this throws, `format` keeps its last value, which is null on the
                        // first pass, so "null" is appended.
                        format = strings.getString(INFO_FORMAT + i, args[j]);
                        j++;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    back.append(format);
                    back.append("\n");
                }
            }
        }
        //update now 
        back.append("\n\n");
        back.append(strings.getString("LAST_UPDATE") + ": ");
        if (restore != null) {
            back.append(restore);
            back.append("\n");
            // Report 2 holds restore figures.
            SyncState state = RestClient.loadServiceReport(2);
            if (state != null) {
                final String INFO_FORMAT = "UPDATE_COMPLETE_DETAILS";
                String format = null;

                // Restore lines take skipped before failed, the reverse of the backup order.
                String[][] args = new String[][]{
                    {"" + state.getTotal()},
                    {"" + state.getSkipped()},
                    {"" + state.getFailed()},
                    {"" + state.getDeleted()}};

                int j = 0;
                for (int i = 2; i <= 5; i++) {
                    try {
                        format = strings.getString(INFO_FORMAT + i, args[j]);
                        j++;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    back.append(format);
                    back.append("\n");
                }
            }
            // Trailing blank lines are added only when a restore time exists.
            back.append("\n\n");
        }
        Form historyForm = new Form(history);
        historyForm.append(back.toString());
        historyForm.addCommand(closeCommand);
        historyForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(historyForm);
    }

    /**
     * This should open help link in Web browser
     */
    final void openHelpUrl() {
        try {
            Logger.logMessage("Launching help url now ");
            //open the browser and make sure that our application is suspended
            if (midlet.platformRequest(AccountStore.getHelpUrl())) {
                Logger.logMessage("Need to exit before launching help url");
                midlet.exitApp();
            } else {
                Logger.logMessage("No need to exit while launching help url ");
            }
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    final void showBackupTip() {
        Logger.logMessage("in showBackupAlertInfoTip");
        Form form = new Form(model.strings.getString("TIP"));
        Command noCmd = new Command(model.strings.getString("NO"), Command.CANCEL, 0);
        Command yesCmd = new Command(model.strings.getString("YES"), Command.OK, 0);
        form.append(model.strings.getString("BACKUP_TIP"));
        form.addCommand(noCmd);
        form.addCommand(yesCmd);
        // The listener gets both commands so No and Yes can be told apart by identity.
        form.setCommandListener(new BackupAlertListener(this, noCmd, yesCmd));
        Display.getDisplay(midlet).setCurrent(form);
        // Set after the form is shown, and checked by callers through `isTipShown`.
        tipShown = true;
    }

    public static boolean isTipShown() {
        return tipShown;
    }

    /**
     * Static accessors like this one let code holding a controller reach its private strings and
     * model.
     */
    static MessageService getStrings(MenuController controller) {
        return controller.strings;
    }

    /**
     * Resets the `AccountStore` singleton first, then exits the MIDlet.
     */
    static void deactivateAndExit(MenuController controller) {
        AccountStore.getInstance().reset();
        controller.midlet.exitApp();
    }

    static ResourceManager getModel(MenuController controller) {
        return controller.model;
    }
}
