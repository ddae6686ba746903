/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks: see README, "Stand-ins".
 * A contact keeps UID, REV, BDAY, PHOTO and ADR as fields, and every other vCard line as it
 * stands.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Contact {

    public static final int ADDR = 100;
    public static final int BIRTHDAY = 101;
    public static final int PHOTO = 110;
    public static final int REVISION = 116;
    public static final int UID = 117;
    public static final int ATTR_NONE = 0;

    private static int lastUid;

    final ContactList list;
    final Vector lines = new Vector();
    final Hashtable fields = new Hashtable();

    Contact(ContactList list) {
        this.list = list;
    }

    /** A copy of the other contact, lines and fields, for the list. */
    Contact(ContactList list, Contact other) {
        this(list);
        for (Enumeration e = other.lines.elements(); e.hasMoreElements();) {
            lines.addElement(e.nextElement());
        }
        for (Enumeration e = other.fields.keys(); e.hasMoreElements();) {
            Object field = e.nextElement();
            fields.put(field, ((Vector) other.fields.get(field)).clone());
        }
    }

    private Vector values(int field) {
        Vector values = (Vector) fields.get(new Integer(field));
        if (values == null) {
            values = new Vector();
            fields.put(new Integer(field), values);
        }
        return values;
    }

    void add(int field, Object value) {
        values(field).addElement(value);
    }

    Object value(int field, int index) {
        return values(field).elementAt(index);
    }

    public int countValues(int field) {
        return values(field).size();
    }

    public String getString(int field, int index) {
        return (String) value(field, index);
    }

    public long getDate(int field, int index) {
        return ((Long) value(field, index)).longValue();
    }

    public byte[] getBinary(int field, int index) {
        return (byte[]) value(field, index);
    }

    /**
     * The attributes are dropped here, while JSR 75 keeps them with the value.
     */
    public void addString(int field, int attributes, String value) {
        add(field, value);
    }

    public void setString(int field, int index, int attributes, String value) {
        values(field).setElementAt(value, index);
    }

    public void addDate(int field, int attributes, long value) {
        add(field, new Long(value));
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(value, offset, copy, 0, length);
        add(field, copy);
    }

    public void removeValue(int field, int index) {
        values(field).removeElementAt(index);
    }

    /** Stores the contact in its list and file, giving it a new UID when it has none. */
    public void commit() throws PIMException {
        if (list == null) {
            throw new PIMException("The contact is in no list");
        }
        giveUid();
        list.store(this);
    }

    /** Adds a new UID, unique on this phone, when the contact has none. */
    void giveUid() {
        synchronized (Contact.class) {
            if (countValues(UID) == 0) {
                lastUid = Math.max(lastUid + 1, (int) (System.currentTimeMillis() / 1000 % 100000000));
                addString(UID, ATTR_NONE, "u" + lastUid);
            }
        }
    }
}
