/*
 * Holds one account object for the running MIDlet, built once by init, plus static helpers that
 * read and write small account values through RestClient record storage. getVersion, getServerUrl,
 * getRegServerUrl, hasLargeImages and getSignalUrl all use the MIDlet given to init, so init must
 * run before any of them. The device and subscription ids are loaded into fields when the object
 * is built and are written back only by saveIds. The access id, dynamic id, registration status
 * and activation date are written to storage at once and read back from storage on every get. The
 * serverEnv value and optional app properties pick the endpoint addresses.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This is singleton class for holding values specific to each registered
 * application
 */
public final class AccountStore {

	/**
	 * Set by init just after the constructor returns, so the constructor itself must not use it.
	 */
	private MIDlet midlet;

	/**
	 * Null until the first init call, and getInstance returns it as it stands.
	 */
	private static AccountStore instance = null;

	private AccountStore() {

		String smsc = System
				.getProperty("wireless.messaging.sms.smsc");
		// countryCode is static and starts at -1, so it is parsed only when the first instance is
		// built and the property exists.
		if ((smsc != null) && (countryCode == -1)) {
			int pos = smsc.indexOf("+");
			String sub = smsc;
			if (pos != -1)
				sub = smsc.substring(pos + 1);
			// Takes the two characters right after the first '+', or the first two of the whole
			// string when there is no '+'; a value "+49123" gives 49. A shorter or non-numeric
			// value makes parseInt throw out of the constructor.
			countryCode = Integer.parseInt(sub.substring(0, 2));
		}

		Logger
				.logMessage("Got country code for this client ="
						+ countryCode);

		byte[] buffer;
		// Restores ids saved earlier by saveIds; a missing record leaves the field null.
		buffer = RestClient.loadRecord("devid");

		if (buffer != null)
			this.devId = new String(buffer);

		buffer = RestClient.loadRecord("subid");

		if (buffer != null)
			this.subId = new String(buffer);

		detectPlatform();
		hasPimSupport();

		String imei = detectImei();
		if (imei == null)
			Logger
					.logMessage("This device does not provide real imei ..rely on dummy imei");

	}

	/**
	 * Check whether platform connected by the client supports PIM or not
	 * 
	 * @return true if PIM is supported
	 */
	private static boolean hasPimSupport() {

		try {

			String pimType = System.getProperty("microedition.pim.version");

			if (pimType != null) {

				return true;
			}

		} catch (Exception ioex) {
			ioex.printStackTrace();
		}
		return false;

	}

	/**
	 * Initialize store details
	 */

	public static synchronized AccountStore init(MIDlet m) {
		// Only the first call builds the store; later calls return the same object and ignore
		// their argument.
		if (instance == null) {
			instance = new AccountStore();
			instance.midlet = m;

			// A non-numeric channel property gives 0, and a missing one leaves the field at its
			// initial value of 0.
			String channel = instance.midlet
					.getAppProperty("Footprint-ChannelID");

			if (channel != null) {
				try {
					instance.channelId = Integer.parseInt(channel);
				} catch (Exception e) {
					instance.channelId = 0;
				}
			}

		}

		return instance;

	}

	private String devId;
	private String subId;

	/**
	 * Returns null until init has run.
	 */
	public static synchronized AccountStore getInstance() {
		return instance;
	}

	/**
	 * Saves the device id and subscription id records
	 */
	public void saveIds() {

		// Both ids must be non-null here, because getBytes is called on each; the save results are
		// only logged.
		boolean success = RestClient.saveRecord("devid",
				devId.getBytes());
		if (success) {
			Logger.logMessage("Saved dev id details");
		}
		success = RestClient.saveRecord("subid",
				subId.getBytes());
		if (success) {
			Logger.logMessage("Saved subscription id details");
		}

	}

	private static int countryCode = -1;

	/**
	 * Returns the code of the first name, in array order, that occurs anywhere in the lower-cased
	 * platform string. It returns -9999 when the property is absent or nothing matches; for
	 * example, "Nokia6300/05.00" contains "nokia" and gives 2.
	 */
	private static int detectPlatform() {
		int currPlatform = -9999;
		String model = null;
		String platforms[] = { "sonyericsson", "samsung", "lg", "j2me",
				"nokia" };
		int platformType[] = { 1, 5, 6, 9, 2 };
		model = System.getProperty("microedition.platform");
		int pos = -1;
		if (model != null) {
			model = model.toLowerCase();
			for (int i = 0; i < platformType.length; i++) {
				pos = model.indexOf(platforms[i]);
				if (pos != -1) {
					currPlatform = platformType[i];
					break;
				}
			}
		} else
			currPlatform = -9999;

		Logger.logMessage("Current platform is " + model);
		return currPlatform;

	}

	/**
	 * When no dynamic id is stored, string concatenation turns the null into "Snull".
	 */
	public String getSessionKey() {

		return "S" + AccountStore.getDynamicId();
	}

