package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Drives MicroEmulator headless as a person would: starts a MIDlet of the suite, reads the screen
 * shown and chooses its commands.
 */
public final class Phone {

    /**
     * Every wait gives up after 30 s.
     */
    private static final long WAIT = 30000;

    /**
     * A Vector, because the listener adds from another thread while tests read. It is never
     * cleared, so a request from an earlier test also satisfies a later wait.
     */
    private static final Vector requests = new Vector();

    static {
        // MicroEmulator reports a MIDlet's request to open an address as a message; waitForRequest
        // matches its text.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
    }

    /** Starts the MIDlet as the README does, its record stores in memory or in files. */
    public static void start(String midlet, String rms) {
        // Without the basedir property the path starts with "null". The PushAlarms implementation
        // serves the alarms the tests read.
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--impl", "device.PushAlarms",
                "--propertiesjad", System.getProperty("basedir") + "/src/main/jad/Autosync.jad", "--rms", rms,
                "com.gartanix.applications.autosync." + midlet});
    }

    /** Deletes the record stores kept in files, as a new phone has none. */
    public static void wipe() {
        // Record stores kept in files sit under .microemulator in folders named suite...;
        // listFiles is null when the folder is missing.
        java.io.File[] suites = new java.io.File(".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            java.io.File[] stores = suites[i].listFiles();
            for (int j = 0; suites[i].getName().startsWith("suite") && j < stores.length; j++) {
                stores[j].delete();
            }
        }
    }

    /** Waits for the phone to be asked to open the address, as a browser would. */
    public static void waitForRequest(String address) throws InterruptedException {
        String text = "MIDlet requests that the device handle the following URL: " + address;
        long end = System.currentTimeMillis() + WAIT;
        while (!requests.contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (!requests.contains(text)) {
            throw new AssertionError("No request of " + address + " in " + requests);
        }
    }

    /** The screen shown; none once the MIDlet has ended and its display access is gone. */
    public static Displayable current() {
        // Null once the MIDlet has ended.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Waits for a screen with the title, and returns it. */
    public static Displayable waitFor(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current();
            if (shown != null && title.equals(shown.getTitle())) {
                return shown;
            }
            Thread.sleep(50);
        }
        // The failure names the screen shown instead, to ease diagnosis.
        Displayable shown = current();
        throw new AssertionError("No screen \"" + title + "\"; shown: "
                + (shown == null ? null : shown.getTitle() + ": " + text(shown)));
    }

    /** Waits for the MIDlet to leave the screen with the title, as it does when it ends. */
    public static void waitForEnd(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        // Returns at once if another screen is already shown, whether or not the MIDlet has ended.
        while (current() != null && title.equals(current().getTitle())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Still on " + title);
            }
            Thread.sleep(50);
        }
    }

    /** Chooses the command of the current screen that has the label. */
    public static void choose(String label) {
        Displayable shown = current();
        Vector commands = shown.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (label.equals(command.getLabel())) {
                // Runs the command on the test thread, as if its key were pressed.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shown);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on " + shown.getTitle());
    }

    /** Selects the entry of the current list that has the text, as the select key does. */
    public static void select(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (text.equals(list.getString(i))) {
                list.setSelectedIndex(i, true);
                try {
                    // The select command of List is a private field read by reflection. This class
                    // sits in javax.microedition.lcdui to reach package members such as
                    // item.commands.
                    java.lang.reflect.Field select = List.class.getDeclaredField("selCommand");
                    select.setAccessible(true);
                    MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) select.get(list), list);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("No entry " + text + " on " + list.getTitle());
    }

    /** Presses the button of the current form that shows the text. */
    public static void press(String text) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
                // A button runs the first command of its item.
                item.getItemCommandListener().commandAction((Command) item.commands.elementAt(0), item);
                return;
            }
        }
        throw new AssertionError("No button " + text + " on " + form.getTitle());
    }

    /** Types the text into the field of the current form that has the label. */
    public static void type(String label, String text) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("No field " + label + " on " + form.getTitle());
    }

    /** The text an alert or a form shows. */
    public static String text(Displayable shown) {
        if (shown instanceof Alert) {
            return ((Alert) shown).getString();
        }
        StringBuffer text = new StringBuffer();
        // Only string items count, each followed by a newline, which is why expected texts end in
        // "\n". Other screens give "".
        for (int i = 0; shown instanceof Form && i < ((Form) shown).size(); i++) {
            Item item = ((Form) shown).get(i);
            if (item instanceof StringItem) {
                text.append(((StringItem) item).getText()).append('\n');
            }
        }
        return text.toString();
    }
}
