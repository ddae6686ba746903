/*
 * Checks the parts the app tests rest on by calling them directly: Digest against SHA-1 digests
 * with input fed in pieces, MessageService.load and getString on a small strings file, the two
 * vCard date forms, and RestClient.scheduleNextSync against booked and scheduled times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/**
 * The rules the jobs rest on: the SHA-1 that decides what a sync skips, the strings file, the
 * vCard dates and the times of the next sync.
 */
public class RulesTest {

    /**
     * Feeds the text to a new Digest in pieces of the given size, the last one shorter, and
     * returns the 20-byte result as hex; the 56-byte text with piece 7 gives eight updates of 7
     * bytes.
     */
    private static String sha1(String text, int piece) {
        Digest digest = new Digest();
        byte[] data = text.getBytes();
        for (int i = 0; i < data.length; i += piece) {
            digest.update(data, i, Math.min(piece, data.length - i));
        }
        byte[] out = new byte[20];
        digest.digest(out, 0);
        return RestClient.bytesToHex(out);
    }

    @Test
    public void digestIsSha1() {
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", sha1("", 1));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc", 1));
        // The 56-byte message pads into two 64-byte blocks, so pieces of 1, 7 and all 56 bytes
        // test updates across a block edge.
        String twoBlocks = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1(twoBlocks, 1));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1(twoBlocks, 7));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1(twoBlocks, twoBlocks.length()));
    }

    @Test
    public void stringsAreReadFromKeyValueLines() throws Exception {
        MessageService strings = new MessageService();
        // a blank first line, and a last value whose \u00e9 the 256th byte splits
        String lines = "\n# note=no\r\nA=one\r\nB=x=y\nno value\nC={1} of {0}\nD=";
        // The 49 characters of lines plus 206 x's fill bytes 1 to 255, so the two UTF-8 bytes of
        // the accented letter are bytes 256 and 257.
        String wide = new String(new char[255 - lines.length()]).replace('\0', 'x') + "\u00e9";
        strings.load(new ByteArrayInputStream((lines + wide).getBytes("UTF-8")));
        assertEquals("one", strings.getString("A"));
        assertEquals("x=y", strings.getString("B"));
        // {1} takes the second argument and {0} the first, giving 2 of 5.
        assertEquals("2 of 5", strings.getString("C", new String[] {"5", "2"}));
        assertEquals(wide, strings.getString("D"));
        assertNull(strings.getString("# note"));
        assertNull(strings.getString("no value"));
    }

    @Test
    public void vcardDatesReadBothFormsAndPad() {
        assertEquals("19900704", VCardFields.formatDate(VCardFields.parseDate("19900704")));
        assertEquals("19900704", VCardFields.formatDate(VCardFields.parseDate("1990-07-04")));
        Calendar cal = Calendar.getInstance();
        cal.set(2021, Calendar.DECEMBER, 31);
        // Only the date is compared; cal.set leaves the current time of day.
        assertEquals("20211231", VCardFields.formatDate(cal.getTime().getTime()));
    }

    @Test
    public void nextSyncIsTheLastSyncPlusTheSchedule() throws Exception {
        Phone.start("AutosyncMIDlet", "memory");
        String background = "com.gartanix.applications.autosync.BackgroundSyncMIDlet";
        long day = 24L * 60 * 60 * 1000;
        long last = System.currentTimeMillis() - day;
        RestClient.saveRecord("lsd", Long.toString(last).getBytes());
        // booked at the predicted time already: left as it is
        RestClient.saveRecord("nsd", Long.toString(last + 7 * day).getBytes());
        assertEquals(last + 7 * day, RestClient.scheduleNextSync());
        // Registering 0 reads and clears the booked alarm; 0 shows that a booking already at the
        // predicted time books none.
        assertEquals(0, PushRegistry.registerAlarm(background, 0));
        // booked later than a new schedule gives: booked again
        RestClient.saveRecord("lsd", Long.toString(last).getBytes());
        RestClient.saveSyncSchedule(0);
        // Schedule 0 gives one day after the last sync.
        assertEquals(last + day, RestClient.scheduleNextSync());
        assertEquals(last + day, PushRegistry.registerAlarm(background, 0));
        assertEquals(last + day, RestClient.loadNextSyncDate());
        // six months do not overflow
        RestClient.saveRecord("nsd", "-1".getBytes());
        RestClient.saveSyncSchedule(3);
        long sixMonths = RestClient.scheduleNextSync() - RestClient.loadLastSyncDate();
        // 180 days is 15552000000 ms, past the int limit of 2147483647; the check allows a minute
        // either way.
        assertEquals(180 * day, sixMonths, 60000);
    }
}
