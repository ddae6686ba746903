/*
 * Stand-in for the phone's push alarms, which MicroEmulator refuses: see README, "Stand-ins".
 * Given to MicroEmulator with --impl device.PushAlarms, it keeps one alarm per MIDlet class and
 * prints each one booked. It launches nothing: start the MIDlet by hand once its time has come.
 */
package device;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushAlarms implements ImplementationInitialization, PushRegistryDelegate, Implementation {

    private final Hashtable alarms = new Hashtable();

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /** Books the alarm of the MIDlet, or drops it for time 0; returns the time it replaces, or 0. */
    public synchronized long registerAlarm(String midlet, long time)
            throws ClassNotFoundException, ConnectionNotFoundException {
        Class.forName(midlet);
        Long previous = (Long) (time == 0 ? alarms.remove(midlet) : alarms.put(midlet, new Long(time)));
        System.out.println("Push alarm of " + midlet + (time == 0 ? " dropped" : " booked for " + new Date(time)));
        return previous == null ? 0 : previous.longValue();
    }

    /**
     * Every connection is refused here, while a phone registers one whose protocol supports push.
     */
    public void registerConnection(String connection, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        throw new ConnectionNotFoundException("No push connections here");
    }

    public boolean unregisterConnection(String connection) {
        return false;
    }

    public String[] listConnections(boolean available) {
        return new String[0];
    }

    public String getMIDlet(String connection) {
        return null;
    }

    public String getFilter(String connection) {
        return null;
    }
}