	public String getVersion() {
		String value = midlet.getAppProperty("MIDlet-Version");

		return value;
	}

	/**
	 * Get the client locale
	 * 
	 * @return the detected locale. For now the locale are hard coded
	 */

	public static String getLocale() {
		return "en-US";
	}

	public static String getPlatformName() {
		return "Java";

	}

	public static String getPlatformType() {
		return "Java";

	}

	public static String getPlatformFamily() {
		return "Java";

	}

	/**
	 * A null id is ignored and leaves any stored value as it is.
	 */
	public static void setDynamicId(String id) {
		if (id != null) {
			RestClient.saveRecord("dyn", id.getBytes());

		}
	}

	/**
	 * Returns null when no record exists, unlike getAcid, which returns an empty string.
	 */
	public static String getDynamicId() {

		byte[] buffer = RestClient.loadRecord("dyn");
		String str = null;

		if (buffer != null)
			str = new String(buffer);

		return str;

	}

	/**
	 * Tries each property key in order and stops at the first non-empty value; if every key fails,
	 * the result of the last lookup is returned, which may be null or an empty string.
	 */
	private static String detectImei() {

		String imei = null;

		final String[] KNOWN_IMEI_KEYS = { "com.nokia.mid.imei",
				"phone.imei", "com.nokia.IMEI", "com.sonyericsson.imei",
				"IMEI", "com.motorola.IMEI", "com.samsung.imei",
				"com.siemens.imei" };
		for (int j = 0; j < KNOWN_IMEI_KEYS.length; j++) {

			imei = System.getProperty(KNOWN_IMEI_KEYS[j]);
			if (imei != null && imei.length() > 0) {

				Logger.logMessage(KNOWN_IMEI_KEYS[j]
						+ ") This device is providing real imei " + imei);

				break;

			}
		}

		return imei;

	}

	/**
	 * Set various registration status
	 * 
	 * @param status
	 *            one of 1, 2 or 3
	 */

	public static void setRegistrationStatus(int status) {

		// The non-short-circuit & still evaluates all three tests, so any value outside 1 to 3
		// throws before anything is stored.
		if ((status != 1)
				& (status != 2)
				& (status != 3)) {

			throw new IllegalArgumentException("Invalid client status:"
					+ status);
		}

		// Stored as decimal text so getRegStatus can parse it back; a status of 3 becomes the
		// bytes of "3".
		String statusStr = "" + status;
		RestClient.saveRecord("regs",
				statusStr.getBytes());

	}

	public static String getProtocolVersion() {
		// This is client protocol version.
		return "1.0";

	}

	private int channelId = 0;

	public int getChannelId() {
		return channelId;
	}

	/**
	 * Server url for the current environment, unless overridden by an app
	 * property
	 * 
	 * @return server url
	 */
	public String getServerUrl() {

		// The initial string covers serverEnv values outside 1 to 5; environments 1 and 2 share
		// one host, and 3 and 4 share another.
		String url = "http://dev.server.example:85/";

		switch (serverEnv) {
		case 1:
			url = "http://server.example:8855/";
			break;
		case 2:
			url = "http://server.example:8855/";
			break;
		case 3:
			url = "http://dev.server.example:85/";
			break;

		case 4:
			url = "http://dev.server.example:85/";
			break;
		case 5:
			url = "http://dev.server.example:8855/";
			break;

		}

		// client can specify override url in jad property
		String clientServerUrl = midlet
				.getAppProperty("Override-Server-URL");
		if (clientServerUrl != null) {
			url = clientServerUrl;
		}

		return url;

	}

	public String getRegServerUrl() {

		// Each environment picks a registration endpoint; 3, 4, 5 and any other value all end at
		// the same address.
		String url = "http://dev.vendor.example/Client.aspx";

		switch (serverEnv) {
		case 1:
			url = "http://test1.vendor.example/Client.aspx";
			break;
		case 2:
			url = "http://relay.example/client.aspx";
			break;
		case 3:
			url = "http://dev.vendor.example/Client.aspx";
			break;

		case 4:
			url = "http://dev.vendor.example/Client.aspx";
			break;

		case 5:
			url = "http://dev.vendor.example/Client.aspx";
			break;

		}

		// client can specify override url in jad property
		String clientServerUrl = midlet
				.getAppProperty("Override-Reg-Server-URL");
		if (clientServerUrl != null) {
			url = clientServerUrl;
		}

		return url;
	}

	public static String getHelpUrl() {

		String url = "http://help.example";

		return url;
	}

