package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/********************************************************************************

class  SyncRecord
-----------------------

  details:
  serializable record of one synchronized item:
  - display name
  - identifier
  - address
  - note
  - done flag and timestamp
*********************************************************************************/
public final class SyncRecord {

    private boolean   done;
    private String    displayName;
    private String    address;
    private String    note;
    private String    identifier;
    private long      lastModified;

    public final boolean isDone()
    {
        return done;
    }

    /**
     * The success flag is ignored; done is always set to true.
     */
    public final void markDone(boolean success)
    {
        done = true;
    }

    /**
     * Stores the given error text as the record's note.
     */
    public final void setNote(String error)
    {
        note = error;
    }

    public final String getDisplayName()
    {
        return displayName;
    }

    public final void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public final String getAddress()
    {
        return address;
    }

    public final void setAddress(String address)
    {
        this.address = address;
    }

    public final String getIdentifier()
    {
        return identifier;
    }

    public final void setIdentifier(String identifier)
    {
        this.identifier = identifier;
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
			dos.writeUTF(displayName);
			dos.writeUTF(identifier);
			dos.writeUTF(address);
			dos.writeUTF(note);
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
     * Read order must mirror toBytes. On failure, the fields read so far stay set and the rest
     * keep their defaults.
     */
    private SyncRecord fromBytes(byte[] serialized)
    {
    	 try 
    	 {
     		ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
     		DataInputStream dis = new DataInputStream(bais);
     		this.displayName = dis.readUTF();
     		this.identifier = dis.readUTF();
     		this.address = dis.readUTF();
     		this.note = dis.readUTF();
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
        this.displayName = "";
        this.address = "";
        this.note = "";
        this.identifier = "";
    }

    /**
     * Null input skips fromBytes and leaves every string field null, unlike the default
     * constructor, which sets them to "".
     */
    public SyncRecord(byte[] serialized)
    {
        if (serialized != null)
        {
            fromBytes(serialized);
        }
    }
}
