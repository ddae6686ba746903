/*
 * Runs backup, restore and registration sessions over HTTP on a worker thread and records how each
 * ends. A start method stores the chosen session in the shared service field, adds it to runs and
 * spawns a thread. That thread's run() takes the session through init, request, response load,
 * task and finish, and maps each outcome to a numeric status. On success it then schedules the
 * next sync and may post a signal request whose reply parseSignal stores. Set the listener before
 * a start call, and use waitForEnd to block until run() drops the session from runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide singleton that runs one backup, restore or registration at a time on a worker
 * thread; the start methods replace the current service, so starting another while one runs
 * redirects stopService() to the new one.
 */
public final class SyncManager implements Runnable {

    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot
     * create separate instances.
     */
    private static SyncManager smgr;
    
    /**
     * run() reads this once when it begins, while stopService() acts on whatever is stored here at
     * the moment it is called.
     */
    private RegistrationSession service;
    /** The sessions started whose run has not ended yet. */
    private Vector runs = new Vector();
    
    /**
     * Each start method sets it and stopService clears it. run() checks it between steps and
     * inside its catch blocks to tell a user cancel (status 7) from a real failure; it is volatile
     * so the worker thread sees the change.
     */
    private volatile boolean running;
    private CompletionListener listener;
    
    /**
     * Sent with every request: the session request in run() and the signal request in doSignal.
     */
    private static String[][] headers = new String[][] {
    	 { "Content-Type", "application/xml; charset=utf-8" },
         { "Content-Language", "en-US" },
	     { "Connection", "Keep-Alive" }
    };
    
    private SyncManager() {
    }
    
    public static synchronized SyncManager getInstance() {
        if (smgr == null) {
            smgr = new SyncManager();
        }
        
        return smgr;
    }
    
    
    /**
     * run() hands this listener to the session when the session starts, so a listener set after a
     * start call does not reach that session.
     */
    public final void setListener(CompletionListener listener) {
        
        this.listener=listener;
    }
    
    /**
     *  notify progress of the synctask to listener
     *  @param percentage progress percent 
     */
    private void notifyProgress(int percentage) {
        
        if (listener != null) {
            listener.onProgress(percentage, 0, 0);
        }
    }
    
    /**
     * notify completion of the sync step to the listener
     */
    
    private void notifyStep() {
        
        if (listener != null) {
            listener.refreshAlert(0);
        }
    }
    
     /**
      * Start the backup: append only when no backup was done before, otherwise replace.
     * @return instance of Backup service 
      */
    public final ContactBackup startBackup()  {
        Logger.logMessage("Starting backupservice");
        // Set before the thread starts so that run()'s first running check does not break out.
        running = true;
        
        if (RestClient.loadLastBackupTime()==-1) {
            service = ContactBackup.getInstance("append_only");
        } else {
            service = ContactBackup.getInstance("replace");
        }
       startThread();
        return (ContactBackup) service;
    }
    
    /**
     * Start the registration operation
    * @param userName the service user name
     * @param password password of user
     * @param existingAccount true to log in to an existing account
     * @return instance of registration service
     */
    public final RegistrationService startRegistration(String userName, String password,
           boolean existingAccount) {
        Logger.logMessage("Starting registration service");
        running = true;
      
        service = RegistrationService.getInstance(userName, password , existingAccount);
        startThread();
        return (RegistrationService) service;
    }
    
    /**
    * Start the restore operation 
    * @return instance of restore service
    */    
   public final RestoreService startRestore() {
       
       Logger.logMessage("Starting restoreserverice");
       running = true;
       
       // Restore always uses "replace", whereas backup picks its mode from the last backup time.
       service = RestoreService.getInstance("replace");
       startThread();
       return (RestoreService) service;
   }
    
    /**
     * Parse the signal response and store its messages
     * @param response the server response stream
     * @throws IOException if the response cannot be parsed
     */
    
