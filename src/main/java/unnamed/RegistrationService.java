/*
 * Singleton that registers the device in two steps, sharing its results through AccountStore. load
 * parses a server response for a dynamic IMEI and saves it through setDynamicId, setSubId and
 * setDevId. performTask later reads getDynamicId and getDevId back to send an SMS and then POST
 * registration XML with a hashed password, retrying on some failures. Credentials and the
 * new-or-existing flag are set on the shared instance by each getInstance call. cancel closes
 * whatever connection performTask last stored.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Register the device using userName and password.
 */
public final class RegistrationService implements RegistrationSession {

    /**
     * Used as the starting state in load and as the default status code in parseStatus. A response
     * without StatusCode therefore leaves 8, which performTask treats as a retryable failure.
     */
    private final static int STATE_HTTP_INIT = 8;
    private RestClient httpClient;
    /**
     * Kept so that cancel, called separately, can close the connection performTask opened.
     */
    private HttpConnection connection;
    private int statusCode;
    private int state;
    private String dynamicImei;
    private static RegistrationService instance;
    private String account;
    private String password;
    private boolean isExisting;

    /**
     * The server URL is read only once, when the singleton is first created.
     */
    private RegistrationService() {
        // create the http client first
        String serverUrl = AccountStore.getInstance().getServerUrl();

        httpClient = new RestClient(serverUrl);


    }

    /**
     * Every caller shares one instance, so each call overwrites the account, password and flag for
     * all holders. The password must be non-null before performTask, which calls getBytes on it.
     */
    public static RegistrationService getInstance(String userName, String password,
            boolean isExisting) {
        if (instance == null) {
            instance = new RegistrationService();
        }
        instance.account = userName;
        instance.password = password;
        instance.isExisting = isExisting;

        return instance;
    }

    public String getRequestXml() {
        // request xml asking the server for a dynamic IMEI

        AccountStore acs = AccountStore.getInstance();
        // Version values are appended as they are, with no escaping.
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<Request>\n");
        sb.append("<Action>GetDynamicIMEI</Action>\n");
        sb.append("<AppFamily>");
        sb.append(AccountStore.getClientVersion());
        sb.append("</AppFamily>\n");
        sb.append("<AppVersion>");
        sb.append(acs.getVersion());
        sb.append("</AppVersion>\n");
        sb.append("</Request>");
        return sb.toString();
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean init() {
        Logger.logMessage("--------------------- RegistrationService now init ---------------------------------------------------------------------");
        return true;
    }

    /**
     * Ignores its argument and always returns 3.
     */
    public int finish(RestClient restclient) {
        Logger.logMessage("--------------------- RegistrationService now finish ------------------------------------------------");
        return 3;
    }

    /**
     * Reads the dynamic IMEI from the response and saves the account details
     * derived from it.
     * 
     * @param input
     * @throws IOException
     * @throws AppException if no dynamic IMEI was received
     */
    public void load(InputStream input) throws IOException, AppException {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(input, "UTF-8"));
            // Clearing dynamicImei keeps an id from an earlier response from satisfying the check
            // in the finally block.
            this.state = STATE_HTTP_INIT;
            this.dynamicImei = null;
            parser.next();
            parser.require(XmlPullParser.START_TAG, null, "Response");

            // Each pass expects a child start tag: getName reads it, and nextText consumes its
            // text and end tag. The loop stops at the closing Response tag. A child with nested
            // elements makes nextText throw.
            while (parser.next() != XmlPullParser.END_TAG) {

                String name = parser.getName(); // xml-tag-name
                String value = parser.nextText(); // text-value
                if (name.equals("DynamicIMEI")) {
                    this.dynamicImei = value;
                } else if (name.equals("StatusCode")) {
                    // A non-numeric StatusCode throws NumberFormatException, which the catch below
                    // turns into an IOException.
                    this.statusCode = Integer.parseInt(value);
                } else if (name.equals("StatusMessage")) {
                    //ignore status message
                }

            }
            parser.require(XmlPullParser.END_TAG, null, "Response");
            parser.next();
            parser.require(XmlPullParser.END_DOCUMENT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including parser and format errors, leaves as an IOException carrying
            // the original message.
            throw new IOException(e.getMessage());
        } finally {

            // The finally block runs even after that IOException. When no id was parsed, the
            // AppException thrown here replaces the IOException.
            if (this.dynamicImei != null) {
                String token = this.dynamicImei;

                Logger.logMessage("Saving all registration details");
                AccountStore store = AccountStore.getInstance();
                AccountStore.setDynamicId(token);
                // The same token is stored as dynamic id and device id, and with an "S" prefix as
                // sub id; saveIds persists them.
                store.setSubId("S" + token);

                store.setDevId(token);
                store.saveIds();
                Logger.logMessage("Password generated for user");
                Logger.logMessage("Got dynamicIMEI");
            } else {
                Logger.logMessage("Dynamic IMEI not received . This is critical error . Can not proceed further");
                throw new AppException("No Dynamic IMEI received ");
            }

        }
    }

