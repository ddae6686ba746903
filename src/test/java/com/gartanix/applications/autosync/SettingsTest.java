package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import server.SyncServer;

/**
 * Jobs 9 to 14: the settings of a registered phone.
 */
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SyncServer.main(new String[] {"8855"});
    }

    /** A fresh phone, registered as name, on its settings list. */
    private static void openSettings(String name) throws Exception {
        RegisterTest.register("memory", name, "secret", "Register", "This phone is registered. Choose OK to go on.");
        Phone.choose("OK");
        Phone.waitFor("Tip");
        Phone.choose("No");
        Phone.waitFor("Backup");
        Phone.choose("Close");
        Phone.waitFor("Autosync");
        Phone.select("Settings");
        Phone.waitFor("Settings");
    }

    @Test
    public void launchScheduleBooksTheNextSync() throws Exception {
        openSettings("erin");
        Phone.select("Launch schedule");
        List schedule = (List) Phone.waitFor("Sync schedule");
        assertEquals("Every week", schedule.getString(schedule.getSelectedIndex()));
        schedule.setSelectedIndex(4, true);
        long now = System.currentTimeMillis();
        Phone.choose("Save");
        assertEquals("Next sync: Every five minutes", Phone.text(Phone.waitFor("Sync schedule")));
        RecordStore booked = RecordStore.openRecordStore("nsd", false);
        long next = Long.parseLong(new String(booked.getRecord(1)));
        assertTrue(next >= now + 300000 && next < now + 310000);
        Phone.choose("Close");
        Phone.waitFor("Settings");
        Phone.select("Launch schedule");
        schedule = (List) Phone.waitFor("Sync schedule");
        assertEquals(4, schedule.getSelectedIndex());
    }
}
