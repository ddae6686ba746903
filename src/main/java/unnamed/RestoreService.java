/*
 * Runs a restore of contacts from the server into the device's PIM contact list, as one reused
 * session object. A caller gets it with getInstance(mode) and calls init() to open the device
 * store and count its contacts. It then sends getRequestXml() to the URL set by getHttpClient(),
 * passes the response to load() to fill the server contact list and the restore id, and finally
 * calls performTask() and finish(). performTask() skips contacts whose exported vCard hash matches
 * the server's, downloads and stores the rest, and posts a map entry for each stored one; in
 * replace mode it also deletes selected device contacts. The running flag, the shared RestClient
 * and the deviceContacts table link these steps, and cancel() may be called from another thread to
 * stop the loops.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.pim.Contact;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only one instance exists, reached through getInstance, so counters, lists and the restore id
 * carry over between runs until init(), load() or performTask() resets them.
 */
public final class RestoreService implements RegistrationSession
{
    /**
     * Cleared only by cancel(); every long loop checks it so a cancel stops work between items
     * rather than mid-request.
     */
    private volatile boolean running;
    /**
     * Set to 8 at the start of load() and otherwise changed only through setStatus(); getStatus()
     * returns it as is.
     */
    private int state;
    /**
     * Taken from the id attribute of restore-response in load(). The signal, contact, map and
     * status URLs all embed it, so load() must have run before performTask() or finish() contact
     * the server.
     */
    private String restoreId;
    /**
     * Recorded from the type attribute by load() and only logged.
     */
    private String batchType;
    /**
     * Kept as the raw string the server sent in device_contacts; it is only logged.
     */
    private String serverDeviceContacts;
    /**
     * Starts as "replace". getInstance overwrites it on every call, and load() replaces it if the
     * response carries a mode attribute. performTask() deletes device contacts only when it equals
     * "replace", ignoring case.
     */
    private String mode;
    /**
     * Counted by init() for the restore request and counted again by performTask(), so after
     * performTask() it holds the second count.
     */
    private int deviceContactCount;
    /**
     * Contacts downloaded and stored during performTask(); finish() sends this number in the
     * received_contacts attribute.
     */
    int receivedContactCount;
    /**
     * Server entries dropped by filterDuplicates because the device copy hashes the same.
     */
    int skippedContactCount;
    /**
     * Server entries that could not be downloaded or stored; performTask() resets it, but init()
     * does not.
     */
    int failedContactCount;
    /**
     * Size of the contact list after filtering; progress event 2 reports it as the total.
     */
    private int totalContacts;
    int deletedContactCount;
    /**
     * Shared by getHttpClient(), mapContacts, downloadVCard and cancel(); each use sets its own
     * URL and method on it.
     */
    private RestClient httpClient;
    private static RestoreService instance;
    /**
     * BackupContact entries parsed from the restore response. filterDuplicates and
     * deleteUnmatchedContacts remove elements from it in place.
     */
    private Vector contacts;
    /**
     * Device UIDs whose server entry matched by uid but not by hash. filterDuplicates builds it
     * and deleteUnmatchedContacts deletes those contacts and removes their UIDs from it.
     */
    private Vector olderVersionUids;
    /**
     * Device contacts keyed by UID, filled in performTask(). Entries are removed as contacts are
     * skipped, stored or fail, so what remains is examined by the deletion pass.
     */
    private Hashtable deviceContacts;
    private CompletionListener listener;
    /**
     * Created and opened by init() and closed by finish(); performTask() and finish() both use it,
     * so init() must come first.
     */
    private ContactManager deviceStore;
    /**
     * Progress marker: -1 new, 1-2 during init, 3 once performTask starts contacting the server, 4
     * after restore, 5-6 while signalling. finish() sends the finish signal only when this is at
     * least 3.
     */
    private int phase;
    private String[][] headers;
    /**
     * Last status number read from a job-status reply. checkJobStatus polls on it and sets it back
     * to 0 before returning, so each call starts from 0.
     */
    private int serverStatus;
    
