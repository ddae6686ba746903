/*
 * Sends HTTP requests from a MIDP device to one server url, opens a raw socket for a plain GET,
 * and keeps small sync settings in RMS record stores. An instance holds the url and request
 * method; postData, postBody and openGetConnection each go through openConnection, check for a 200
 * status and return the still-open connection, which the caller reads and closes. The socket
 * fields are static, so once setSocketUrl has been called, openSocket reuses one socket and its
 * streams across all instances. The static helpers store each value as decimal text in the first
 * record of a named store, and the scheduling methods read those values, compute a wake-up time
 * and register it as a PushRegistry alarm.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.gartanix.applications.autosync.StartupController;

/**
 * Makes HTTP posts and GET requests to a REST address of the server,
 * and keeps the sync state in record stores.
 **/

public class RestClient {
	/**
	 * Names of the single-record stores; NSD_RECORD is read by loadNextSyncDate and written by
	 * scheduleNextSync, and LSD_RECORD is read by loadLastSyncDate and written by
	 * scheduleNextSync.
	 */
	private final static String NSD_RECORD = "nsd";
	private final static String LSD_RECORD = "lsd";
	private final static String RRSS_RECORD = "rrss";
	private final static String SS_RECORD = "ss";
	private final static String SIGD = "lsigd";
	private final static String LBACKUP = "lbd";
	private final static String LRESTORE = "lrd";
	private final static String FSD = "fsd";
	/**
	 * Never null once set by the string constructor or setUrl; the no-argument constructor leaves
	 * it null until setUrl is called.
	 */
	private String url;
	private String method;
	/**
	 * Reset to 0 at the start of postData and set from the server status by postData and postBody.
	 */
	private int responseCode;
	/**
	 * The connection most recently opened by openConnection; each open overwrites it, and
	 * closeConnection closes only this one.
	 */
	private HttpConnection connection;
	/**
	 * Static, so the socket url, socket and streams are shared by every RestClient instance.
	 */
	private static String socketUrl;
	private static SocketConnection socketConnection;
	private static OutputStream socketOutput;
	private static InputStream socketInput;
	
