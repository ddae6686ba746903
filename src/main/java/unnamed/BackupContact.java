package unnamed;

/**
 * This class  is just the representation of a single contact on server.
 */
public final class BackupContact {

	/**
	 * UID of the contact.
	 * */
    private String uid;
    /**
     *  Hash of the contact vcard sent to server.
     */
    private String hash;
    /**
     * Is it marked as deleted on server. This is
     * special string said by server.
     */
    private String flag;
    /**
     * Flag used to mark that this contact is available on both the server and this device.
     */
    private boolean synced=false;
    /**
     *The id of the device this contact uploaded from.
     */
    private String deviceId;


    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getHash() {
        return hash;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final String getFlag() {
        return flag;
    }

    public final void setFlag(String flag) {
        this.flag = flag;
    }
    /**
     * Always sets synced to true; the argument is not read. Nothing clears the flag, so a contact
     * object stays marked synced for as long as it exists.
     */
    public final void markSynced(boolean state) {
        synced=true;
    }

    public final boolean isSynced() {
        return synced;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String devId) {
        deviceId=devId;
    }
}
