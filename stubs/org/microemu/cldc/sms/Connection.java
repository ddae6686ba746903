/*
 * Stand-in for the phone's SMS sending, which MicroEmulator lacks: see README, "Stand-ins".
 * MicroEmulator opens sms://number through this class. Each message sent is appended to the outbox
 * file named by the system property autosync.outbox (default outbox.txt in the working folder), as
 * one line: the number, a tab, then the text.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring("sms://".length());
        return this;
    }

    /**
     * The type is ignored, so a binary message type still gives a text message, unlike JSR 120.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        FileOutputStream out = new FileOutputStream(System.getProperty("autosync.outbox", "outbox.txt"), true);
        try {
            out.write((number + "\t" + ((Text) msg).text + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