    /**
     * Private, so the only instance comes from getInstance. The client starts at the restore/new
     * URL built from the account values present at construction.
     */
    private RestoreService() {
        this.running = true;
        this.mode = "replace";
        this.deviceContactCount = 0;
        this.receivedContactCount = 0;
        this.skippedContactCount = 0;
        this.failedContactCount = 0;
        this.totalContacts = 0;
        this.deletedContactCount = 0;
        this.phase = -1;
        // Headers for XML bodies used by the signal and map POSTs.
        this.headers = new String[][] { { "Content-Type", "application/xml" }, { "Accept-Language", "en" } };
        this.serverStatus = 0;
        this.contacts = new Vector();
        this.httpClient = new RestClient(buildBaseUrl());
    }
    
    /**
     * Joins the server URL, subscription id and device id held by AccountStore. With server S, sub
     * id A and device id B it yields S + "subscription/A/device/B/restore/new". The server URL is
     * used as given, so it must end with a slash.
     */
    private static String buildBaseUrl() {
        final AccountStore accountStore = AccountStore.getInstance();
        return accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/device/" + accountStore.getDevId() + "/restore/new";
    }
    
    /**
     * Creates the instance on the first call only, but sets mode on every call, so the mode from
     * the latest call is the one sent and used.
     */
    public static RestoreService getInstance(final String mode) {
        if (RestoreService.instance == null) {
            RestoreService.instance = new RestoreService();
        }
        RestoreService.instance.mode = mode;
        return RestoreService.instance;
    }
    