	/**
	 * Static, but it reads the app property through instance, so init must have run first;
	 * otherwise instance is null and the call throws NullPointerException.
	 */
	public static String getSignalUrl() {

		String url = "http://dev.vendor.example/signal/signalservice/send";

		switch (serverEnv) {
		case 1:
			url = "http://test1.vendor.example/signal/signalservice/send";
			break;
		case 2:
			url = "http://relay.example/signal/SignalService/send";
			break;
		case 3:
			url = "http://dev.vendor.example/signal/signalservice/send";
			break;

		case 4:
			url = "http://dev.vendor.example/signal/signalservice/send";
			break;

		case 5:
			url = "http://dev.vendor.example/signal/signalservice/send";
			break;

		}

		// client can specify override url in jad property
		String clientSignalUrl = instance.midlet
				.getAppProperty("Override-Signal-URL");
		if (clientSignalUrl != null) {
			url = clientSignalUrl;
		}

		return url;
	}

	public static String getSupportNumber() {

		return "+10000000000";
	}

	public String getDevId() {
		return devId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	private String acid;

	/**
	 * Writes to storage at once; acid must be non-null, because getBytes is called on it.
	 */
	public void setAcid(String acid) {
		this.acid = acid;
		RestClient.saveRecord("acid", this.acid.getBytes());
	}

	/**
	 * Reads storage rather than the acid field, so it sees a value saved in an earlier run; it
	 * returns an empty string when none is stored.
	 */
	public static String getAcid() {

		byte[] buffer = RestClient.loadRecord("acid");
		String str = "";

		if (buffer != null)
			str = new String(buffer);

		return str;
	}

	/**
	 * Only changes the field; the new value reaches storage when saveIds runs.
	 */
	public void setDevId(String devId) {
		this.devId = devId;
	}

	/**
	 * Get registration Status. Possible values are 1, 2 and 3; if none is
	 * stored then default is 2
	 * 
	 * @return registration status
	 */

	public static int getRegStatus() {

		// Stays 2 both when no record exists and when the stored text fails to parse, because
		// status is replaced only after a successful parseInt; a stored "3" returns 3.
		int status = 2;

		byte[] stored = RestClient.loadRecord("regs");

		try {
			if (stored != null) {
				String regStatus = new String(stored);
				status = Integer.parseInt(regStatus);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return status;

	}

	public static String getClientVersion() {

		return "1";
	}

	public static String getAppName() {

		return "Autosync";
	}

	/**
	 * Saves the application activation date
	 * 
	 * @param value
	 *            activation time
	 * @return true if saved
	 */
	public static boolean saveActivationDate(long value) {

		String activationTime = "";
		try {
			activationTime = Long.toString(value);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored as decimal text, so 1000 becomes "1000", which getActivationDate parses back.
		boolean result = RestClient.saveRecord("aad",
				activationTime.getBytes());
		Logger
				.logMessage(" Application activate date saved "
						+ result);
		return result;

	}

	public static long getActivationDate() {

		// Returns 0 when no record exists or the stored text is not a valid long.
		long ret = 0;
		byte[] stored = RestClient
				.loadRecord("aad");
		try {
			if (stored != null) {
				String activationTime = new String(stored);
				ret = Long.parseLong(activationTime);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return ret;

	}

	public static void savePassword(String pwd) {
		// pwd must be non-null; it is stored as the platform default encoding of the string.
		RestClient.saveRecord("apwd", pwd
				.getBytes());

	}

	/**
	 * @return true if running on the emulator
	 */
	public static boolean isEmulator() {

		// Needs an exact, case-insensitive match, so a platform string that merely contains "j2me"
		// counts here only if it is exactly that name, unlike in detectPlatform.
		String model = System.getProperty("microedition.platform");
		if (model != null) {
			if (model.equalsIgnoreCase("j2me-emulator")) {

				return true;
			}

		}

		return false;
	}

	// true when list element images can be at least 32 pixels wide
	public final boolean hasLargeImages() {

		// Asks the display for its preferred list-element image width; 32 or more counts as large,
		// so 32 gives true and 31 gives false.
		int width = Display.getDisplay(midlet).getBestImageWidth(
				Display.LIST_ELEMENT);

		if (width >= 32)
			return true;

		return false;
	}

	// Used for env. used by the client
	public static int serverEnv = 2;

	/**
	 * Clears the stored account data and all record stores, then registers
	 * the background sync alarm
	 */
	public void reset() {
		// clear sensitive data
		setAcid("");
		// setAcid and setRegistrationStatus write their records here, before the loop below
		// deletes every record store by name.
		setSubId("");

		setRegistrationStatus(2);

		// clear all the other data
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite owns no stores. A store that cannot be
		// deleted, for example one that is still open, is printed and skipped so the rest are
		// still removed.
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				try {
					RecordStore.deleteRecordStore(names[i]);
				} catch (RecordStoreException e) {

					e.printStackTrace();
				}

			}

		}

		String className = "com.gartanix.applications.autosync.BackgroundSyncMIDlet";

		try {
			// Neither failure is passed on: an unknown class name or an unsupported alarm is
			// printed, and reset returns normally.
			PushRegistry.registerAlarm(className, 0);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (ConnectionNotFoundException cnfe) {
			cnfe.printStackTrace();
		}

	}

}