    /**
     * Parses the status code of the registration response.
     * 
     * @param ins
     * @throws IOException
     */
    private void parseStatus(InputStream ins) throws IOException {
        try {
            // The raw stream is first passed through RestClient.readServerResponse, and its result
            // is parsed.
            InputStream in = RestClient.readServerResponse(ins);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(in, "UTF-8"));
            this.statusCode = STATE_HTTP_INIT;
            parser.next();
            parser.require(XmlPullParser.START_TAG, null, "Response");

            while (parser.next() != XmlPullParser.END_TAG) {

                String name = parser.getName(); // xml-tag-name
                String value = parser.nextText(); // text-value
                if ("StatusCode".equals(name)) {
                    this.statusCode = Integer.parseInt(value);
                } else if ("StatusMessage".equals(name)) {
                    // status message is ignored
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "Response");
            parser.next();
            parser.require(XmlPullParser.END_DOCUMENT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Registration data is obtained from the Account Store.
     */
    public void performTask() {

        try {

            AccountStore.getInstance();

            String shortCode = AccountStore.getSupportNumber();
            // The prefix is empty only when serverEnv is 2; in every other environment, the SMS
            // text starts with FTEST.
            String testPrefix = (AccountStore.serverEnv == 2) ? "" : "FTEST";
            String text = testPrefix
                    + "<Action>Initialize</Action>"
                    + "<App>" + AccountStore.getAppName() + "</App>"
                    + "<SID>" + AccountStore.getDynamicId() + "</SID>"
                    + "<PhoneNumber></PhoneNumber>";

            Logger.logMessage("Sending registration sms to phone number " + shortCode + " with text \n" + text);

            // Sent once, before the retry loop. A failure here propagates through the outer catch,
            // and no HTTP request is made.
            MessageService.sendMessage(shortCode, text);

            HttpConnection connection = null;
            InputStream inputstream = null;
            int registrationStatus = -1;
            boolean doRetry = true;
            int retries = 0;
            do {
                try {
                    httpClient.setMethod("POST");
                    // The password is hashed on every pass into a 20-byte digest and sent
                    // hex-encoded, never in plain form.
                    byte[] passwordBytes = password.getBytes();

                    Digest dg = new Digest();
                    byte[] hash = new byte[20]; // 20-byte digest

                    dg.reset();
                    dg.update(passwordBytes, 0, passwordBytes.length);
                    dg.digest(hash, 0);

                    String hashedPassword = RestClient.bytesToHex(hash);

                    AccountStore appProps = AccountStore.getInstance();

                    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                    sb.append("<Request>");
                    sb.append("<Action>Registration</Action>");

                    sb.append("<App>" + AccountStore.getAppName() + "</App>\n");

                    sb.append("<ClientID>" + appProps.getSessionKey() + "</ClientID>\n");

                    sb.append("<OsFamily>" + AccountStore.getPlatformFamily() + "</OsFamily>\n");
                    sb.append("<OsVersion>" + AccountStore.getProtocolVersion() + "</OsVersion>\n");
                    sb.append("<AppFamily>" + AccountStore.getClientVersion() + "</AppFamily>\n");
                    sb.append("<AppVersion>" + appProps.getVersion() + "</AppVersion>\n");
                    sb.append("<ClientType>" + AccountStore.getPlatformType() + "</ClientType>\n");

                    sb.append("<Account>" + account + "</Account>\n");

                    sb.append("<Device>" + appProps.getDevId() + "</Device> \n");
                    sb.append("<Password>" + hashedPassword + "</Password>\n");

                    // The Asaction element is added only for new accounts.
                    if (!isExisting) {
                        sb.append("<Asaction>new</Asaction>\n");
                    }

                    int channel = appProps.getChannelId();
                    // A channel id of 0 means the Channel element is omitted.
                    if (channel != 0) {
                        sb.append("<Channel>" + channel + "</Channel>\n");
                    }

                    sb.append("</Request>");

                    Logger.logMessage("Registration request xml built");
                    connection = httpClient.sendRequest(sb.toString().getBytes(), null);
                    this.connection = connection;

                    // A non-200 response skips status parsing, and doRetry keeps its previous
                    // value (initially true).
                    int responseCode = connection.getResponseCode();
                    // check response code
                    if (responseCode == HttpConnection.HTTP_OK) {
                        inputstream = connection.openInputStream();
                        parseStatus(inputstream);
                        registrationStatus = getStatusCode();
                        Logger.logMessage("registrationStatus=" + registrationStatus);
                        // 2000 marks the account registered (status 1) and stores the activation
                        // time. The return still runs the finally block, which closes the stream
                        // and connection.
                        if (registrationStatus == 2000) {
                            AccountStore.setRegistrationStatus(1);
                            AccountStore.saveActivationDate(System.currentTimeMillis());
                            Logger.logMessage("-------------------------------- Registration Success !!");
                            return;
                        } else if (registrationStatus == 60504) {
                            Logger.logMessage("user already exists");
                            doRetry = false;
                        } else if (registrationStatus == 20201) {
                            Logger.logMessage(" Registration input not proper");
                            doRetry = false;
                        } else if (registrationStatus == 60505) {
                            Logger.logMessage("Authorization failed username/password mismatch");
                            doRetry = false;
                        } else {
                            Logger.logMessage("Registration failed ");
                            // Any other code, including the default 8, retries unless setStatus
                            // has put the state to -1.
                            if (this.state != -1) {
                                doRetry = true;
                            }
                        }
                    }

                    // Counted after each attempt, and retries continue while the count is at most
                    // 5. For example, the sixth failing attempt makes it 6, which ends the loop,
                    // so at most six requests are sent.
                    retries++;

                    if (doRetry && retries <= 5) {
                        // In a do-while, continue runs the finally block and then jumps to the
                        // doRetry check.
                        continue;
                    }
                    connection.close();
                    Logger.logMessage("Reached maximum attempts exit out of loop now  and closing http connection");

                } finally {
                    if (connection != null) {
                        Logger.logMessage("Closing http connection in registration service");
                        if (inputstream != null) {
                            inputstream.close();
                        }
                        connection.close();
                    }
                }
                // Reached only when no retry is taken.
                break;
            } while (doRetry);

            // The locals still refer to the last attempt's stream and connection, so they are
            // closed here too.
            if (connection != null) {
                Logger.logMessage("Closing http connection in registration service");
                if (inputstream != null) {
                    inputstream.close();
                }
                connection.close();
            }
        } catch (Throwable thrown) {
            // The Throwable passes on unchanged, checked or not.
            throw RegistrationService.<RuntimeException>rethrow(thrown);
        }

    }

    /**
     * Closes the client's connection and the last connection stored by performTask; an IOException
     * is only printed.
     */
    public void cancel() {

        Logger.logMessage("Canceling registrationService ");
        try {
            httpClient.closeConnection();
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logMessage("--------Stopping Backupservice abruptly.--------------- ");

    }

    public RestClient getHttpClient() {
        return httpClient;
    }

    /**
     * The listener is ignored.
     */
    public void setListener(CompletionListener listener) {
    }

    public String getServiceName() {
        return "RegistrationService";
    }

    // passes checked exceptions on without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked. The RuntimeException return
        // type lets callers write throw before the call.
        throw (T) thrown;
    }
}
