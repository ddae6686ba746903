/*
 * Each test opens the main menu of a newly registered phone and checks one entry: About shows its
 * address and asks the phone to open it, Tell a friend closes back to the menu, and Exit ends the
 * app.
 */
package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

import server.SyncServer;

/**
 * Jobs 7, 8 and 15: About, Tell a friend and Exit on the main menu.
 */
public class MenuTest {

    /**
     * The server is started once for the class, since openMenu registers through it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SyncServer.main(new String[] {"8855"});
    }

    @Test
    public void aboutShowsItsTextAndOpensItsAddress() throws Exception {
        RegisterTest.openMenu("memory", "olga");
        Phone.select("About");
        assertTrue(Phone.text(Phone.waitFor("About")).contains("For news and help, visit:\n\nhttp://autosync.example/\n"));
        // Go to makes the app ask the phone to open the address, which waitForRequest finds among
        // the emulator's messages.
        Phone.choose("Go to");
        Phone.waitForRequest("http://autosync.example/");
        Phone.choose("Back");
        Phone.waitFor("Autosync");
    }

    @Test
    public void tellAFriendClosesBackToTheMenu() throws Exception {
        RegisterTest.openMenu("memory", "pete");
        Phone.select("Tell a friend");
        assertEquals("Tell your friends about Autosync: their contacts are safe with it too.",
                Phone.text(Phone.waitFor("Tell a friend")));
        Phone.choose("Close");
        Phone.waitFor("Autosync");
    }

    @Test
    public void exitEndsTheApp() throws Exception {
        RegisterTest.openMenu("memory", "quinn");
        Phone.choose("Exit");
        Phone.waitForEnd("Autosync");
    }
}
