/*
 * Starts BackgroundSyncMIDlet as its alarm would and checks two outcomes: either a notice that
 * books the main app to launch again, or, on a registered phone whose booked sync time has passed,
 * a sync that stores its times and books the next alarm.
 */
package com.gartanix.applications.autosync;

import static org.junit.Assert.assertTrue;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import server.SyncServer;

/**
 * Jobs 16 and 17: what BackgroundSyncMIDlet does when the alarm wakes it, with a sync due or not.
 */
public class BackgroundSyncTest {

    private static final String APP = "com.gartanix.applications.autosync.";

    /**
     * Reads record 1 of the named store as a decimal millisecond time; opening with false makes a
     * missing store throw instead of creating an empty one.
     */
    private static long record(String name) throws Exception {
        return Long.parseLong(new String(RecordStore.openRecordStore(name, false).getRecord(1)));
    }

    @Test
    public void otherLaunchShowsTheNoticeAndRelaunchesTheApp() throws Exception {
        long start = System.currentTimeMillis();
        Phone.start("BackgroundSyncMIDlet", "memory");
        assertTrue(Phone.text(Phone.waitFor("Background sync"))
                .contains("Autosync main UI will be launched in next 10 seconds"));
        // Registering time 0 returns the alarm booked before and cancels it, so this reads the
        // relaunch time.
        long relaunch = PushRegistry.registerAlarm(APP + "AutosyncMIDlet", 0);
        assertTrue(relaunch >= start + 10000 && relaunch <= System.currentTimeMillis() + 10000);
        Phone.waitForEnd("Background sync");
    }

    @Test
    public void syncsWhenItsTimeHasCome() throws Exception {
        SyncServer.main(new String[] {"8855"});
        Phone.wipe();
        RegisterTest.register("file", "heidi", "secret", "Register", "This phone is registered. Choose OK to go on.");
        long start = System.currentTimeMillis();
        RecordStore booked = RecordStore.openRecordStore("nsd", true);
        // The booked time is a second before start, so the sync is already due when the MIDlet
        // runs.
        booked.addRecord(("" + (start - 1000)).getBytes(), 0, 13);
        booked.closeRecordStore();

        Phone.start("BackgroundSyncMIDlet", "file");
        Phone.waitFor("Background sync");
        Phone.waitForEnd("Background sync");
        assertTrue(record("lbd") >= start);
        assertTrue(record("lrd") >= start);
        assertTrue(PushRegistry.registerAlarm(APP + "BackgroundSyncMIDlet", 0) > System.currentTimeMillis());
    }
}
