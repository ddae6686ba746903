/*
 * Each test writes three contacts to the address book file, registers and backs them up, then
 * edits the file and checks the counts a backup or an update reports. The server can hold a
 * request on a two-party CyclicBarrier, so a test can cancel, or start more work, while a backup
 * waits. The last test drives SyncManager directly and takes results through CompletionThread
 * listeners.
 */
package com.gartanix.applications.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import server.SyncServer;
import unnamed.AccountStore;
import unnamed.CompletionThread;
import unnamed.ContactBackup;
import unnamed.SyncManager;

/**
 * Jobs 4 and 5: backup sends what changed and deletes what the phone lost; update brings back
 * what the phone lost.
 */
public class SyncTest {

    private static final Path BOOK = Paths.get("contacts.vcf");

    @BeforeClass
    public static void startServer() throws Exception {
        SyncServer.main(new String[] {"8855"});
    }

    /** A fresh phone with three contacts, registered, that has made its first backup. */
    static void backUpThreeContacts(String name) throws Exception {
        // The second contact carries a birthday, which the update test checks comes back after a
        // round trip through the server.
        Files.write(BOOK, ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ant;Adam\r\nTEL;CELL:111\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Bee;Bea\r\nTEL;CELL:222\r\nBDAY:19800102\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Cat;Cy\r\nTEL;CELL:333\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        RegisterTest.register("memory", name, "secret", "Register", "This phone is registered. Choose OK to go on.");
        Phone.choose("OK");
        Phone.waitFor("Tip");
        Phone.choose("Yes");
        assertTrue(Phone.text(Phone.waitFor("Backup complete")).contains("Contacts sent: 3\n"));
        Phone.choose("Back");
        Phone.waitFor("Autosync");
    }

    private static String book() throws Exception {
        return new String(Files.readAllBytes(BOOK), "UTF-8");
    }

    @Test
    public void backupSendsChangesAndDeletesWhatThePhoneLost() throws Exception {
        backUpThreeContacts("carol");
        // Adam's number changes and Cat is removed, so the next backup sends 1, skips Bee as
        // unchanged and deletes 1 on the server; with (?s) the lazy .*? removes only Cat's card,
        // up to its own END.
        Files.write(BOOK, book().replace("TEL;CELL:111", "TEL;CELL:999")
                .replaceFirst("(?s)BEGIN:VCARD\r\nVERSION:2.1\r\nN:Cat.*?END:VCARD\r\n", "").getBytes("UTF-8"));
        Phone.select("Backup");
        String summary = Phone.text(Phone.waitFor("Backup complete"));
        assertTrue(summary, summary.contains("Contacts sent: 1\n"));
        assertTrue(summary, summary.contains("Contacts skipped, unchanged: 1\n"));
        assertTrue(summary, summary.contains("Contacts deleted on the server: 1\n"));
    }

    @Test
    public void cancelWhileSendingEndsOnTheCancelledAlert() throws Exception {
        backUpThreeContacts("ivan");
        // Changing a number gives the backup a contact to send, whose request the server then
        // holds.
        Files.write(BOOK, book().replace("TEL;CELL:111", "TEL;CELL:999").getBytes("UTF-8"));
        RegisterTest.cancelWhileHeld(() -> Phone.select("Backup"), "Backup");
        assertEquals("The backup was cancelled.", Phone.text(Phone.waitFor("Cancelled")));
    }

    @Test
    public void updateBringsBackWhatThePhoneLost() throws Exception {
        backUpThreeContacts("dave");
        // Removing Bee leaves the update one contact to bring back and two to skip; the restored
        // card must keep its birthday.
        Files.write(BOOK, book().replaceFirst("(?s)BEGIN:VCARD\r\nVERSION:2.1\r\nN:Bee.*?END:VCARD\r\n", "")
                .getBytes("UTF-8"));
        Phone.select("Update");
        String summary = Phone.text(Phone.waitFor("Update complete"));
        assertTrue(summary, summary.contains("Contacts received: 1\n"));
        assertTrue(summary, summary.contains("Contacts skipped, unchanged: 2\n"));
        assertTrue(book().contains("N:Bee;Bea\r\nTEL;CELL:222\r\nBDAY:19800102\r\n"));
    }

    /**
     * An update started while a backup waits on the server: both end and report their own result,
     * and a result listener that comes after the end still gets it.
     */
    @Test
    public void updateStartedWhileABackupRunsLetsBothEnd() throws Exception {
        backUpThreeContacts("olga");
        Files.write(BOOK, book().replace("TEL;CELL:111", "TEL;CELL:999").getBytes("UTF-8"));
        // AccountStore is set up with the running MIDlet before SyncManager is asked for.
        AccountStore.init(MIDletBridge.getCurrentMIDlet());
        SyncManager manager = SyncManager.getInstance();
        BlockingQueue<Integer> backupResult = new LinkedBlockingQueue<Integer>();
        BlockingQueue<Integer> updateResult = new LinkedBlockingQueue<Integer>();
        CyclicBarrier hold = new CyclicBarrier(2);
        SyncServer.hold = hold;
        ContactBackup backup = manager.startBackup();
        new CompletionThread(backup, backupResult::add);
        // Returns once the server holds the backup's request; clearing hold next lets the update's
        // requests through without waiting.
        hold.await(30, TimeUnit.SECONDS);
        SyncServer.hold = null;
        new CompletionThread(manager.startRestore(), updateResult::add);
        // The update ends with 127 while the backup is still held.
        assertEquals(Integer.valueOf(127), updateResult.poll(30, TimeUnit.SECONDS));
        // The second await lets the server answer the backup, which then ends with 127 too.
        hold.await(30, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(127), backupResult.poll(30, TimeUnit.SECONDS));
        // A listener added after the backup has ended still receives its result.
        new CompletionThread(backup, backupResult::add);
        assertEquals(Integer.valueOf(127), backupResult.poll(10, TimeUnit.SECONDS));
    }
}
