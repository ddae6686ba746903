package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The display strings of one locale, read from the bundled file of that locale, and the sending
 * of text messages.
 */
public final class MessageService extends LocalizedStrings
{
    /**
     * Reads the strings bundled for the locale, for example /en-US.properties.
     */
    public static MessageService load(String locale)
    {
        MessageService strings = new MessageService();
        // The leading slash names the file from the root of the jar, not from this class's
        // package.
        strings.load(MessageService.class.getResourceAsStream("/" + locale + ".properties"));
        return strings;
    }

    public String getString(String key)
    {
        return lookup(key);
    }

    /**
     * The text of key with each {0}, {1} ... replaced by the argument of that index.
     */
    public String getString(String key, String[] args)
    {
        String text = lookup(key);
        // A missing key ends the loop at once and returns null.
        for (int i = 0; text != null && i < args.length; i++)
        {
            String mark = "{" + i + "}";
            // Only the first copy of each mark is replaced. An argument that holds a later mark
            // gets that mark replaced too.
            int pos = text.indexOf(mark);
            if (pos != -1)
            {
                // "Sent {0} of {1}" with {"3", "5"} becomes "Sent 3 of 5".
                text = text.substring(0, pos) + args[i] + text.substring(pos + mark.length());
            }
        }
        return text;
    }

    /**
     * Sends the text as an SMS to the number.
     */
    public static void sendMessage(String number, String text) throws IOException
    {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try
        {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        }
        finally
        {
            // Closed in finally, so a failed send still releases the connection.
            connection.close();
        }
    }
}
