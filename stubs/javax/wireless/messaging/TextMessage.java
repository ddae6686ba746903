/*
 * Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator lacks: see README,
 * "Stand-ins". Messages are sent by org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    public void setPayloadText(String data);
}
