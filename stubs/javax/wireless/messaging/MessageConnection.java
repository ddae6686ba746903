/*
 * Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator lacks: see README,
 * "Stand-ins". Messages are sent by org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    public void send(Message msg) throws IOException;
}