    /**
     * Resets the shared client back to the "restore/new" URL, because performTask(), mapContacts and
     * downloadVCard leave it pointing elsewhere.
     */
    public final RestClient getHttpClient() {
        try {
            // If building or setting the URL fails, the error is only printed and the client is
            // returned with whatever URL it had before.
            this.httpClient.setUrl(buildBaseUrl());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.httpClient;
    }
    
    public final int getStatus() {
        return this.state;
    }
    
    /**
     * Builds the restore-request body. device_contacts is the count taken by init(), so
     * init() must run first or the server sees 0.
     */
    public final String getRequestXml() {
        final StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<restore-request ");
        sb.append(" mode=\"" + this.mode + "\" ");
        // Example: mode "replace" and 42 counted contacts give a self-closing restore-request with
        // mode="replace", device_contacts="42" and the three namespace declarations.
        sb.append(" device_contacts=\"" + this.deviceContactCount + "\"");
        sb.append(" xmlns=\"http://contacts.example/entities/v1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
        sb.append(" />");
        Logger.logMessage("Restore request \n " + sb.toString());
        return sb.toString();
    }
    
    /**
     * Parses the restore-response into restoreId, mode, serverDeviceContacts, batchType and the
     * contacts list. Any exception, including a failed require check, is printed and rethrown as
     * an IOException that carries only the message.
     */
    public final void load(final InputStream inputStream) throws IOException {
        try {
            final KXmlParser xmlParser = new KXmlParser();
            final InputStream serverResponse = RestClient.readServerResponse(inputStream);
            xmlParser.setInput(new InputStreamReader(serverResponse, "UTF-8"));
            this.state = 8;
            // Empties the previous run's list before parsing so a reused instance does not restore
            // old entries; if parsing fails partway, the list holds only the entries read up to
            // that point.
            this.contacts.removeAllElements();
            xmlParser.next();
            // The root element must be restore-response.
            xmlParser.require(XmlPullParser.START_TAG, null, "restore-response");
            // Attribute names match ignoring case. Unknown attributes are ignored, and an absent
            // one leaves the field with its value from an earlier response.
            for (int attributeCount = xmlParser.getAttributeCount(), i = 0; i < attributeCount; ++i) {
                final String attributeName = xmlParser.getAttributeName(i);
                final String attributeValue = xmlParser.getAttributeValue(i);
                if (attributeName.equalsIgnoreCase("id")) {
                    this.restoreId = attributeValue;
                }
                else if (attributeName.equalsIgnoreCase("mode")) {
                    // The server may override the requested mode, and performTask() later branches on
                    // this value.
                    this.mode = attributeValue;
                }
                else if (attributeName.equalsIgnoreCase("device_contacts")) {
                    this.serverDeviceContacts = attributeValue;
                }
                else if (attributeName.equalsIgnoreCase("type")) {
                    this.batchType = attributeValue;
                }
            }
            Logger.logMessage("serverMode=" + this.mode + ", serverDeviceContacts=" + this.serverDeviceContacts + ", serverBatchType=" + this.batchType);
            // Each child of the root is handed to parseContacts until the closing tag is reached.
            while (xmlParser.next() != XmlPullParser.END_TAG) {
                this.parseContacts(xmlParser);
            }
            xmlParser.require(XmlPullParser.END_TAG, null, "restore-response");
            xmlParser.next();
            // After closing, the parser is expected to be at the end of the document.
            xmlParser.require(XmlPullParser.END_DOCUMENT, null, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }
    
    /**
     * Handles one child of the root. Only an element named contacts is read, and each contact-info
     * element inside it becomes a BackupContact appended to contacts; a child with any other name
     * is passed over.
     */
    private void parseContacts(final KXmlParser xmlParser) throws IOException, XmlPullParserException {
        final String name = xmlParser.getName();
        if (name.equalsIgnoreCase("contacts")) {
            // The loop expects no text or whitespace between tags. Each pass moves next() onto a
            // contact-info start tag, and the second next() lands on its end tag, so every
            // contact-info must be an empty element.
            while (xmlParser.next() != XmlPullParser.END_TAG) {
                if (xmlParser.getName().equalsIgnoreCase("contact-info")) {
                    final int attributeCount = xmlParser.getAttributeCount();
                    // A BackupContact is added even when some attributes are missing; those fields
                    // are simply never set here.
                    final BackupContact backupContact = new BackupContact();
                    for (int i = 0; i < attributeCount; ++i) {
                        final String attributeName = xmlParser.getAttributeName(i);
                        final String attributeValue = xmlParser.getAttributeValue(i);
                        if (attributeName.equalsIgnoreCase("uid")) {
                            backupContact.setUid(attributeValue);
                        }
                        else if (attributeName.equalsIgnoreCase("hash")) {
                            backupContact.setHash(attributeValue);
                        }
                        else if (attributeName.equalsIgnoreCase("flag")) {
                            backupContact.setFlag(attributeValue);
                        }
                        else if (attributeName.equalsIgnoreCase("device_id")) {
                            backupContact.setDeviceId(attributeValue);
                        }
                    }
                    this.contacts.addElement(backupContact);
                }
                // Moves to the element's end tag so that the loop test's next() reaches the
                // following sibling or the closing contacts tag.
                xmlParser.next();
            }
        }
    }
    
    public final void setStatus(final int state) {
        this.state = state;
    }
    
    public final String getServiceName() {
        return "UpdateService";
    }
    
    public final int getSkippedCount() {
        return this.skippedContactCount;
    }
    
    public final int getFailedCount() {
        return this.failedContactCount;
    }
    
    public final int getDeletedCount() {
        return this.deletedContactCount;
    }
    
    public final int getReceivedCount() {
        return this.receivedContactCount;
    }
    
    /**
     * Closes the device list. If performTask() got as far as contacting the server, it posts a
     * cancelled or Completed signal with the received count, and on HTTP 200 it returns the job
     * status from checkJobStatus. It returns 5 when no signal is sent or an exception interrupts
     * the signal, and 7 on a non-200 reply.
     */
    public final int finish(final RestClient restClient) {
        int result = 5;
        // A run counts as cancelled when cancel() cleared running, which selects the "cancelled"
        // signal instead of "Completed".
        final boolean cancelled = !this.running;
        Logger.log("UpdateService finish", true);
        // Requires init() to have run, since deviceStore is created there.
        this.deviceStore.closeList();
        if (this.phase < 3) {
            Logger.logMessage("No communication with server yet started so no need to send signal to server");
        }
        else {
            // Set before the POST; it moves on to 6 only if the POST and the status check finish
            // without an exception.
            this.phase = 5;
            this.notifyListener(8, 0);
            try {
                Logger.logMessage("\n----------Now sending finish signal to server -------------------");
                final AccountStore accountStore = AccountStore.getInstance();
                final String url = accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/device/" + accountStore.getDevId() + "/restore/" + this.restoreId + "/signal";
                restClient.setUrl(url);
                restClient.setMethod("POST");
                Logger.log(" finishURL=" + url, true);
                String message = "";
                final ResourceManager resources = ResourceManager.getInstance();
                final StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                if (cancelled) {
                    sb.append("<signal  id=\"cancelled\" ");
                    // With no string table loaded, msg is sent as an empty attribute.
                    if (resources.strings != null) {
                        message = resources.strings.lookup("UPDATE_CANCELED_MESSAGE");
                    }
                }
                else {
                    sb.append("<signal  id=\"Completed\" ");
                    if (resources.strings != null) {
                        message = resources.strings.lookup("UPDATE_COMPLETE_MESSAGE");
                    }
                }
                sb.append(" received_contacts=\"" + this.receivedContactCount + "\" ");
                sb.append(" msg=\"" + message + "\" ");
                sb.append(" xmlns=\"http://contacts.example/entities/v1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
                sb.append(" />");
                Logger.logMessage(" Restore signal xml \n " + sb.toString());
                // getBytes() encodes the body with the platform's default charset.
                final HttpConnection connection = restClient.sendRequest(sb.toString().getBytes(), this.headers);
                // The reply body is opened and closed without being read; only the status code
                // decides the outcome.
                final InputStream inputStream = connection.openInputStream();
                final int responseCode = connection.getResponseCode();
                inputStream.close();
                connection.close();
                Logger.log(" finish respone code =" + responseCode, true);
                if (responseCode == 200) {
                    Logger.logMessage("---------- Restore service Finish -------------------");
                    result = this.checkJobStatus(restClient);
                }
                else {
                    result = 7;
                    Logger.logMessage("---------- Error in  Restore service Finish ---------");
                    Logger.logMessage("respones=" + responseCode);
                }
                this.phase = 6;
            }
            catch (Exception ex) {
                Logger.logMessage("---------- Exception in  Restore service Finish ----------");
                ex.printStackTrace();
                Logger.logMessage(" Ignoring exception in restore-->signal ");
            }
        }
        return result;
    }
    
    /**
     * Opens the device contact store for restore, resets the counters except failedContactCount,
     * and counts device contacts for getRequestXml(). It sets running to true, so a cancel() made
     * before init() has no effect on the new run. It returns the openForRestore result, but
     * counting goes ahead even when that is false.
     */
    public final boolean init() {
        this.running = true;
        this.phase = 1;
        this.deletedContactCount = 0;
        this.skippedContactCount = 0;
        this.receivedContactCount = 0;
        this.totalContacts = 0;
        this.deviceContactCount = 0;
        this.deviceStore = new ContactManager();
        final boolean openForRestore = this.deviceStore.openForRestore();
        final Enumeration items = this.deviceStore.refreshItems();
        // Only counts; the contacts are read again in performTask(). A cancel during counting
        // leaves a partial count.
        while (items.hasMoreElements() && this.running) {
            ++this.deviceContactCount;
            items.nextElement();
        }
        Logger.logMessage("deviceContactCount=" + this.deviceContactCount);
        // A new table for each run, so device contacts listed in an earlier run cannot be deleted
        // in this one.
        this.deviceContacts = new Hashtable();
        this.phase = 2;
        return openForRestore;
    }
    
    /**
     * Polls the status URL about once a second until serverStatus is something other than 1, 2 or
     * 21, or 15 polls have been made. It returns that status, or -1 when every poll left a running
     * status. Example: statuses 1, 1, 4 take three requests and two sleeps and return 4, while
     * fifteen polls reading 1 take fourteen sleeps and return -1.
     */
    private int checkJobStatus(final RestClient restClient) {
        int jobFinishStatus = -1;
        Logger.log("---------- Now checking status of this backup job with server -------------------", true);
        boolean breakLoop = false;
        int pollCount = 0;
        final AccountStore accountStore = AccountStore.getInstance();
        // This URL has no device segment, unlike the signal, map and contact URLs.
        final String pollingUrl = accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/restore/" + this.restoreId + "/status";
        Logger.log("status url=" + pollingUrl, true);
        restClient.setUrl(pollingUrl);
        restClient.setMethod("GET");
        // Poll until the job leaves the running states or 15 attempts have passed
    polling:
        while (true) {
            HttpConnection conn = null;
            try {
                conn = restClient.openGetConnection();
                final InputStream inputStream = conn.openInputStream();
                // On a non-200 reply serverStatus keeps its value, which is 0 on the first poll,
                // so the loop ends at once and returns 0.
                if (conn.getResponseCode() == 200) {
                    this.parseJobStatus(inputStream);
                }
                else {
                    Logger.logMessage("oopp.. server gave some error ");
                }
                inputStream.close();
                conn.close();
                conn = null;
                switch (this.serverStatus) {
                    case 1:
                    case 2:
                    case 21: {
                        breakLoop = false;
                        break;
                    }
                    default: {
                        breakLoop = true;
                        jobFinishStatus = this.serverStatus;
                        break;
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                // conn is set to null after a normal close, so this closes it only when an
                // exception cut the poll short.
                if (conn != null) {
                    try {
                        conn.close();
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            ++pollCount;
            if (!breakLoop && pollCount < 15) {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex3) {
                    ex3.printStackTrace();
                }
            }
            else {
                // The only exit from the loop, so serverStatus is always back at 0 when the method
                // returns.
                breakLoop = true;
                this.serverStatus = 0;
                break polling;
            }
        }
        return jobFinishStatus;
    }
    
    /**
     * Reads a single job-status element and stores its status attribute as an integer in
     * serverStatus; the other attributes are not kept. A missing or non-numeric status, or any
     * parse error, leaves serverStatus unchanged and the error is only printed.
     */
    private void parseJobStatus(final InputStream inputStream) {
        try {
            final KXmlParser xmlParser = new KXmlParser();
            final InputStream serverResponse = RestClient.readServerResponse(inputStream);
            xmlParser.setInput(new InputStreamReader(serverResponse, "UTF-8"));
            xmlParser.next();
            xmlParser.require(XmlPullParser.START_TAG, null, "job-status");
            for (int attributeCount = xmlParser.getAttributeCount(), i = 0; i < attributeCount; ++i) {
                final String attributeName = xmlParser.getAttributeName(i);
                final String attributeValue = xmlParser.getAttributeValue(i);
                if (attributeName.equalsIgnoreCase("id") || attributeName.equalsIgnoreCase("job")) {}
                else if (attributeName.equalsIgnoreCase("status")) {
                    try {
                        this.serverStatus = Integer.parseInt(attributeValue);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (attributeName.equalsIgnoreCase("status_text")) {}
                else if (attributeName.equalsIgnoreCase("contacts_new")) {
                    try {
                        Integer.parseInt(attributeValue);
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
                else if (attributeName.equalsIgnoreCase("contacts_mapped")) {
                    try {
                        Integer.parseInt(attributeValue);
                    }
                    catch (Exception ex4) {
                        ex4.printStackTrace();
                    }
                }
            }
            // The element must close right after its attributes, with no content or whitespace.
            // Otherwise require throws and the exception is swallowed, after serverStatus may
            // already have been set.
            xmlParser.next();
            xmlParser.require(XmlPullParser.END_TAG, null, "job-status");
            xmlParser.next();
            xmlParser.require(XmlPullParser.END_DOCUMENT, null, null);
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }
    
    /**
     * Main restore pass. It indexes device contacts by UID, filters unchanged contacts,
     * downloads and stores the rest, posts mappings, and in "replace" mode deletes device contacts
     * the server lists for removal. Requires init() and load() to have run first, since it uses
     * deviceStore, deviceContacts and restoreId.
     */
    public final void performTask() {
        Logger.log("UpdateService mode=" + this.mode, true);
        final ObjectRegistry objectRegistry = new ObjectRegistry();
        // From this point finish() treats the server as contacted and sends a signal.
        this.phase = 3;
        // Counts the device contacts again while indexing them, so deviceContactCount now reflects
        // the list at the start of this pass.
        final Enumeration items = this.deviceStore.refreshItems();
        this.deviceContactCount = 0;
        while (items.hasMoreElements() && this.running) {
            ++this.deviceContactCount;
            final Contact contact;
            // Keyed by the PIM UID field. Entries left in the table at the end are
            // candidates for deleteUnmatchedContacts.
            if ((contact = (Contact)items.nextElement()) != null) {
                Logger.logMessage("Added UID=" + contact.getString(Contact.UID, 0) + " into deviceContacts");
                // Hashtable rejects null keys, so each device contact here must carry a UID.
                this.deviceContacts.put(contact.getString(Contact.UID, 0), contact);
            }
        }
        final AccountStore accountStore = AccountStore.getInstance();
        final String contactsUrl = accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/device/" + accountStore.getDevId() + "/restore/" + this.restoreId + "/contact/";
        Logger.logMessage("Base URL for contact restore=" + contactsUrl);
        // These counters are reset here for the pass. skippedContactCount is reset just before
        // filterDuplicates increments it.
        this.receivedContactCount = 0;
        this.skippedContactCount = 0;
        this.failedContactCount = 0;
        if (this.listener != null) {
            // Called directly on the listener rather than through notifyListener.
            this.listener.refreshAlert(0);
        }
        Logger.logMessage("Checking and filtering duplicates now ");
        this.totalContacts = this.contacts.size();
        Logger.logMessage("Total contacts to restore before filtering=" + this.totalContacts);
        // Filtering removes entries, so totalContacts is recomputed and the loop and progress
        // events use the smaller size. Example: 10 server entries with 3 unchanged on the device
        // leave 7.
        this.filterDuplicates(this.deviceStore, this.contacts);
        this.totalContacts = this.contacts.size();
        Logger.logMessage("Total contacts to restore after filtering=" + this.totalContacts);
        for (int i = 0; i < this.totalContacts && this.running; ++i) {
            final BackupContact backupContact;
            final String flag;
            // Entries flagged deleted are neither downloaded nor counted. They stay in contacts,
            // where deleteUnmatchedContacts can match them by device id.
            if ((flag = (backupContact = (BackupContact)this.contacts.elementAt(i)).getFlag()) != null && flag.equalsIgnoreCase("deleted")) {
                Logger.logMessage("This contact is marked as deleted on server. Delete this contact from device now. No need to restore uid=" + backupContact.getUid());
            }
            else {
                final String uid = backupContact.getUid();
                final String deviceId = backupContact.getDeviceId();
                // Built from the entry's own device_id, so a contact backed up from another device
                // is fetched from that device's path.
                final String contactUrl = accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/device/" + deviceId + "/restore/" + this.restoreId + "/contact/" + uid;
                Logger.logMessage("Contact URL=" + contactUrl);
                final byte[] vcard;
                if ((vcard = this.downloadVCard(contactUrl)) != null) {
                    Logger.logMessage("Got VCard from server as\n" + new String(vcard));
                    final String storedUid;
                    // A non-null result is registered for mapping under that returned value and
                    // removed from deviceContacts, so the device contact it replaces is not
                    // considered by the deletion pass.
                    if ((storedUid = this.deviceStore.storeContact(vcard, uid)) != null) {
                        objectRegistry.register(storedUid, backupContact);
                        ++this.receivedContactCount;
                        if (this.deviceContacts.remove(storedUid) == null) {
                            Logger.logMessage(" No contact data was present for " + storedUid);
                        }
                        else {
                            Logger.logMessage("Removed entry of contact from original deviceContacts");
                        }
                        this.notifyListener(2, this.receivedContactCount);
                    }
                    else {
                        Logger.log("Failed to store Contact  on device", true);
                        ++this.failedContactCount;
                        // On failure the server uid is removed from deviceContacts, which keeps a
                        // device contact with that UID out of the deletion pass.
                        this.deviceContacts.remove(uid);
                    }
                }
                else {
                    Logger.logMessage("Unable to retrive contact from server serverUID=" + uid);
                    ++this.failedContactCount;
                    this.deviceContacts.remove(uid);
                }
            }
        }
        this.notifyListener(7, 0);
        this.mapContacts(objectRegistry);
        this.notifyListener(9, 0);
        // Compared ignoring case; any mode other than replace or append_only is only logged.
        if (this.mode.equalsIgnoreCase("replace")) {
            Logger.log("Deleting contact not found in server contact list ", true);
            this.deleteUnmatchedContacts();
            Logger.logMessage("Local Delet operation complete deletedContactCount=" + this.deletedContactCount);
        }
        else if (this.mode.equalsIgnoreCase("append_only")) {
            Logger.logMessage("Restore mode append_only not deleteing any contact");
        }
        else {
            Logger.logMessage("Restore mode " + this.mode + " unimplemented");
        }
        // Also reached after a cancel, since the loops just stop early.
        this.phase = 4;
    }
    
    /**
     * Walks the device contacts left in deviceContacts. One whose UID is in olderVersionUids is
     * deleted and its UID removed from that list. Otherwise it is deleted only if a remaining
     * server entry carries its UID as device_id, and that entry is removed from contacts. Example:
     * UID A with a hash mismatch is deleted by the first rule, UID B with a server entry whose
     * device_id is B by the second, and a UID matching neither is kept.
     */
    private void deleteUnmatchedContacts() {
        final Enumeration keys = this.deviceContacts.keys();
        Logger.log("now deleteing only flagged contacts ", true);
        while (keys.hasMoreElements()) {
            final String key;
            if ((key = (String)keys.nextElement()) != null) {
                final Contact contact = (Contact)this.deviceContacts.get(key);
                Logger.logMessage("May delete contact on device with UID=" + key);
                String uid;
                if (contact != null && (uid = contact.getString(Contact.UID, 0)) != null) {
                    // Deletions by this rule do not add to deletedContactCount.
                    if (this.olderVersionUids.contains(uid)) {
                        Logger.log("Deleting older version of contact with devContactUID=" + uid, true);
                        this.deviceStore.deleteContact(contact);
                        this.olderVersionUids.removeElement(uid);
                    }
                    else {
                        for (int size = this.contacts.size(), i = 0; i < size; ++i) {
                            final BackupContact backupContact;
                            // device_id is compared ignoring case. The first match ends the
                            // search, so each device contact removes at most one server entry.
                            if ((backupContact = (BackupContact)this.contacts.elementAt(i)).getDeviceId().equalsIgnoreCase(uid)) {
                                this.deviceStore.deleteContact(contact);
                                this.deviceContacts.remove(key);
                                this.contacts.removeElementAt(i);
                                Logger.logMessage("Deleted contact on device with UID=" + key);
                                this.notifyListener(10, ++this.deletedContactCount);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A non-empty list means some hash-mismatched UIDs were not among the deviceContacts
        // entries left at this point.
        if (this.olderVersionUids.size() == 0) {
            Logger.log("Deleted all older versions of contact", true);
        }
        else {
            Logger.log("Not all older versions of contact got deleted", true);
        }
    }
    
    /**
     * For each device contact it exports a vCard, hashes it into a 20-byte digest shown as hex,
     * and compares that with every server entry of the same uid that is not flagged deleted,
     * ignoring case. An equal hash drops the server entry, removes the device contact from
     * deviceContacts and adds to skippedContactCount. A different hash adds the device UID to
     * olderVersionUids. A failure for one contact is printed and the next contact is tried.
     */
    private void filterDuplicates(final ContactManager contactManager, final Vector serverContacts) {
        Logger.log("Filtering duplicates", true);
        this.olderVersionUids = new Vector();
        final Enumeration items = contactManager.refreshItems();
        final Digest digest = new Digest();
        // One digest and one output buffer are reused; reset() before each update keeps one
        // contact's bytes out of the next one's hash.
        final byte[] digestOutput = new byte[20];
        while (items.hasMoreElements()) {
            try {
                final Contact contact;
                final String contactUid = (contact = (Contact)items.nextElement()).getString(Contact.UID, 0);
                Logger.log("Checking filtering for device contactUID=" + contactUid, true);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                contactManager.exportContact(contact, byteArrayOutputStream);
                final byte[] vcard = byteArrayOutputStream.toByteArray();
                digest.reset();
                digest.update(vcard, 0, vcard.length);
                digest.digest(digestOutput, 0);
                final String contactHash = RestClient.bytesToHex(digestOutput);
                for (int size = serverContacts.size(), i = 0; i < size; ++i) {
                    final BackupContact backupContact;
                    final String flag;
                    if ((flag = (backupContact = (BackupContact)serverContacts.elementAt(i)).getFlag()) != null && flag.equalsIgnoreCase("deleted")) {
                        Logger.logMessage("skipping flagged contact from filltering");
                    }
                    else {
                        final String uid = backupContact.getUid();
                        final String hash = backupContact.getHash();
                        if (uid.equalsIgnoreCase(contactUid)) {
                            Logger.log("Local contact=\n" + new String(vcard), true);
                            Logger.log("local contact uid=" + contactUid + " ,hash=" + contactHash, true);
                            Logger.log("servercontatUID=" + uid + ", servercontactHash=" + hash + "\n", true);
                            if (hash.equalsIgnoreCase(contactHash)) {
                                Logger.logMessage(" This contact did not changed from last back up so skipping restore");
                                // Removing at i and breaking at once keeps the index loop valid,
                                // since continuing would skip the shifted element and run past the
                                // cached size.
                                serverContacts.removeElementAt(i);
                                this.deviceContacts.remove(contactUid);
                                Logger.logMessage("Removing entry from deviceContacts during filtering itself");
                                ++this.skippedContactCount;
                                break;
                            }
                            Logger.log("hash mismatch ", true);
                            // The loop keeps going after a mismatch, so a later entry with the
                            // same uid and an equal hash can still be filtered out.
                            this.olderVersionUids.addElement(contactUid);
                            Logger.logMessage("------------------------------------------------------------------------------- \n");
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.logMessage(" Filtering of duplicates done . skippedContactCount=" + this.skippedContactCount);
    }
    
    /**
     * Posts one map element per contact stored in this run to the restore's map URL, pairing the
     * device-side UID with the server uid and device_id. Non-200 replies and exceptions are logged
     * and the loop moves on. mapCount counts only successes and is reported with event 7, and the
     * loop stops once running is cleared.
     */
    private void mapContacts(final ObjectRegistry objectRegistry) {
        Logger.log("Now performing mapping ", true);
        final StringBuffer sb = new StringBuffer();
        final Enumeration keys = objectRegistry.keys();
        int mapCount = 0;
        while (keys.hasMoreElements() && this.running) {
            final String uid = (String)keys.nextElement();
            final BackupContact backupContact = objectRegistry.lookup(uid);
            // The buffer is reused, so it is emptied before each body.
            sb.setLength(0);
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<map  uid=\"" + uid + "\"" + " source_uid=\"" + backupContact.getUid() + "\" " + " source_device_id=\"" + backupContact.getDeviceId() + "\" ");
            sb.append(" xmlns=\"http://contacts.example/entities/v1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
            sb.append(" />");
            HttpConnection connection = null;
            final AccountStore accountStore = AccountStore.getInstance();
            final String url = accountStore.getServerUrl() + "subscription/" + accountStore.getSubId() + "/device/" + accountStore.getDevId() + "/restore/" + this.restoreId + "/map";
            Logger.log("Mapping URL=" + url, true);
            Logger.log("Mapping xml=\n" + sb.toString(), true);
            try {
                this.httpClient.setMethod("POST");
                this.httpClient.setUrl(url);
                connection = this.httpClient.sendRequest(sb.toString().getBytes(), this.headers);
                // The status is read from the client rather than from the returned connection.
                if (this.httpClient.getResponseCode() == 200) {
                    ++mapCount;
                    Logger.logMessage(" Mapping done successfully mapCount=" + mapCount);
                    this.notifyListener(7, mapCount);
                }
                else {
                    Logger.logMessage("Error occured while performing mapping on server ");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (connection != null) {
                    try {
                        connection.close();
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Fetches the vCard bytes with a GET on the shared client. Any exception is printed and null
     * is returned, which performTask counts as a failure.
     */
    private byte[] downloadVCard(final String url) {
        byte[] vcard = null;
        Logger.logMessage("\n----------downloadVCard -------------------");
        Logger.log("downloadVCard from server URL=" + url, true);
        try {
            this.httpClient.setMethod("GET");
            this.httpClient.setUrl(url);
            vcard = this.httpClient.readResponse();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return vcard;
    }
    
    public final void setListener(final CompletionListener listener) {
        this.listener = listener;
    }
    
    /**
     * Turns internal event codes into listener calls. Code 2 passes the count with totalContacts,
     * 3 passes zeros, 5 to 8 pass the value through, and 9 and 10 are both reported as event 8.
     * Any other code, or a missing listener, does nothing.
     */
    private void notifyListener(final int event, final int value) {
        if (this.listener != null) {
            if (event == 2) {
                this.listener.onProgress(2, value, this.totalContacts);
            }
            else if (event == 3) {
                this.listener.onProgress(3, 0, 0);
            }
            else if (event == 5) {
                this.listener.onProgress(5, value, 0);
            }
            else if (event == 6) {
                this.listener.onProgress(6, value, 0);
            }
            else if (event == 7) {
                this.listener.onProgress(7, value, 0);
            }
            else if (event == 8) {
                this.listener.onProgress(8, value, 0);
            }
            else if (event == 9) {
                this.listener.onProgress(8, value, 0);
            }
            else if (event == 10) {
                this.listener.onProgress(8, value, 0);
            }
        }
    }
    
    /**
     * Cancels the run from another thread: the loops stop at their next check, and closing the
     * connection interrupts a request in flight. finish() then sends "cancelled".
     */
    public final void cancel() {
        this.running = false;
        try {
            // Any failure to close is caught and printed, so cancel() does not throw from here.
            this.httpClient.closeConnection();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger.logMessage("--------Stopping Restoreservice abruptly.--------------- ");
    }
}
