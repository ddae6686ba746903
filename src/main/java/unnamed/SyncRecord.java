/*
 * Holds one server message's text, title, URI, language, done flag and modification time. toBytes
 * writes them with a DataOutputStream, and the byte-array constructor reads them back in the same
 * order. The no-argument constructor starts all strings as empty, so a fresh record can be
 * written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/********************************************************************************

class  SyncRecord
-----------------------

  details:
  serializable record of one server message:
  - text
  - title
  - uri
  - language
  - done flag and timestamp
*********************************************************************************/
public final class SyncRecord {

    /**
     * Set to true only by markDone; nothing in this class resets it to false.
     */
    private boolean   done;
    private String    text;
    private String    uri;
    private String    language;
    private String    title;
    /**
     * Set only by reading serialized bytes; a new record writes it as zero.
     */
    private long      lastModified;

    public final boolean isDone()
    {
        return done;
    }

    /**
     * The argument does not affect the result: done always becomes true.
     */
    public final void markDone(boolean success)
    {
        done = true;
    }

    /**
     * Stores the language of the message.
     */
    public final void setLanguage(String language)
    {
        this.language = language;
    }

    public final String getText()
    {
        return text;
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public final String getUri()
    {
        return uri;
    }

    public final void setUri(String uri)
    {
        this.uri = uri;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Serialize object to byte array.
     *
     * @return the serialized record, or null on failure
     */
    public final byte[] toBytes() 
    {   	
    	byte[] result = null;
    	ByteArrayOutputStream baos = null;
    	try
		{
			baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// writeUTF throws on a null string or on text whose encoding is over 65535 bytes; the
			// catch then returns null instead of partial bytes.
			dos.writeUTF(text);
			dos.writeUTF(title);
			dos.writeUTF(uri);
			dos.writeUTF(language);
			dos.writeBoolean(done);
			dos.writeLong(lastModified);
			result = baos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Reads fields in the order toBytes writes them. On short or malformed input the fields read
     * before the failure keep their new values, and the rest keep what they had.
     */
    private SyncRecord fromBytes(byte[] serialized)
    {
    	 try 
    	 {
     		ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
     		DataInputStream dis = new DataInputStream(bais);
     		this.text = dis.readUTF();
     		this.title = dis.readUTF();
     		this.uri = dis.readUTF();
     		this.language = dis.readUTF();
     		this.done = dis.readBoolean();
     		this.lastModified = dis.readLong();
     	}
     	catch (Exception e) 
 		{
     		e.printStackTrace();
     	}
    	return this;
    }

    /**
     * Default constructor.
     */
    public SyncRecord()
    {
        this.done = false;
        this.text = "";
        this.uri = "";
        this.language = "";
        this.title = "";
    }

    /**
     * Without field initializers, strings start null here; null input leaves them so, and toBytes
     * then returns null.
     */
    public SyncRecord(byte[] serialized)
    {
        if (serialized != null)
        {
            fromBytes(serialized);
        }
    }
}
