/*
 * Each test registers a phone, goes from the main menu to Settings and checks one entry: the sync
 * schedule and the alarm it books, deactivation, help, history, font size and version. Tests that
 * restart the app keep their record stores in files and wipe them first, so the phone starts new
 * but keeps what it saves across the restart.
 */
package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.PushRegistry;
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
    private static void openSettings(String rms, String name) throws Exception {
        RegisterTest.openMenu(rms, name);
        Phone.select("Settings");
        Phone.waitFor("Settings");
    }

    @Test
    public void launchScheduleBooksTheNextSync() throws Exception {
        openSettings("memory", "erin");
        Phone.select("Launch schedule");
        List schedule = (List) Phone.waitFor("Sync schedule");
        assertEquals("Every week", schedule.getString(schedule.getSelectedIndex()));
        // Index 4 is Every five minutes, so the next sync is booked 300000 ms after saving; the
        // check allows 10000 ms more for the save itself.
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

    @Test
    public void deactivateWipesTheAccountAfterConfirming() throws Exception {
        // File record stores, wiped first, let the restart at the end show whether deactivation
        // removed the account.
        Phone.wipe();
        openSettings("file", "judy");
        Phone.select("Account details");
        assertTrue(Phone.text(Phone.waitFor("Account details")).startsWith("Account: judy \n"));
        Phone.choose("Deactivate");
        Phone.waitFor("Deactivate?");
        Phone.choose("No");
        Phone.waitFor("Settings");
        // Saving the schedule books a background alarm, so the check after deactivating shows that
        // it was cancelled.
        Phone.select("Launch schedule");
        Phone.waitFor("Sync schedule");
        Phone.choose("Save");
        Phone.waitFor("Sync schedule");
        Phone.choose("Close");
        Phone.waitFor("Settings");
        Phone.select("Account details");
        Phone.waitFor("Account details");
        Phone.choose("Deactivate");
        Phone.waitFor("Deactivate?");
        Phone.choose("Yes");
        Phone.waitForEnd("Deactivate?");
        // Registering 0 returns the alarm booked before; 0 means deactivation left none.
        assertEquals(0, PushRegistry.registerAlarm("com.gartanix.applications.autosync.BackgroundSyncMIDlet", 0));
        Phone.start("AutosyncMIDlet", "file");
        // The restarted app asks for the terms again, as a fresh phone does.
        Phone.waitFor("Terms of use");
    }

    @Test
    public void helpOpensTheHelpAddress() throws Exception {
        openSettings("memory", "kim");
        Phone.select("Help");
        Phone.waitForRequest("http://help.example");
    }

    @Test
    public void historyShowsTheLastBackupAndUpdate() throws Exception {
        SyncTest.backUpThreeContacts("liam");
        // An update right after the backup, with nothing changed, receives nothing and skips all
        // three contacts.
        Phone.select("Update");
        Phone.waitFor("Update complete");
        Phone.choose("Back");
        Phone.waitFor("Autosync");
        Phone.select("Settings");
        Phone.waitFor("Settings");
        Phone.select("History");
        String history = Phone.text(Phone.waitFor("History"));
        // Each date starts with the three-letter day and month names that Date.toString gives;
        // (?s) lets .* run across lines.
        assertTrue(history, history.matches("(?s)Last backup: \\w{3} \\w{3} .*\nContacts sent: 3\n.*"
                + "Last update: \\w{3} \\w{3} .*\nContacts received: 0\nContacts skipped, unchanged: 3\n.*"));
    }

    @Test
    public void largeFontIsKeptForTheNextStart() throws Exception {
        Phone.wipe();
        openSettings("file", "mia");
        Phone.select("Font size");
        List sizes = (List) Phone.waitFor("Choose the font size");
        // Index 0 is the default size and index 1 the large one.
        assertEquals(0, sizes.getSelectedIndex());
        sizes.setSelectedIndex(1, true);
        Phone.choose("Save");
        Phone.waitFor("Settings");
        // The restart skips the terms and the login, since the file stores keep the account, and
        // goes to the tip.
        Phone.start("AutosyncMIDlet", "file");
        Phone.waitFor("Tip");
        Phone.choose("No");
        Phone.waitFor("Backup");
        Phone.choose("Close");
        Phone.waitFor("Autosync");
        Phone.select("Settings");
        Phone.waitFor("Settings");
        Phone.select("Font size");
        assertEquals(1, ((List) Phone.waitFor("Choose the font size")).getSelectedIndex());
    }

    @Test
    public void versionShowsTheSuiteVersionAndBuild() throws Exception {
        openSettings("memory", "noah");
        Phone.select("Version");
        assertEquals("Version: 1.0.0\n\nBuild: Full production", Phone.text(Phone.waitFor("Version")));
    }
}
