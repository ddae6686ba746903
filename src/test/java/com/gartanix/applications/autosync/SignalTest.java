/*
 * Has the server carry one message, read from a tab-separated file of title, text and address, and
 * checks that the phone shows it after the first backup's summary but not after the second.
 */
package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

import server.SyncServer;

/**
 * Job 6: the server's message is shown once, after a backup's summary.
 */
public class SignalTest {

    @Test
    public void serverMessageIsShownOnce() throws Exception {
        Files.write(Paths.get("messages.txt"), "News\tAutosync 2 is out\thttp://autosync.example/2\n".getBytes("UTF-8"));
        SyncServer.main(new String[] {"8855", "messages.txt"});
        RegisterTest.register("memory", "grace", "secret", "Register", "This phone is registered. Choose OK to go on.");
        Phone.choose("OK");
        Phone.waitFor("Tip");
        // Yes on the tip starts the first backup.
        Phone.choose("Yes");
        Phone.waitFor("Backup complete");
        Phone.choose("Back");
        assertEquals("Autosync 2 is out\n", Phone.text(Phone.waitFor("News")));
        Phone.choose("Back");
        Phone.waitFor("Autosync");
        Phone.select("Backup");
        Phone.waitFor("Backup complete");
        // After the second backup, Back goes straight to the menu, so the message is not shown
        // again.
        Phone.choose("Back");
        Phone.waitFor("Autosync");
    }
}