    private  void parseSignal(final InputStream response) throws IOException {
        
        try {
            // The parser reads whatever stream readServerResponse returns, decoded as UTF-8.
            InputStream ins = RestClient.readServerResponse(response);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(ins, "UTF-8"));
            
            // A single next() must land on the root start tag; any other event makes the require
            // below throw.
            parser.next();
            // The stream must open with SignalResponse and be fully consumed.
            parser.require(XmlPullParser.START_TAG, null, "SignalResponse");
            
            // Each pass expects a child start tag. The next() at the end of parseResponseTag moves
            // onto that child's end tag, so the loop's own next() reaches either the following
            // child or the closing SignalResponse.
            while (parser.next() != XmlPullParser.END_TAG) {
                
                parseResponseTag(parser);
            }
            Logger.logMessage("tag =" + parser.getName());
            Logger.logConsole("Sig parsed");
            parser.require(XmlPullParser.END_TAG, null, "SignalResponse");
            
            // After the root element closes, only the end of the document may follow; trailing
            // content throws here and is rethrown as an IOException.
            parser.next();
            parser.require(XmlPullParser.END_DOCUMENT, null, null);

        } catch (Exception e) {
            Logger.logMessage("Sig exception " + e);
            e.printStackTrace();
            
             // Every parse failure, including an XmlPullParserException, is reported to the caller as an
             // IOException with only the message kept.
             throw new IOException(e.getMessage());
            
        }
        
    }
    
    /**
     * Handles one child of SignalResponse. For a Message element, its uri, text, language and
     * title attributes are copied into a SyncRecord and stored; names are matched ignoring case
     * and other attributes are ignored. Any other tag is stepped over without storing anything.
     */
    private static void parseResponseTag(final KXmlParser parser)
                           throws IOException, XmlPullParserException {

        String tag = parser.getName();
        Logger.logMessage("tag " + tag);
        if (tag.equalsIgnoreCase("Message")) {
            SyncRecord msg = new SyncRecord();
            int totalAtt = parser.getAttributeCount();
            
            for (int i=0; i<totalAtt; i++) {
                String attName = parser.getAttributeName(i);
                if (attName.equalsIgnoreCase("uri")) {
                    msg.setUri(parser.getAttributeValue(i));
                } else if (attName.equalsIgnoreCase("text")) {
                    msg.setText(parser.getAttributeValue(i));
                } else if (attName.equalsIgnoreCase("language")) {
                    msg.setLanguage(parser.getAttributeValue(i));
                } else if (attName.equalsIgnoreCase("title")) {
                    msg.setTitle(parser.getAttributeValue(i));
                }
            }
            
            RestClient.saveSyncData( msg.toBytes());
            // This is written once per Message, so the last signal date moves forward only when
            // the reply carries at least one Message; doSignal reads the date to decide when to
            // signal again.
            RestClient.saveLastSignalDate(System.currentTimeMillis());
            Logger.logMessage("Sig saved");
        }
        
        // Moves off the start tag; for an empty element such as <Message .../> this lands on its
        // end tag, which the caller's loop then steps past.
        parser.next();    
    }
    
     /**
      * Clears running first so the worker reads later failures as a cancel, then cancels the
      * current session and marks it aborted.
      */
     public final void stopService() {
        running = false;
        service.cancel();
        service.setStatus(7);    // aborted
    }
    
    /**
     * Waits while the session's run goes on, so a run that ended and notified before this call is
     * not waited for.
     */
    public final void waitForEnd(RegistrationSession session) throws InterruptedException {
        // Locks the same object that run() locks when it removes the session and calls notifyAll.
        // The removal therefore cannot fall between the contains check and wait(), and the loop
        // checks runs again after each wake-up.
        synchronized (session) {
            while (runs.contains(session)) {
                session.wait();
            }
        }
    }
    
    /**
     *   start the service in a new Thread
     */
    private void startThread()  {
        // The session is added before the thread starts, so a waitForEnd call made as soon as the
        // start method returns finds it and blocks.
        runs.addElement(service);
        Thread t = new Thread(this);
        t.start();
    }
    
    public final void run() {
 
        // Taken once so the rest of this run keeps using its own session even if a later start
        // call replaces the field.
        final RegistrationSession regSess = service;
        String serviceName = regSess.getServiceName();

        // 128 marks the session as started. The listener is passed in here, so only the listener
        // set before this point reaches the session.
        regSess.setStatus(128);    // started
        regSess.setListener(listener);
        
        RestClient httpClient  = null;
        InputStream response   = null;
        HttpConnection connection = null;
        String requestXml;
        
        Logger.logMessage("Starting  " + regSess.getServiceName());
        notifyStep();
      
        // Each break request skips the remaining steps but still reaches the finally block, the
        // connection close, the report and the cleanup. The status keeps whatever was last set,
        // e.g. 128, or 7 from stopService.
        request:
        try {
        	 
            // get the connection configuration of the service
            httpClient = regSess.getHttpClient();
            httpClient.setMethod("POST");
            
            if (!running) {
                break request;
            }
            
            // A failed init ends the run with status -1 before any request is sent.
            boolean ready = regSess.init();
            
            if (!ready) {
                regSess.setStatus(-1);
                break request;
            }
 
            notifyStep();
           
            // ---------------- Service  Invoke service and get response
            
            requestXml = regSess.getRequestXml();
            Logger.log("URL=" + httpClient.getUrl()  , true);
            Logger.log(regSess.getServiceName() + ":\n Request xml " + requestXml, true); 
            Logger.logMessage(regSess.getServiceName() + ": postXML =" + requestXml);
            
                        
            // --------------- send to the specified URL -------
            if (!running) {
                break request;
            }
            
            // Progress goes to 3 before the request is posted as UTF-8 bytes with the shared
            // headers, to 4 once a response code arrives, and to 12 only after success.
            notifyProgress(3);
            // open connection
            connection = httpClient.sendRequest(requestXml.getBytes("UTF-8"),headers);
            Logger.logMessage(regSess.getServiceName() + ": got httpconnection ");
            
            
            notifyStep();
                
            // --------------- check response code
            int httpResult = connection.getResponseCode();
            notifyProgress(4);
            
            Logger.logMessage(regSess.getServiceName() + ": got httpresponse= " + httpResult);
            // Any code other than 200 ends the run with -1. A 401 returned here therefore gives
            // -1; -4 comes only from the IOException handler below.
            if (httpResult != HttpConnection.HTTP_OK) {
                regSess.setStatus(-1);
                break request;
            }
            
            notifyStep();
            
            // --------------------- get response data ---------------
            
            if (!running) {
                break request;
            }
            
            response = connection.openInputStream();
            Logger.logMessage(regSess.getServiceName() + ": got http opendstream ");
                        
            notifyStep();
            // -------------------  send for process xml response  -------
            
            if (!running) {
                break request;
            }
          
            // OK response:  now update service class 
            
            notifyStep();
            // The session parses the response body here; performTask then does the work and finish
            // returns a result code.
            regSess.load(response);
            
            if (!running) {
                break request;
            }
            
            regSess.performTask();
            
            // The switch below maps this code: 3 becomes 127, 5 becomes 7, and anything else
            // becomes -1.
            int result = regSess.finish(httpClient);

            notifyStep();
            Logger.logMessage(regSess.getServiceName() +  ": finished success ");
            
            // ------------------- return back with  status  --------
                switch (result) {
                    case 3:
                    regSess.setStatus(127);    // success
                    break;
                case 5:
                    regSess.setStatus(7);    // aborted
                    break;
                default:
                    regSess.setStatus(-1);
                    break;
                 }   
            
        }  catch(final ServiceException e) {
            e.printStackTrace();
            regSess.setStatus(-1);
        } catch (final ConnectionNotFoundException e) {
            
            // ConnectionNotFoundException is a subclass of IOException, so it must be caught
            // before the IOException handler to get its own status.
            e.printStackTrace();
            regSess.setStatus(-2);    // network failure
            Logger.log("Exception while performing service=" + regSess.getServiceName(), true);
            Logger.log("Exception is" + e.toString(), true);
            
        } catch (final SecurityException e) {
            
            // SecurityException is unchecked and is caught ahead of the general handler; when
            // running is already cleared it counts as a cancel.
            Logger.log("SecurityException while performing service=" + regSess.getServiceName(), true);
            Logger.log("Exception is" + e.toString(), true);
            if (running) {
                e.printStackTrace();
                regSess.setStatus(-3);    // security error
            } else {
                // expected in case of user cancellation  
                regSess.setStatus(7);
            }
            
        } catch (final IOException e) {
            e.printStackTrace();
            Logger.log("IOException occured while performing service=" + regSess.getServiceName(), true);
            // The client's recorded response code picks the status: while running is still set,
            // 401 gives -4 and any other code gives -1.
            int responseCode  = httpClient.getResponseCode();
            Logger.log("" + e.toString(), true);
            if (!running) {
                regSess.setStatus(7);    // expected in case of user cancellation
            } else if (responseCode == 401) {
                regSess.setStatus(-4);    // incorrect credentials
            } else {
                regSess.setStatus(-1);
            }
                        
        } catch(final Exception e){
            Logger.log("General exception" + e.toString(), true);
             e.printStackTrace();
            if (running) {
                e.printStackTrace();
                regSess.setStatus(-1);
            } else {
                // expected in case of user cancellation  
                regSess.setStatus(7);
            }
        } finally {
            // Only the response stream is closed in finally; the connection is closed just after,
            // once every exception has been handled.
            try { 
                if (response != null) {
                response.close();
                }
            } catch (final IOException e) {   }
        }
        
        // Always close the client connection if open.
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (final IOException ignore) {
        }
      
        // save the service report
        
        if (serviceName.equalsIgnoreCase("BakupService")) {
        	
            int status = regSess.getStatus();
            Logger.logMessage("in saveBackupServiceReport status=" + status);

            ContactBackup bk   = (ContactBackup ) regSess;
               
            SyncState srs = new SyncState();
            srs.setLastError(status);
            srs.setDeleted(bk.deletedContacts);
            srs.setFailed(bk.failedContacts);
            srs.setSkipped(bk.skippedContacts);
            srs.setTotal(bk.sentContacts);
            srs.setLabel("BakupService");
             
              
            RestClient.saveServiceReport(srs.toBytes(), 1);
        } else if (serviceName.equalsIgnoreCase("UpdateService")) {
            
        	int status = regSess.getStatus();

            SyncState srs = new SyncState();
            RestoreService rs = (RestoreService) regSess;
            srs.setLastError(status);
            srs.setDeleted(rs.deletedContactCount);
            srs.setFailed(rs.failedContactCount);
            srs.setSkipped(rs.skippedContactCount);
            srs.setTotal(rs.receivedContactCount);
            srs.setLabel("UpdateService");
                   
            RestClient.saveServiceReport(srs.toBytes(), 2);
        }
        
        
        
        try {
            
            // Only success (127) leads to sync scheduling and the signal check. A failed backup or
            // restore schedules a retry instead, and a failed registration does neither.
            // Exceptions here are only logged, so the cleanup block below still runs.
            if (regSess.getStatus() == 127) {
                
            	notifyProgress(12);    // 12  for finished
                // if successful 
                doSyncScheduling(regSess, httpClient);
                doSignal(regSess,httpClient);
                
            } else if ( serviceName.equalsIgnoreCase("BakupService") || 
            		serviceName.equalsIgnoreCase("UpdateService")) {
                               
                Logger.logMessage(" Sync retry only after backup/restore failure");
                
                RestClient.scheduleRetry();
            }
            
        } catch(final Exception e) {
            
        	e.printStackTrace();
        	Logger.log("Exception occured while doing signaling etc.. "  
        			+ e.getMessage() , true);
        }
        // Ends the run and wakes threads waiting on the session object; this runs even when the
        // steps above threw.
        synchronized (regSess) {
            Logger.logMessage( "Service finished");
            // Removing the session and notifying under its lock pairs with waitForEnd, which then
            // sees the session gone and returns.
            runs.removeElement(regSess);
            regSess.notifyAll();
        }
    }
    
    /**
     * Only backup and restore sessions schedule the next sync; a null name or any other service
     * just logs and returns.
     */
    private void doSyncScheduling(RegistrationSession sess, RestClient  config) {
        
        String servName  = sess.getServiceName();
        
        Logger.logMessage(  "----------------- in doSyncScheduling"
        		+ "----------------------------- ");
        if (servName == null) {
            Logger.logMessage( "Unknow service . "
            		+ "skiiping scheduling");
            return;
        }
        if ( servName.equalsIgnoreCase("BakupService") || 
        		servName.equalsIgnoreCase("UpdateService")) {
        	       
          RestClient.scheduleNextSync();
                	
        } else {
               
            Logger.logMessage( " Sync will be scheduled after"
            		+ " first backup/restore ");
        }
    }
    
   /**
    * After a successful backup or restore, sends a signal request once the last signal is old
    * enough, and stores any messages in the reply. It reuses the run's RestClient, pointed at the
    * signal URL.
    */
   private void doSignal( RegistrationSession session, RestClient cfg) {
        
        String servName  = session.getServiceName();
        
        Logger.logMessage(  "----------------- in doSignal----------------------------- ");
        
        if (servName == null) {
            return;
        }
        if ( servName.equalsIgnoreCase("BakupService") || 
        		servName.equalsIgnoreCase("UpdateService")) {
              
        	long  lsdtime = RestClient.loadLastSignalDate();
        	long  nextSchedule = 0;
        	long  currentTime  = System.currentTimeMillis();
        	
        	int syncSchedule = RestClient.loadSyncSchedule();
        	Logger.logConsole("doSignal 4 ");
        	
            
            // Maps the stored schedule to a gap in milliseconds: 1 gives 604,800,000 (7 days), 2
            // gives 2,592,000,000 (30 days), 3 gives 15,552,000,000 (180 days) and 4 gives 300,000
            // (5 minutes); any other value leaves 0.
            switch (syncSchedule) {
            case 1:
                nextSchedule = 7L * 24 * 60 * 60 * 1000;
                break;
            case 2:
                nextSchedule = 30L * 24 * 60 * 60 * 1000;
                break;
            case 3:
                nextSchedule = 180L * 24 * 60 * 60 * 1000;
                
                break;
            case 4: 
                nextSchedule = 1L * 5 * 60 * 1000;
              	break;
            default:
                break;
            }  
            
          
            Logger.logMessage("lsdtime=" + lsdtime + ", nextSchedule=" + nextSchedule
                    + ", currentTime=" + currentTime
            + ", syncSchedule=" + syncSchedule);
            
            // A positive date means a signal ran before, and a new one is sent only after the gap.
            // E.g. lsdtime 1,000,000 with schedule 4 waits until currentTime reaches 1,300,000. A
            // zero or negative date sends at once.
            if (lsdtime > 0) {
                if (currentTime < lsdtime + nextSchedule) {
                    Logger.logMessage( " No need to run signaling now ");
                    return;
                } else {
                    Logger.logMessage( " Time to check Signal with server ");
                }
            } else {
               Logger.logMessage( "Signal never run"
                    + " previously run it now ");
            }
            
           
           Logger.logMessage( "Performing Signal now ");
        	
           // Retargets the client the session used, so that same object now carries the signal URL
           // and method.
           cfg.setUrl(AccountStore.getSignalUrl());
           cfg.setMethod("POST");
        	HttpConnection connection = null;
            // construct signalXML 
            
            
            try {
            	StringBuffer sb = new StringBuffer();
            	AccountStore  store  = AccountStore.getInstance();
            	
            	// If the formatted last signal date is null or blank, the lastSignal attribute is
            	// left out of the request below.
            	String lastSignal  = RestClient.formatDateTime(RestClient.loadLastSignalDate());
            	String activateDate = RestClient.formatDateTime(AccountStore.getActivationDate());
            	
                
            	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> "); 
                sb.append("<Signal clientID=\"");
                sb.append("" + store.getSessionKey() + "\"");
                sb.append(" channel=\"" + store.getChannelId() + "\" ");
                
                if (lastSignal!= null && lastSignal.trim().length()> 0 ) {
                    
                    sb.append(" lastSignal=\"" + lastSignal + "\"");
                }
                sb.append(" >");
                
                sb.append("<Device language=\"" + AccountStore.getLocale() + "\""
                );
                sb.append(" os=\"" + AccountStore.getPlatformName() + "\" osver=\"" 
                        + AccountStore.getProtocolVersion()+ "\"/>");
                
                
                sb.append(" <App name=\"" +  AccountStore.getAppName() + "\"");
                sb.append(" version=\"" +  store.getVersion() + "\"");
                sb.append(" language=\"" +  AccountStore.getLocale() + "\"");
                sb.append(" activated =\"" + activateDate + "\"");
                
                sb.append("  >");
                
                sb.append("  </App>");
                 
                sb.append("</Signal>");
                
                
                Logger.logMessage( "Signal xml=" + sb.toString());
                Logger.logConsole( "Signal xml=" + sb.toString());
                
                int  responseCode = 0;
                connection = cfg.sendRequest(sb.toString().getBytes("UTF-8"),headers);
                responseCode = connection.getResponseCode();
                                  
                Logger.logMessage(    ": got httpresponse= " 
                		+ responseCode);
                Logger.logMessage("Sig " + responseCode);
                if (responseCode != HttpConnection.HTTP_OK) {
                   Logger.logMessage( 
                		"Unable to retrieve signal from server ... ");
                   Logger.logMessage("Sig failed ");
                }
                
                // --------------------- get response data ---------------
                
                if (!running) {
                    return;
                }
                
                // parseSignal turns every parse failure into an IOException, which the catch below
                // only logs, so a bad reply never changes the finished session's status.
                parseSignal(connection.openInputStream());
                
                Logger.logMessage("Sig parsed");
  
            } catch (final IOException e) {
                Logger.logMessage(  "Exception while checking signal with server");
                Logger.logMessage( "doSignal 12 " + e);
                e.printStackTrace();
             } catch (final Exception e) {
                 
                 Logger.log( 
                		"Exception occured while getting signal from server "  
                		+ e.getMessage(), true);
               }
            finally {
                 // Runs on every path, including the early return when running is cleared, so the
                 // signal connection is always closed if it was opened.
                 try {
                     if (connection != null) {
                         connection.close();
                     }
          
                 }
                 catch (IOException ioe) {
                    ioe.printStackTrace();

                  }
            }
          } else {
            Logger.logMessage(" Signal will be perfored only after backup or restore service ");
          }
     }
}
