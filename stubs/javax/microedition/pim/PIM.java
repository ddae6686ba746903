/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks: see README, "Stand-ins".
 * The phone's contact book is a vCard 2.1 file, named by the system property autosync.contacts
 * (default contacts.vcf in the working folder). Cards are written with their properties in a fixed
 * order, so the same contact always gives the same bytes.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /** Opens the contact book, read from its file now. */
    public ContactList openPIMList(int type, int mode) throws PIMException {
        // Any type but CONTACT_LIST gives PIMException and the mode goes unchecked here, unlike
        // JSR 75, which throws IllegalArgumentException for an unknown type or mode.
        if (type != CONTACT_LIST) {
            throw new PIMException("Only the contact list is there");
        }
        return new ContactList(System.getProperty("autosync.contacts", "contacts.vcf"), mode);
    }

    /** Writes the contact as a vCard 2.1 ending in END:VCARD and CRLF. */
    public void toSerialFormat(Contact contact, OutputStream os, String enc, String dataFormat)
            throws PIMException {
        // The data format is ignored and every card is written as vCard 2.1, unlike JSR 75, which
        // throws IllegalArgumentException for a format it does not support and reads a null
        // encoding as UTF-8.
        StringBuffer card = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        for (Enumeration e = contact.lines.elements(); e.hasMoreElements();) {
            card.append(e.nextElement()).append("\r\n");
        }
        for (int i = 0; i < contact.countValues(Contact.ADDR); i++) {
            card.append("ADR").append(contact.value(Contact.ADDR, i)).append("\r\n");
        }
        for (int i = 0; i < contact.countValues(Contact.BIRTHDAY); i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new java.util.Date(contact.getDate(Contact.BIRTHDAY, i)));
            card.append("BDAY:").append(cal.get(Calendar.YEAR) * 10000
                    + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)).append("\r\n");
        }
        for (int i = 0; i < contact.countValues(Contact.PHOTO); i++) {
            card.append("PHOTO;ENCODING=BASE64:")
                    .append(Base64.getEncoder().encodeToString(contact.getBinary(Contact.PHOTO, i))).append("\r\n");
        }
        for (int i = 0; i < contact.countValues(Contact.REVISION); i++) {
            card.append("REV:").append(contact.value(Contact.REVISION, i)).append("\r\n");
        }
        for (int i = 0; i < contact.countValues(Contact.UID); i++) {
            card.append("UID:").append(contact.getString(Contact.UID, i)).append("\r\n");
        }
        card.append("END:VCARD\r\n");
        try {
            os.write(card.toString().getBytes(enc));
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    /** Reads every vCard of the stream; the contacts belong to no list. */
    public Contact[] fromSerialFormat(InputStream is, String enc) throws PIMException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                data.write(buffer, 0, n);
            }
            Vector cards = new Vector();
            Contact contact = null;
            // A null encoding ends here in a PIMException, where JSR 75 reads the stream as UTF-8.
            String[] lines = new String(data.toByteArray(), enc).split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String name = line.indexOf(':') < 0 ? line : line.substring(0, line.indexOf(':'));
                String value = line.substring(name.length() == line.length() ? line.length() : name.length() + 1);
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    contact = new Contact(null);
                } else if (contact == null || line.length() == 0 || name.equalsIgnoreCase("VERSION")) {
                    continue;
                } else if (line.equalsIgnoreCase("END:VCARD")) {
                    cards.addElement(contact);
                    contact = null;
                } else if (name.equalsIgnoreCase("UID")) {
                    contact.addString(Contact.UID, Contact.ATTR_NONE, value);
                } else if (name.equalsIgnoreCase("REV")) {
                    contact.add(Contact.REVISION, value);
                } else if (name.equalsIgnoreCase("BDAY")) {
                    String digits = value.replace("-", "");
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)) - 1,
                            Integer.parseInt(digits.substring(6, 8)));
                    contact.addDate(Contact.BIRTHDAY, Contact.ATTR_NONE, cal.getTime().getTime());
                } else if (name.toUpperCase().startsWith("PHOTO")) {
                    byte[] photo = Base64.getMimeDecoder().decode(value);
                    contact.addBinary(Contact.PHOTO, Contact.ATTR_NONE, photo, 0, photo.length);
                } else if (name.toUpperCase().startsWith("ADR")) {
                    contact.add(Contact.ADDR, line.substring(3));
                } else {
                    contact.lines.addElement(line);
                }
            }
            Contact[] result = new Contact[cards.size()];
            cards.copyInto(result);
            return result;
        } catch (Exception e) {
            throw new PIMException(e.toString());
        }
    }
}
