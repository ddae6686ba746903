package com.gartanix.applications.autosync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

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

    private static long record(String name) throws Exception {
        return Long.parseLong(new String(RecordStore.openRecordStore(name, false).getRecord(1)));
    }

    /** Waits for the MIDlet to leave the screen it shows. */
    private static void waitForEnd(String title) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (title.equals(Phone.current().getTitle()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void otherLaunchShowsTheNoticeAndRelaunchesTheApp() throws Exception {
        long start = System.currentTimeMillis();
        Phone.start("BackgroundSyncMIDlet", "memory");
        assertTrue(Phone.text(Phone.waitFor("Background sync"))
                .contains("Autosync main UI will be launched in next 10 seconds"));
        long relaunch = PushRegistry.registerAlarm(APP + "AutosyncMIDlet", 0);
        assertTrue(relaunch >= start + 10000 && relaunch <= System.currentTimeMillis() + 10000);
        waitForEnd("Background sync");
        assertFalse("Background sync".equals(Phone.current().getTitle()));
    }

    @Test
    public void syncsWhenItsTimeHasCome() throws Exception {
        SyncServer.main(new String[] {"8855"});
        for (File old : new File(".microemulator").listFiles((dir, name) -> name.startsWith("suite"))) {
            for (File store : old.listFiles()) {
                store.delete();
            }
        }
        RegisterTest.register("file", "heidi", "secret", "Register", "This phone is registered. Choose OK to go on.");
        long start = System.currentTimeMillis();
        RecordStore booked = RecordStore.openRecordStore("nsd", true);
        booked.addRecord(("" + (start - 1000)).getBytes(), 0, 13);
        booked.closeRecordStore();

        Phone.start("BackgroundSyncMIDlet", "file");
        Phone.waitFor("Background sync");
        waitForEnd("Background sync");
        assertTrue(record("lbd") >= start);
        assertTrue(record("lrd") >= start);
        assertTrue(PushRegistry.registerAlarm(APP + "BackgroundSyncMIDlet", 0) > System.currentTimeMillis());
    }
}
