package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

import server.SyncServer;

/**
 * Job 2: registering a new account, the same name again, and a login with a wrong password.
 */
public class RegisterTest {

    /** A fresh phone on the login form, with the name and the password typed in. */
    static void fillLogin(String rms, String name, String password) throws Exception {
        // A fresh phone shows the terms before the login form.
        Phone.start("AutosyncMIDlet", rms);
        Phone.waitFor("Terms of use");
        Phone.choose("OK");
        Phone.waitFor("Login");
        Phone.type("User name", name);
        Phone.type("Password", password);
    }

    static void register(String rms, String name, String password, String button, String answer) throws Exception {
        fillLogin(rms, name, password);
        Phone.press(button);
        assertEquals(answer, answer());
    }

    /** The text of the alert that ends the registration, once its progress alert is gone. */
    static String answer() throws Exception {
        // After 30 s this returns whatever is shown, so the caller's assertEquals reports the
        // screen instead of a timeout.
        long end = System.currentTimeMillis() + 30000;
        // The progress alert has the same title, so the title alone does not mean the registration
        // has ended.
        while ((!"Registration".equals(Phone.current().getTitle())
                || Phone.text(Phone.current()).startsWith("Registering")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return Phone.text(Phone.current());
    }

    /**
     * Holds the server's answer to the request that the step sends, and cancels on the progress
     * screen meanwhile.
     */
    static void cancelWhileHeld(Runnable step, String progress) throws Exception {
        // A barrier of two: this thread and the server thread holding the answer.
        SyncServer.hold = new CyclicBarrier(2);
        step.run();
        // Passing the first await means the server has the request and is holding its answer.
        SyncServer.hold.await(30, TimeUnit.SECONDS);
        Phone.waitFor(progress);
        Phone.choose("Cancel");
        // The second await lets the server answer after Cancel.
        SyncServer.hold.await(30, TimeUnit.SECONDS);
        // Cleared so later requests are answered at once.
        SyncServer.hold = null;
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
        // Deleted so the check below sees only what this run sent.
        Files.deleteIfExists(Paths.get("outbox.txt"));
        register("memory", "alice", "secret", "Register", "This phone is registered. Choose OK to go on.");
        assertTrue(new String(Files.readAllBytes(Paths.get("outbox.txt")), "UTF-8")
                .contains("<Action>Initialize</Action>"));
        Phone.choose("OK");
        Phone.waitFor("Tip");

        // Same name with another password: refused.
        register("memory", "alice", "other", "Register", "This user name is taken already. Please choose another one, or log in.");
        // A login with a wrong password is refused too.
        register("memory", "alice", "wrong", "Login", "The user name or the password is wrong.");
    }

    @Test
    public void cancelWhileWaitingForTheServerEndsOnTheCancelledAlert() throws Exception {
        fillLogin("memory", "carol", "secret");
        cancelWhileHeld(() -> Phone.press("Register"), "Registration");
        assertEquals("The registration was cancelled.", answer());
    }
}
