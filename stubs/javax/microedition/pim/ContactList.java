/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks: see README, "Stand-ins".
 * The list reads the contacts file when it opens and writes it back on every commit and removal.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList {

    private final String path;
    private final int mode;
    private final Vector contacts = new Vector();

    ContactList(String path, int mode) throws PIMException {
        this.path = path;
        this.mode = mode;
        if (new File(path).exists()) {
            Contact[] read;
            try {
                InputStream in = new FileInputStream(path);
                try {
                    read = PIM.getInstance().fromSerialFormat(in, "UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
            boolean missingUid = false;
            for (int i = 0; i < read.length; i++) {
                Contact contact = new Contact(this, read[i]);
                contacts.addElement(contact);
                // as on a phone, every stored contact has a UID
                missingUid |= contact.countValues(Contact.UID) == 0;
                contact.giveUid();
            }
            if (missingUid) {
                write();
            }
        }
    }

    public Enumeration items() throws PIMException {
        return ((Vector) contacts.clone()).elements();
    }

    /** The contacts holding every string value that the template holds. */
    public Enumeration items(Contact template) throws PIMException {
        Vector found = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = (Contact) contacts.elementAt(i);
            boolean match = true;
            for (Enumeration e = template.fields.keys(); match && e.hasMoreElements();) {
                int field = ((Integer) e.nextElement()).intValue();
                for (int j = 0; match && j < template.countValues(field); j++) {
                    match = false;
                    for (int k = 0; k < contact.countValues(field); k++) {
                        match |= template.value(field, j).equals(contact.value(field, k));
                    }
                }
            }
            if (match) {
                found.addElement(contact);
            }
        }
        return found.elements();
    }

    public Contact createContact() {
        return new Contact(this);
    }

    /** A copy of the contact that belongs to this list; it is stored on commit. */
    public Contact importContact(Contact contact) {
        return new Contact(this, contact);
    }

    public void removeContact(Contact contact) throws PIMException {
        if (!contacts.removeElement(contact)) {
            throw new PIMException("The contact is not in the list");
        }
        save();
    }

    /**
     * Closing does nothing in this stub, unlike JSR 75, where any later call on a closed list
     * throws PIMException.
     */
    public void close() throws PIMException {
    }

    void store(Contact contact) throws PIMException {
        if (!contacts.contains(contact)) {
            contacts.addElement(contact);
        }
        save();
    }

    private void save() throws PIMException {
        // A read-only list gives PIMException here on commit or removal, where JSR 75 throws
        // SecurityException.
        if (mode == PIM.READ_ONLY) {
            throw new PIMException("The list is open read-only");
        }
        write();
    }

    private void write() throws PIMException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < contacts.size(); i++) {
            PIM.getInstance().toSerialFormat((Contact) contacts.elementAt(i), data, "UTF-8", "VCARD/2.1");
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                data.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }
}