	/**
	 * Tries the three-argument open first and falls back to the one-argument form if the platform
	 * rejects those arguments; both paths store the result in the connection field.
	 */
	private HttpConnection openConnection(String url) throws IOException {
		try {
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE,
					false);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			Logger.logMessage("HTTP standard");
			connection = (HttpConnection) Connector.open(url);		}
		return connection;
	}
	
	public RestClient(String url) {
		// POST stays the method until setMethod changes it.
		this.method = "POST";  // default 
		if(url  == null){
			throw new NullPointerException("url cann't be null");
		}
		this.url = url;
	}
	
	public final void setMethod(String method){
		this.method = method;
	}
	
	/**
	 * Thin public entry to postData; headers may be null.
	 */
	public final HttpConnection sendRequest(byte[] xmlBytes,String[][] headers) throws IOException {
		return postData(xmlBytes,headers);
	}
	
	/*
	 * Posts  binary data including the XML Binary strings of file to the server
	 * at REST address of the server. And we take 200 response as success
	 */

	private HttpConnection postData(byte[] data,String[][] headers) throws IOException {
		HttpConnection conn = null;
		OutputStream os = null;
		responseCode = 0;
		try {
			// Open the HTTP connection
			Logger.logMessage("opening url=" + url);
			conn = openConnection(url);
			
			conn.setRequestMethod(method);
			// The null check inside the loop condition lets callers pass no headers at all.
			for(int i=0; headers != null && i<headers.length; i++){
				conn.setRequestProperty(headers[i][0], headers[i][1]);
			}
			os = conn.openOutputStream();
			// A null data array throws NullPointerException here, which falls into the generic
			// catch below and makes the method return null.
			os.write(data, 0, data.length);
			os.flush();
			// Asking for the status sends the request and waits for the reply, so the body must be
			// written and flushed before this call.
			responseCode = conn.getResponseCode();
			os.close();
			// Any status other than 200 closes the connection and throws; that IOException is
			// caught below, logged and rethrown after a second close attempt.
			if (responseCode != HttpConnection.HTTP_OK) {
				String message = conn.getResponseMessage();
				conn.close();
				throw new IOException("Bad response:" + responseCode
						+ "\n" + message);
			}
		
			// Returned open so the caller can read the response body; the caller must close it.
			return conn;
		} catch (IOException ioe) {
			Logger.logMessage(" exception occured while communicating with server "
							+ ioe.toString());
			StartupController.closeStream(os);
			StartupController.closeConnection(conn);
			throw ioe;
		} catch (SecurityException se) {
			Logger.logMessage(" permission not available to access network ");
			throw se;
		} catch (Exception ex) {
			
			Logger.logMessage(" Unexpected exception occured .. ");
			ex.printStackTrace();

		}
		// Reached only after an exception other than IOException or SecurityException.
		return null;
	}




	/**
	 * Package-private variant of postData that always sends the same three headers and a body of a
	 * single line break, using the current method and url.
	 */
	final HttpConnection postBody(byte[] xmlBytes) throws IOException {
		String[][] headers = new String[][]{
				{"Content-Type",
			"text/plain"},
			{"Content-Language", "en-US"},{"Connection", "Keep-Alive"}
	};

	HttpConnection conn = null;
	OutputStream os = null;
	try{
		// Open the HTTP connection
		conn = openConnection(url);
		conn.setRequestMethod(method);
		for(int i=0; i<headers.length; i++){
			conn.setRequestProperty(headers[i][0], headers[i][1]);
		}
		os = conn.openOutputStream();
		os.write("\r\n".getBytes());
		os.flush();
		// Causes the HTTP request to be sent
		responseCode = conn.getResponseCode();
		os.close();
		if (responseCode != HttpConnection.HTTP_OK) {
			String message = conn.getResponseMessage();
			conn.close();
			throw new IOException("Bad response:" + responseCode
					+ "\n" + message);
		}
		return conn;
	}catch (IOException ioe) {
		StartupController.closeStream(os);
		StartupController.closeConnection(conn);
		throw ioe; 
	} catch (Exception ex) {
		ex.printStackTrace();
	} 

	// Reached only after a non-IO exception; conn may then be null or still open.
	return conn;
}

	/*
	 * Reads the whole response body of a GET request to the current url
	 */
	public final byte[]  readResponse() throws IOException {
		HttpConnection conn = null;
		InputStream is = null;
		StringBuffer sb = new StringBuffer();
		try{
			// Redirects are followed by openGetConnection, so the body read here comes from the
			// final url.
			conn = openGetConnection();
			is =  conn.openInputStream();
			
			int ch = 0;
			// Each byte is cast to a char and the text re-encoded with getBytes, so bytes 0 to 127
			// come back unchanged while bytes above 127 are re-encoded in the platform default
			// encoding.
			for(ch = is.read(); ch != -1; ch = is.read()){
				sb.append((char)ch);
			}
			return  sb.toString().getBytes();
		}
		catch(IOException ioe){
			throw ioe;
		}
		finally{
			// Both closes run even if reading failed, and any close error is ignored so the
			// original exception, if any, propagates.
			try{
				if(is!=null){
					is.close();
				}
			}catch(Exception ex){}
			try{
				if(conn!=null){
					conn.close();
				}
			}catch(Exception ex){}
		}
		
	}
	
	/*
	 * Opens a GET connection to the current url, following redirects
	 */
	
	public final HttpConnection openGetConnection() throws IOException
	  {
	    // Statuses 301, 302, 303 and 307 count as redirects; each one closes the connection and
	    // retries with the Location header. For example, 301, 302, then 200 returns on the third
	    // pass. The url field itself is never changed by a redirect.
	    int MAX_REDIRECTS = 15;
	    String nextUrl = url;
	    HttpConnection httpConnection = null;

	    for (int i = 0; i < MAX_REDIRECTS; i++)
	    {
	      httpConnection = openConnection(nextUrl);
	      httpConnection.setRequestMethod("GET");

	      // find out is a redirect occurred
	      int responseCode = httpConnection.getResponseCode();

	      if (responseCode >= HttpConnection.HTTP_MOVED_PERM && responseCode <= HttpConnection.HTTP_SEE_OTHER ||
	          responseCode == HttpConnection.HTTP_TEMP_REDIRECT)
	      {
	        nextUrl = httpConnection.getHeaderField("Location");
	        httpConnection.close();
	      }
	      else if (responseCode != HttpConnection.HTTP_OK)
	      {
	        String message = httpConnection.getResponseMessage();
	        httpConnection.close();
	        throw new IOException("Bad response: " + responseCode + " \n" + message);
	      }
	      else
	      {
	        return httpConnection;
	      }
	    }
	    // Reached after 15 redirect responses in a row.
	    throw new IOException("Too many redirects: " + MAX_REDIRECTS);
	  }
	
	public final void setUrl(String url){
		if(url == null){
			throw new NullPointerException();
		}
		this.url = url;
	}
	
	public final String getUrl(){
		return url;
	}
	
	/*
	 * cleans the resources and closes the connection
	 */
	public final void closeConnection(){
		Logger.logMessage("Closing DataConnector ");
		// Only the connection field is closed, so this reaches the connection returned by the last
		// post or GET unless another was opened since.
		try{
			if(connection!=null){
				connection.close();	
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	public final int getResponseCode(){
		return responseCode;
	}
	
	public final void setSocketUrl(String url){
		socketUrl = url;
	}
	
	
	/**
	 * Each stream is opened only while its static field is null, so the first streams opened are
	 * reused by every later call; true only when both exist, false on any exception.
	 */
	private static boolean openStreams(SocketConnection sockConn){
		boolean connectionOpen = false;
		try{
		if(socketInput == null){
			socketInput = sockConn.openInputStream();
		}
		if(socketOutput == null){
			socketOutput = sockConn.openOutputStream();
		}
		if(socketOutput != null && socketInput != null){
			connectionOpen = true;
			Logger.logMessage("Opned i/o streams on socket");
		}
		else{
			Logger.logMessage("Unable to open stream connection with server ");
			connectionOpen = false;
		}
		}
		catch(Exception ex){
			ex.printStackTrace();
			connectionOpen = false;
		}
		return connectionOpen;
	}
	
	/**
	 * Opens the shared socket only the first time (setSocketUrl must have been called), writes a
	 * fixed GET, and reads until the server closes the stream. The reply is only logged; the
	 * method returns this, or null on any exception.
	 */
	public final RestClient openSocket(){
		String reqResp = "no Response";
		SocketConnection sockConn;
		Logger.logMessage("Opening socket connection");
		try{
			if(socketConnection == null){
				Logger.logMessage("using socket url "+socketUrl);
				socketConnection = (SocketConnection)Connector.open(socketUrl);
				// LINGER and KEEPALIVE are each given the value 5 before any stream is opened.
				socketConnection.setSocketOption(SocketConnection.LINGER,5);
				socketConnection.setSocketOption(SocketConnection.KEEPALIVE,5);
				Logger.logMessage("Opend socket to url"+socketUrl);
			}
			else{
				Logger.logMessage("Using existing sockets ");
			}
			sockConn = socketConnection;
			// If the streams cannot be opened, nothing is written and this is still returned.
			if(openStreams(sockConn) == true){
				DataOutputStream dos = new DataOutputStream(socketOutput);
				Logger.logMessage("Writing on socket now");
				// One byte a char, and a blank line ends the request; HTTP/1.0 asks the server to close
				// the connection once it has answered.
				dos.write("GET /index.htm HTTP/1.0\r\n\r\n".getBytes());
				dos.flush();
				Logger.logMessage("reading from socket now");
				DataInputStream dis = new DataInputStream(socketInput);
				Logger.logMessage(" input stream is not null ");
				int ch = dis.read();
				Logger.logMessage(" First char="+ch);
				StringBuffer sb = new StringBuffer();
				
				// Reads until the server closes the stream after its answer.
				while(ch != -1){
					sb.append(""+(char)ch);
					System.out.print(" "+(char)ch);
					ch=dis.read();
				}
				reqResp = sb.toString();
				Logger.logMessage(" Got output as " +reqResp);
			}
			// After the server has closed, socketConnection and the stream fields stay set, so a
			// later call reuses them.
			return this;
		}
		catch(Exception ex){
			Logger.logMessage("Exception while posting on socket");
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * No argument contructor
	 */
	public RestClient(){
		
	}

	/*
	 * Convert binary/byte[] to hex. This will be needed to convert bytes to string
	 */
	public static String bytesToHex(byte[] bytes) {
	    // Capacity is two characters per byte; masking with 0xff maps each byte to 0 to 255, and
	    // values below 16 get a leading zero, so {0x0A, (byte)0xFF} gives "0aff".
	    StringBuffer sb = new StringBuffer(bytes.length << 1);
	    for (int i = 0; i < bytes.length; i++) {
	      int item = bytes[i] & 0xff;
	      if (item < 0x10) {
	        sb.append('0');
	      }
	      sb.append(Integer.toHexString(item));
	    }
	    return sb.toString().toLowerCase();
	  }
	
	/**
	 * Keeps one value per store: the first save adds record 1 and later saves overwrite record 1.
	 * Returns false on RecordStoreException; the store is closed in every case.
	 */
	public static boolean saveRecord(String name, byte[] data) {
	    RecordStore rs = null;
	    boolean result  = false;

	    try {
	        rs = RecordStore.openRecordStore(name, true);

	        if (rs.getNumRecords() == 0) {
	            rs.addRecord(data, 0, data.length);
	        } else {
	            rs.setRecord(1, data, 0, data.length);
	        }
	        result = true;
	    } catch (RecordStoreException rse) {
	        Logger.logMessage("RMS Error: " + rse.getMessage());
	        result = false;
	    } finally {
	        try {
	            if (null != rs) {
	                rs.closeRecordStore();
	            }
	        } catch (RecordStoreException e) {
	        }
	    }
	    return result;
	}

	/**
	 * Opening with create set to true makes an empty store if none exists. Record 1 is returned
	 * only when the store holds exactly one record; otherwise, or on error, the result is null.
	 */
	public static byte[] loadRecord(String name) {
	    byte[] data = null;
	    RecordStore rs = null;

	    try {
	        rs = RecordStore.openRecordStore(name, true);
		
	        if (rs.getNumRecords() == 1) {
	            data = rs.getRecord(1);
	        }
	    } catch (RecordStoreException rse) {
	        Logger.logMessage("RMS Error: " + rse.getMessage());
	        data = null;
	        rse.printStackTrace();
	    } finally {
	        try {
	            if (null != rs) {
	                rs.closeRecordStore();
	            }
	        } catch (RecordStoreException e) {
	        }
	    }
	    return data;
	}
	
	/* Load Record By Id */
	
	public static byte[] loadRecordById(String name, int recordId){
		byte[] data = null;
	    RecordStore rs = null;

	    try {
			rs = RecordStore.openRecordStore(name, true);
			data = rs.getRecord(recordId);
	    } catch (RecordStoreException rse) {
	        Logger.logMessage("RMS Error: " + rse.getMessage());
	        data = null;
	        rse.printStackTrace();
	    } finally {
	        try {
	            if (null != rs) {
	                rs.closeRecordStore();
	            }
	        } catch (RecordStoreException e) {
	        }
	    }
	    return data;
	}
	
	public static boolean saveRecordById(String name, byte[] data,int recordId) {
	    RecordStore rs = null;
	    boolean result  = false;

	    try {
	        rs = RecordStore.openRecordStore(name, true);
	        // A fresh store is seeded with two records holding default SyncState bytes, which get
	        // ids 1 and 2, so setRecord then works for either id; any other id fails and returns
	        // false.
	        if(rs.getNumRecords() == 0){
	        	SyncState s = new SyncState();
	        	byte[] sData = s.toBytes();
	        	rs.addRecord(sData,0,sData.length);
	        	rs.addRecord(sData,0,sData.length);
	        }
	        rs.setRecord(recordId, data, 0, data.length);
	        result = true;
	    } catch (RecordStoreException rse) {
	        Logger.logMessage("RMS Error: " + rse.getMessage());
	        result = false;
	    } finally {
	        try {
	            if (null != rs) {
	                rs.closeRecordStore();
	            }
	        } catch (RecordStoreException e) {
	        }
	    }
	    return result;
	}
	
	/**
	 * Stored as decimal text, so 2 is saved as the bytes of "2"; scheduleRetry and
	 * loadSyncSchedule parse it back.
	 */
	public static void saveSyncSchedule(int schedule){
		/* Save it to record store */
		saveRecord(SS_RECORD, Integer.toString(schedule).getBytes());
	}
	
	/**
	 * Maps the stored schedule to a retry value (1 to 2, 2 to 3, 3 to 3, 4 to 1, anything else or
	 * a missing record keeps 1); values 1 to 3 all set the alarm to now plus 600000 ms (10
	 * minutes). The retry value is stored only if the alarm registers. Non-numeric schedule text
	 * throws NumberFormatException to the caller.
	 */
	public static void scheduleRetry(){
		int retrySchedule = 1;
		long nextSchedule = System.currentTimeMillis();
		byte[] record = loadRecord(RRSS_RECORD);
		byte[] ssRecord = loadRecord(SS_RECORD);
		int syncSchedule = 0;
		if(ssRecord != null){
			syncSchedule = Integer.parseInt(new String(ssRecord));
		}
		else{
			Logger.logMessage("No syncSchedule record found ");
		}
		switch(syncSchedule){
		case 1: 
			retrySchedule =  2;
			break;
		case 2: 
			retrySchedule =  3;
			break;
		case 3: 
			retrySchedule =  3;
			break;
		case 4: 
			retrySchedule =  1;
			break;
		default: 
				break;
			}
		Logger.logMessage("nextRetryAttempt="+retrySchedule);
		switch(retrySchedule){
		case 1: 
			nextSchedule = nextSchedule  + 1000*60*10; 
			break;
		case 2: 
			nextSchedule = nextSchedule  + 1000*60*10; 
			break;
		case 3: 
			nextSchedule = nextSchedule  + 1000*60*10; 
			break;
		case 4: 
			nextSchedule = -1; 
			break;
			default: break;
		}
		boolean success = registerAlarm(nextSchedule);
		if(success == true){
			saveRecord(RRSS_RECORD,Integer.toString(retrySchedule).getBytes());
		}
		else{
			Logger.logMessage("Unable to schedule next launch ");
		}
	}

	/*
	 * schedule now :
	 */
	
	public static long scheduleNextSync(){
		long scheduleTime = -1;
		boolean plannedForSchedule = false;
		long previousSyncDate = loadLastSyncDate();
		long scheduledSyncDate = loadNextSyncDate();
		long now = System.currentTimeMillis();
		int syncSchedule = loadSyncSchedule();
		
		
		Logger.logMessage("previousSyncDate="+previousSyncDate+", syncSchedule="+syncSchedule);
		
		// With no last sync date on record, the interval is counted from now.
		if(previousSyncDate <= 0){
			previousSyncDate = System.currentTimeMillis();
		}
		
		long nextSchedule = 0l;
		
		// Schedules 0 to 4 give one day, seven days, 30 days, 180 days and five minutes; any other
		// value adds 0. The l suffix makes the products long, since 30 days is 2592000000 ms,
		// beyond the int range.
		switch(syncSchedule){
		case 0: 
			nextSchedule = 1000l*60*60*24;
			break;
		case 1: 
			nextSchedule = 1000l*60*60*24*7; 
			/* Calculate the next Schedule on the basis of weekly interval */
			break;
		case 2: 
			nextSchedule = 1000l*60*60*24*30; 
			break;
		case 3: 
			nextSchedule = 1000l*60*60*24*30*6; 
			break;
		case 4:
			nextSchedule = 1000l*60*5; // 5 minutes
			break;
		default:break;
		}
		/*
		 * Next schedule calculation according to the schedule 
		 */
		
		long predictedDate  = previousSyncDate + nextSchedule;
		
		Logger.logMessage("predictedDate="+predictedDate+", nextSchedule="+nextSchedule);
		
		// With a last sync at T and schedule 1, predictedDate is T + 604800000; if that exact time
		// is already stored, no alarm is registered and it is returned.
		if(scheduledSyncDate != -1  && scheduledSyncDate == predictedDate){
			// already scheduled for predicted Date;
			Logger.logMessage("Next sync is already scheduled");
			plannedForSchedule = false;
			scheduleTime = scheduledSyncDate;
		}
		/* previously scheduled sync is still ahead of now */
		else if(scheduledSyncDate != -1 && scheduledSyncDate >= now){
			// A stored future date at or before the prediction registers nothing, and -1 is
			// returned.
			if(scheduledSyncDate > predictedDate){
				plannedForSchedule = true;
				scheduleTime = predictedDate;
				Logger.logMessage("unimplemnted ");
			}
		}
		else{
			Logger.logMessage("Schedule now for next Sync ");
			plannedForSchedule = true;
			scheduleTime = predictedDate;
		}
		
		if(plannedForSchedule == true){
			boolean success = registerAlarm(predictedDate);
			// The last sync time is set to now whether or not registration succeeded, while the
			// next sync date is saved only on success.
			saveRecord(LSD_RECORD,Long.toString(System.currentTimeMillis()).getBytes());
			if(success == true ){
				saveRecord(NSD_RECORD,Long.toString(predictedDate).getBytes());
			}
		}
		else{
			Logger.logMessage("No need to register alarm");
		}
		return scheduleTime;
	}
	
	public static int loadSyncSchedule(){
		byte[] record;
		// A missing record gives 1; non-numeric text throws NumberFormatException to the caller.
		int syncSchedule = 1; /* by default one week */
		record = loadRecord(SS_RECORD);
		if(record != null){
			syncSchedule = Integer.parseInt(new String(record));
		}
		else{
			Logger.logMessage("No syncSchedule record found ");
		}
		return syncSchedule;
	}
	
	public static long loadNextSyncDate(){
		// -1 means no record, or text that failed to parse.
		long nextSyncDate = -1;
		try{
			byte[] record = loadRecord(NSD_RECORD);
			if(record != null){
				nextSyncDate = Long.parseLong(new String(record));
			}
			else{
				Logger.logMessage(" No recoard for Nextsyncdate found");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return nextSyncDate;
	}
	
	public static long loadLastSyncDate(){
		long lastSyncDate = -1;
		try{
			byte[] record = loadRecord(LSD_RECORD);
			if(record != null){
				lastSyncDate = Long.parseLong(new String(record));
			}else{
				Logger.logMessage("No record for lastSyncDate found");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return lastSyncDate;
	}
	
	
	
	/**
	 * True only if registration threw nothing; the previous alarm time returned by PushRegistry (0
	 * when none) is only logged. A SecurityException or any other exception gives false.
	 */
	private static boolean registerAlarm(long timeStamp){
		boolean success = false;
		try{
			long previousLaunch = 0;
			String midletToLaunch = "com.gartanix.applications.autosync.BackgroundSyncMIDlet";
			Logger.logMessage("Scheduled launch  at "+timeStamp+":  "+new Date(timeStamp));
			previousLaunch = PushRegistry.registerAlarm(midletToLaunch,timeStamp);
			Date previousDate = new Date(previousLaunch);
			Logger.logMessage("Previous scheduled launch "+previousLaunch+"\nDate="+previousDate.toString());
			success = true;
		}
		catch(SecurityException se){
			Logger.logMessage("Security exception occured ");
			success = false;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Drains the given stream to its end, logs it, and returns an in-memory copy the caller can
	 * still read. Each byte passes through a char cast and getBytes, so only bytes 0 to 127 are
	 * sure to be copied unchanged.
	 */
	public static InputStream readServerResponse(InputStream is) throws IOException{
		int ch = is.read();
		StringBuffer sb  = new StringBuffer();
		while( ch != -1){
			sb.append(""+(char)ch);
			ch = is.read();
		}
		Logger.log("Server response \n"+sb.toString(),true );
		return new ByteArrayInputStream(sb.toString().getBytes());
	}
	
	public static boolean saveLastBackupTime(long time){
		boolean success = false;
		try{
			success = saveRecord(LBACKUP,Long.toString(time).getBytes()); 
			
		}
		catch(Exception ioe){
			ioe.printStackTrace();
		}
		Logger.logMessage("Saving Last backup time="+time+", result="+success);
		return success;
	}
	
	
	public static long loadLastBackupTime(){
		// -1 when no backup time is stored or the text does not parse.
		long time = -1;
		try{
			byte[] data = loadRecord(LBACKUP);
			if(data != null){
				time = Long.parseLong(new String(data));
			}
		}
		catch(Exception ioe){
			ioe.printStackTrace();
		}
		Logger.logMessage("Last backup time="+time);
		return time;
	}
	

	public static boolean saveLastRestoreDate(long time){
		boolean success = false;
		// Unlike saveLastBackupTime, exceptions other than RecordStoreException are not caught
		// here.
		success = saveRecord(LRESTORE,Long.toString(time).getBytes()); 
		return success;
	}
	
	public static long loadLastRestoreDate(){
		long time = -1;
		try{
			byte[] data = loadRecord(LRESTORE);
			if(data != null){
				time = Long.parseLong(new String(data));
			}
		}
		catch(Exception ioe){
			ioe.printStackTrace();
		}	
		return time;
	}
	
	//font size: 0 normal, 1 large
	public static boolean saveFontSize(int size){
		boolean success = false;
		success = saveRecord(FSD,Integer.toString(size).getBytes()); 
		return success;
	}
	
	public static int loadFontSize(){
		// A missing or unreadable size reads as 0.
		int size = 0;
		try{
			byte[] data = loadRecord(FSD);
			if(data != null){
				size = Integer.parseInt(new String(data));
			}
		}
		catch(Exception ioe){
			ioe.printStackTrace();
		}	
		return size;
	}
	
	public static long loadLastSignalDate(){
		Logger.logMessage("---- IN getLastSignalDate ----  ");
		// Defaults to 0 rather than -1 when no signal date is stored.
		long lastSignalDate = 0;
		try{
			byte[] record = loadRecord(SIGD);
			if(record != null){
				lastSignalDate = Long.parseLong(new String(record));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return lastSignalDate;
	}
	
	public static boolean saveLastSignalDate(long date){
		boolean success = false;
		Logger.logMessage("---- IN setLastSignalDate ----  ");
		try{
			success = saveRecord(SIGD, Long.toString(date).getBytes());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return success;
	}
	
	/*
	 * yyyy-MM-ddTHH:mm:ss
	 */
	public static String formatDateTime(long time){
		StringBuffer sb = new StringBuffer();
		// A time of 0 or less gives an empty string. Calendar months start at 0, hence the +1, so
		// a month field of 2 prints "03"; fields are taken in the default time zone.
		if(time > 0){
			try{
				Date date = new Date(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			sb.append(""+cal.get(Calendar.YEAR)+"-");
			sb.append(""+padTwoDigits(cal.get(Calendar.MONTH)+1)+"-");
			sb.append(""+padTwoDigits(cal.get(Calendar.DATE)));
			sb.append("T");
			sb.append(""+padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))+":");
			sb.append(""+padTwoDigits(cal.get(Calendar.MINUTE))+":");
			sb.append(""+padTwoDigits(cal.get(Calendar.SECOND)));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	private static String padTwoDigits(int t){
		String padded = "";
		// Only 0 to 9 gain a leading zero, so 7 gives "07"; 10 and above, and negatives, print as
		// they are.
		if(t<=9 && t>=0){
			padded = "0"+t;
		}
		else{
			padded = ""+t;
		}
		return padded;
	}
	
	public static boolean saveSyncData(byte[] data){
		boolean success = false;
		try{
			 // The "sdb" store holds a single record, overwritten on each save.
			 success = saveRecord("sdb", data);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return success;
	}
	
	public static byte[] loadSyncData(){
		byte[] data  = null;
		try{
			data = loadRecord("sdb");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}
	
	public static SyncState loadServiceReport(int serviceId){
		Logger.logMessage("in getServiceReport serviceId="+serviceId);
		SyncState report = null;
		try{
			// The service id is used directly as the record id in "srdb"; on a store that has
			// never been saved to, the read fails and null is returned.
			byte[] record = loadRecordById("srdb", serviceId);
			if(record != null){
				report = new SyncState();
				report = report.fromBytes(record);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			report = null;
		}
		return report;
	}
	
	public static boolean saveServiceReport(byte[] data,int serviceId){
		Logger.logMessage("in saveServiceReport serviceId="+serviceId);
		boolean success = false;
		try{
			// On a fresh "srdb" store only ids 1 and 2 can be saved, because saveRecordById seeds
			// exactly two records.
			success = saveRecordById("srdb", data,serviceId);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return success;
	}
	
	public  static boolean isBlank(String str) {
		// Null, empty and whitespace-only strings all count as blank.
		if ((str == null) || (str.trim().length() == 0)) {
			return true;
		}
		return false;
	}
}
