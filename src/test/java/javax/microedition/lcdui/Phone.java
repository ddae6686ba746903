package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives MicroEmulator headless as a person would: starts a MIDlet of the suite, reads the screen
 * shown and chooses its commands.
 */
public final class Phone {

    private static final long WAIT = 30000;

    /** Starts the MIDlet as the README does, its record stores in memory or in files. */
    public static void start(String midlet, String rms) {
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--impl", "device.PushAlarms",
                "--propertiesjad", System.getProperty("basedir") + "/src/main/jad/Autosync.jad", "--rms", rms,
                "com.gartanix.applications.autosync." + midlet});
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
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
        Displayable shown = current();
        throw new AssertionError("No screen \"" + title + "\"; shown: "
                + (shown == null ? null : shown.getTitle() + ": " + text(shown)));
    }

    /** Chooses the command of the current screen that has the label. */
    public static void choose(String label) {
        Displayable shown = current();
        Vector commands = shown.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (label.equals(command.getLabel())) {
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
        for (int i = 0; shown instanceof Form && i < ((Form) shown).size(); i++) {
            Item item = ((Form) shown).get(i);
            if (item instanceof StringItem) {
                text.append(((StringItem) item).getText()).append('\n');
            }
        }
        return text.toString();
    }
}
