package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

import server.SyncServer;

/**
 * Job 2: registering a new account, the same name again, and a login with a wrong password.
 */
public class RegisterTest {

    static void register(String rms, String name, String password, String button, String answer) throws Exception {
        Phone.start("AutosyncMIDlet", rms);
        Phone.waitFor("Terms of use");
        Phone.choose("OK");
        Phone.waitFor("Login");
        Phone.type("User name", name);
        Phone.type("Password", password);
        Phone.press(button);
        Phone.waitFor("Registration");
        long end = System.currentTimeMillis() + 30000;
        while (Phone.text(Phone.current()).startsWith("Registering") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(answer, Phone.text(Phone.current()));
    }

    /** A fresh phone, registered as name, on its main menu. */
    static void openMenu(String rms, String name) throws Exception {
        register(rms, name, "secret", "Register", "This phone is registered. Choose OK to go on.");
        Phone.choose("OK");
        Phone.waitFor("Tip");
        Phone.choose("No");
        Phone.waitFor("Backup");
        Phone.choose("Close");
        Phone.waitFor("Autosync");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        SyncServer.main(new String[] {"8855"});
    }

    @Test
    public void registersOnceAndRefusesTheRest() throws Exception {
        Files.deleteIfExists(Paths.get("outbox.txt"));
        register("memory", "alice", "secret", "Register", "This phone is registered. Choose OK to go on.");
        assertTrue(new String(Files.readAllBytes(Paths.get("outbox.txt")), "UTF-8")
                .contains("<Action>Initialize</Action>"));
        Phone.choose("OK");
        Phone.waitFor("Tip");

        register("memory", "alice", "other", "Register", "This user name is taken already. Please choose another one, or log in.");
        register("memory", "alice", "wrong", "Login", "The user name or the password is wrong.");
    }
}
