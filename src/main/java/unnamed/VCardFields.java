package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.pim.Contact;

/**
 * Maps supported vCard fields to their Contact field codes and prefixes: PHOTO, ADR (ADDR) and
 * BDAY (BIRTHDAY).
 */
public final class VCardFields {
    /*
     * fields supported by autosync vcard
     * photo, address and birthday
     */

    public static String[] fieldNames = {"PHOTO", "ADR", "BDAY"};//photo base64 encoded
    //vcard corresponding field defintions

    public static int[] fieldCodes = {
        Contact.PHOTO, Contact.BIRTHDAY
    };

    /**
     * This simple method return field code for supported fields
     * for unsupported field it return 0
     */
    public static int codeFor(String field) {

        // Throws NullPointerException on a null field; matching is case-sensitive.
        if (field.equals("PHOTO")) {
            //supported 
            return Contact.PHOTO;
        } else if (field.equals("ADR")) {
            //supported
            return Contact.ADDR;
        } else if (field.equals("BDAY")) {
            //supported
            return Contact.BIRTHDAY;
        }
        //invalid return 0 .. not supported
        return 0;
    }

    /**
     * Any unknown code gives the empty string.
     */
    public static String nameFor(int code) {
        String key = "";
        switch (code) {
            case Contact.PHOTO:
                key = "PHOTO";
                break;
            case Contact.ADDR:
                key = "ADR";
                break;
            case Contact.BIRTHDAY:
                key = "BDAY";
                break;
            default:
                key = "";

        }
        return key;
    }

    /**
     * This simple method returns the vcard line prefix for supported fields
     * and an empty string for any other code
     */
    public static String prefixFor(int field) {
        String type = "";
        switch (field) {
            case Contact.PHOTO:
                type = "PHOTO;ENCODING=BASE64:";
                break;
            case Contact.ADDR:
                type = "ADR;";
                break;
            case Contact.BIRTHDAY:
                type = "BDAY:";
                break;
        }
        return type;
    }

    /**
     * Simple method to format a given date for vcard
     * as yyyyMMdd
     */
    public static String formatDate(long milis) {
        //1.first convert this long to a date for reference
        //2. get year, month, and day from this date
        //3. create format yyyyMMdd and return
        Date date = new Date(milis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added; 5 March 2021 gives "20210305".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Years before 1000 are not padded to four digits.
        return "" + year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    /**
     * This should parse birthday date from vcard into
     * java milis
     */
    public static long parseDate(String value) {
        //convert yyyyMMdd or yyyy-MM-dd to java milis .. long
        Calendar cal = Calendar.getInstance();
        int year, month, day;
        final int separator = value.indexOf('-');
        if (separator < 0) {
            // The compact form is read as yyyyMMdd, so "19900704" gives 1990, 7, 4.
            year = Integer.valueOf(value.substring(0, 4));
            month = Integer.valueOf(value.substring(4, 6));
            // Everything after the month becomes the day, and non-digits throw
            // NumberFormatException.
            day = Integer.valueOf(value.substring(6));
        } else {
            year = Integer.valueOf(value.substring(0, 4));
            // The dashed form is read as yyyy-MM-dd at fixed offsets; "1990-07-04" gives 1990, 7,
            // 4.
            month = Integer.valueOf(value.substring(5, 7));
            day = Integer.valueOf(value.substring(8));
        }
        // Time-of-day fields keep the current clock values, so the result is not midnight.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);

        Date date = cal.getTime();
        return date.getTime();
    }
}
