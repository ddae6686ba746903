/*
 * Stand-in for the phone's PIM API (JSR 75), which MicroEmulator lacks: see README, "Stand-ins".
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
