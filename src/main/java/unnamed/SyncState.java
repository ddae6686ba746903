/*
 * Keeps the counters of one synchronization run, namely total, failed, skipped and deleted,
 * together with a label and the last error code. toBytes writes them with a DataOutputStream and
 * fromBytes reads them back in the same order into this object. Defaults are label UNKNOWN, zero
 * counts and lastError -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/********************************************************************************

class  SyncState
-----------------------

  details:
  main purpose of this class is to keep
  the state of synchronization:
  - label
  - number of contacts processed
  - number of contacts failed/skipped/deleted
  - last error

*********************************************************************************/
public final class SyncState
{
	private String label = "UNKNOWN";
	private int total = 0;
	private int failed = 0;
	private int skipped = 0;
	private int deleted = 0;
	/**
	 * -1 until setLastError stores a code; it is only read back through serialization.
	 */
	private int lastError = -1;

	public final void setLastError(int lastError)
    {
        this.lastError = lastError;
    }

    public final int getDeleted()
    {
        return deleted;
    }

    public final void setDeleted(int deleted)
    {
        this.deleted = deleted;
    }

    public final int getFailed()
    {
        return failed;
    }

    public final void setFailed(int failed)
    {
        this.failed = failed;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final int getSkipped()
    {
        return skipped;
    }

    public final void setSkipped(int skipped)
    {
        this.skipped = skipped;
    }

    public final int getTotal()
    {
        return total;
    }

    public final void setTotal(int total)
    {
        this.total = total;
    }

    
    /**
     * Returns null when writing fails, for example when setLabel stored null or a label whose
     * encoding is over 65535 bytes.
     */
    public final byte[] toBytes()
    {
    	byte[] result = null;
    	ByteArrayOutputStream baos = null;
    	try
		{
			baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(label);
			dos.writeInt(total);
			dos.writeInt(failed);
			dos.writeInt(skipped);
			dos.writeInt(deleted);
			dos.writeInt(lastError);
			result = baos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return result;
    }

    /**
     * Overwrites this object field by field and returns it. If the bytes end early or are
     * malformed, the fields read before the failure are replaced and the rest keep their values;
     * null input throws inside the try and leaves all fields unchanged.
     */
    public final SyncState fromBytes(byte[] serialized)
    {
    	try 
    	{
    		ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
    		DataInputStream dis = new DataInputStream(bais);
    		this.label = dis.readUTF();
    		this.total = dis.readInt();
    		this.failed = dis.readInt();
    		this.skipped = dis.readInt();
    		this.deleted = dis.readInt();
    		this.lastError = dis.readInt();
    	}
    	catch (Exception e) 
		{
    		e.printStackTrace();
    	}
    	return this;
    }
}
