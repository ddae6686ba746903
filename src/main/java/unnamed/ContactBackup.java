package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used for backing up contacts to the server.
 */

public  final class ContactBackup implements RegistrationSession {

    private int state;

    private HttpConnection activeConnection;
    private String backupId;//Received from server.
    private String batchType;//Received from server.
    /**
     *This is received from server
     */
    private String deviceContacts;



    private String mode = "append_only"; //DEFAULT MODE  ::APPEND_ONLY;

    private ContactManager contactStore;

    /**
     *Says if this servicetask running or not.
     */
    private volatile boolean running=true;
    //Total number of contacts on device.
    private int deviceContactCount=0;
    /**
     *Number of contacts sent, skipped, failed and deleted during this session.
     */
    int sentContacts=0,skippedContacts=0,failedContacts=0,deletedContacts=0;
    private int deleteFailures=0;

    private RestClient httpClient;
    private static ContactBackup instance;
    /**
     * List of contacts on server.
     */
    private Vector serverContacts;

    /**
     *Tracks the progress of init(), performTask() and finish().
     *
     *  -1= not started/ready
     *   1 =init()
     *   2=init() completed
     *   3=performing the task
     *   4=performTask() finished,
     *   5=performing finish()
     *   6=finish() done
     **/
    private int phase=-1;

    /**
     * XML headers for sending meata data xml.
     */
    private String[][] xmlHeaders = new String[][]{

    		{ "Content-Type", "application/xml"},
			{ "Accept-Language", "en"}
    };
    private  String[][] vcardHeaders=new String[][]{

                     {"Content-Type", "text/x-vcard"},
                     {"Accept-Language","en"}

    };

    /**
     *Used to poll the job initiated with server.
     * Status of the job as received from server.
     */
    private int jobStatus=0;


    /**
     * Creation is private; the single instance comes from getInstance(), so counters, phase and
     * the server contact list persist between backups.
     */
    private ContactBackup() {
        serverContacts=new Vector();
        String baseUrl=buildBaseUrl();

    	httpClient=new RestClient(baseUrl);
        this.mode="append_only";
    }

    private static String buildBaseUrl(){
        AccountStore config= AccountStore.getInstance();
        String domain=config.getServerUrl();
        String baseUrl= domain+"subscription/"+config.getSubId()+"/device/"+config.getDevId()+"/backup/new";
        return baseUrl;
    }

    /**
     * Every call overwrites the mode, including on an existing instance, so the most recent caller
     * decides the mode of a running backup. load() can overwrite it again with the server's value.
     */
    public static ContactBackup getInstance(String backupMode){
    if(instance==null){
        instance=new ContactBackup();
    }
    instance.mode=backupMode;
    return instance;

    }

    /**
     *Get RestClient used to open connection to server to send meta xml data or vcard.
     * */
    public final RestClient getHttpClient() {
    		// Rebuilds the URL each time, because finish(), pollJobStatus() and performTask() repoint
    		// the shared client at other endpoints. A failure is only printed, and the client is
    		// returned with whatever URL it last had.
    		try {
                String baseUrl=buildBaseUrl();
				httpClient.setUrl(baseUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
		return httpClient;
    }

	public final int getStatus() {
		return  state;
	}



	/**
	 *Xml string that is being used to send the request first time first phase of backup.
	 */
	public final String getRequestXml() {
        // The mode and the device contact count from init() go into attributes. Neither is
        // escaped, so the mode must not contain quotes.
        StringBuffer requestString=new StringBuffer();
		String nameSpaceString= " xmlns=\"http://backup.example/entities/v1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		requestString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		requestString.append("<backup-request  ");
		requestString.append(" mode=\"" + mode + "\" ");
		// Total number of contacts on device right now.
        requestString.append(" device_contacts=\"" + deviceContactCount + "\"");
        requestString.append(nameSpaceString);
		requestString.append(" />");
		 Logger.logMessage(" Backup request\n "+requestString.toString());
		return requestString.toString();
	}


	/**
	 *Response string . Got from server. Parse it.
	 */
		public final void load(InputStream ins) throws IOException{
            // Clears the server contact list before parsing. A failed parse therefore leaves a
            // partial list, and any later performTask() compares against that list.
            InputStream in;
            try {
                in=RestClient.readServerResponse(ins);
                KXmlParser parser = new KXmlParser();
                parser.setInput(new InputStreamReader(in,"UTF-8"));
                // The state is set to 8 as soon as the input is ready, before the body has been
                // checked.
                this.state=8;
                serverContacts.removeAllElements();
                // The first event must be the backup-response start tag; otherwise require()
                // throws, and the error reaches the caller as an IOException.
                parser.next();
                parser.require(XmlPullParser.START_TAG, null, "backup-response");
                int count = parser.getAttributeCount();
                for (int j = 0; j < count; j++) {
                    String currAtr=parser.getAttributeName(j);
                   
                    String atrValue=parser.getAttributeValue(j);
                    if(currAtr.equalsIgnoreCase("id")){
                        this.backupId=atrValue;
                    }else if(currAtr.equalsIgnoreCase("mode")){
                       // The mode returned by the server replaces the mode given to getInstance().
                       // That decides whether performTask() deletes contacts later.
                       this.mode=atrValue;
                     }else if(currAtr.equalsIgnoreCase("device_contacts")){
                       this.deviceContacts=atrValue;   
                    } else if(currAtr.equalsIgnoreCase("type")){
                       this.batchType=atrValue;
                    }
                }
                Logger.logMessage( "serverMode="+mode+", serverDeviceContacts="+deviceContacts +", serverBatchType="+this.batchType);
                int nextTagEvent=0;
                // Each child element is handed to parseContacts(). The loop ends only at the
                // closing backup-response tag, which must be followed by end of document.
                while(true){
                    nextTagEvent=parser.next();
                    if(nextTagEvent==XmlPullParser.END_TAG)
                    {
                        parser.require(XmlPullParser.END_TAG, null, "backup-response");
                        parser.next();
                        parser.require(XmlPullParser.END_DOCUMENT, null, null);
                        break;
                    }
                    parseContacts(parser);
                }  
            }catch (Exception e) {
				 e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}

	/**
	 *Parse the server response xml data.
	 */
	private void parseContacts(KXmlParser parser) throws IOException,XmlPullParserException {
		int nextTagEvent=0;
		String tagName=parser.getName();
		if(tagName.equalsIgnoreCase("contacts")){
		while(true){
			nextTagEvent=parser.next();
			if(nextTagEvent==XmlPullParser.END_TAG){
    			break;
    		}
            tagName=parser.getName();
            if(tagName.equalsIgnoreCase("contact-info")){
			int count = parser.getAttributeCount();
				BackupContact contact=new BackupContact();
                for (int j = 0; j < count; j++) {
					String currAtr = parser.getAttributeName(j);
					String atrValue=parser.getAttributeValue(j);
					 if(currAtr.equalsIgnoreCase("uid")){
                       contact.setUid(atrValue);
                     }else if(currAtr.equalsIgnoreCase("hash")){
                       contact.setHash(atrValue);
                     }else if(currAtr.equalsIgnoreCase("flag")){
                      contact.setFlag(atrValue);
                     }else if(currAtr.equalsIgnoreCase("device_id")){

                      contact.setDeviceId(atrValue);
                     }
                  }
                serverContacts.addElement(contact);

            }
		  // Moves past the end tag of the entry just handled, so that the next next() call lands
		  // on a sibling or on the closing contacts tag.
		  parser.next();
        }
		}
	}



	/**
	 * Matches the UID case-insensitively. As a side effect it marks the match as synced, and
	 * deleteRemovedContacts() relies on that to spare contacts still on the device. Returns null
	 * when the list is empty or nothing matches.
	 */
	private BackupContact findServerContact(String uid) {
		int size=(serverContacts==null) ? 0 : serverContacts.size();
		if(size==0 )
			return null;
		for (int i = 0; i < size; i++) {
			BackupContact contact=(BackupContact)serverContacts.elementAt(i);
			// A server entry without a uid attribute has a null UID, and this call then throws.
			if(contact.getUid().equalsIgnoreCase(uid)){
                // This contact is on the device, so it must not be deleted from server.
                contact.markSynced(true);
				return contact;
			}
		}
		return null;
	}

	public final void setStatus(int status) {
		 this.state=status;

	}



	/**
	 * Resets all session counters and opens the store. Returns false only on PIMException, in
	 * which case phase stays 1.
	 */
	public final boolean init() {
        phase=1;
	 running=true;
        deviceContactCount=0;

        sentContacts=0;
        skippedContacts=0;
        failedContacts=0;
        deletedContacts=0;
        deleteFailures=0;
        Logger.logMessage("initilizing backupserverice");
	    try {
            contactStore = new ContactManager();

            contactStore.openForBackup();

            // The enumeration is walked only to count; performTask() fetches it again.
            Enumeration deviceContacts = contactStore.refreshItems();
            //Count the contacts on this device
            deviceContactCount=0;
            while(deviceContacts.hasMoreElements()){
             deviceContactCount++;
             deviceContacts.nextElement();
            }
            Logger.logMessage("Backupservice initialized contactCount="+deviceContactCount);
            phase=2;
	       return true;
        } catch (PIMException e) {
	   e.printStackTrace();
	   return false;
		}
	}


	public final String getServiceName() {
		return  "BakupService";
	}



	/**
	 *Return the number of skipped contacts.
	 */
	public final int getSkippedContacts() {
		return skippedContacts;
	}

	public final int getFailedContacts() {
		return failedContacts;
	}

	/**
	 * Number of deleted contacts on server so far.
	 * */
	public final int getDeletedContacts() {
		return deletedContacts;
	}


	public final int getSentContacts(){
		return sentContacts;

	}

   /**
    * Sends the finish signal only if performTask() has started (phase 3 or higher). A backup that never
    * reached the server gets no signal. Return codes: 5 when no signal was sent, 7 when the signal
    * got a non-200 reply, otherwise the result of pollJobStatus().
    */
   public final int finish(RestClient passedInConfig) {
        
    	HttpConnection connection=null;
    	int returnResponseCode=5;
    	 // Read once at entry. A cancel() call after this point still reports the backup as
    	 // completed.
    	 boolean canceled=!running;
    	try {

            if(phase<3){
                Logger.logMessage("No communication with server yet started so no need to send signal to server");
            }else{//If we started communication with server only then go to finish/signal
                 try{

                    notifyProgress(8 ,0); // finish started
                    phase=5;

                    Logger.logMessage("\n----------Now sending finish signal to server -------------------");
                    AccountStore config=AccountStore.getInstance();
                    // backupId comes from load(); if load() never ran, the literal "null" ends up
                    // in the path.
                    String url= config.getServerUrl()+"subscription/"+config.getSubId()+"/device/"+config.getDevId()+"/backup/"+backupId+"/signal";
                    passedInConfig.setUrl(url);
                    passedInConfig.setMethod("POST");
                    Logger.log("Finish service BakupService url== "+url,true);
                    StringBuffer finishBuffer = new StringBuffer();
                    String messageString=" ";
                    ResourceManager resMan=ResourceManager.getInstance();

                     // Overwritten below by the localized text whenever the string table is
                     // loaded.
                     if(canceled){
                        messageString="Backup canceled";
                     }
                    finishBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                    String nameSpaceString= " xmlns=\"http://backup.example/entities/v1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
                    finishBuffer.append("<signal  ");
                   	 if (canceled) {
                        finishBuffer.append(" id=\"cancelled\"");
                        if ((resMan.strings) != null) {
                            messageString = resMan.strings.lookup("BACKUP_CANCLED");
                        }

                    } else {
                        finishBuffer.append(" id=\"Completed\"");
                        if ((resMan.strings) != null) {
                            messageString = resMan.strings.lookup("BACKUP_COMPLETE_MESSAGE");
                        }

                    }
                    finishBuffer.append(" sent_contacts=\"" + sentContacts + "\" ");
                    // The message is not escaped, so localized text with quotes would break the
                    // XML.
                    finishBuffer.append(" msg=\"" + messageString + "\" ");
                    finishBuffer.append(nameSpaceString);
                    finishBuffer.append(" />");
                   Logger.logMessage("Signal : \n "+finishBuffer.toString());

                   connection=passedInConfig.sendRequest(finishBuffer.toString().getBytes(),xmlHeaders);
                   InputStream inputStream =connection.openInputStream();
                   int responseCode= connection.getResponseCode();
                   inputStream.close();
                   connection.close();
                   if(responseCode==200){
                    Logger.logMessage("---------- Backup service Finish -------------------");
                    //Now Poll the status of this job.
                    returnResponseCode=pollJobStatus(passedInConfig);
                   }else{
                    returnResponseCode=7;
                    Logger.logMessage("---------- Error in  Backup service Finish ---------");
                    Logger.logMessage("respones="+responseCode);
                   }
                   phase=6;

                 }catch (Exception e) {
                       Logger.logMessage("---------- Exception in  Backup service Finish ----------");
                       e.printStackTrace();
                       // The wrapped exception is rethrown through rethrowUnchecked() below.
                       throw new IOException(e.getMessage());
                  }finally{
                    //Close the connection
                   if(connection!=null)
                  {
                     connection.close();
                  }
             }
            }
            }catch (Throwable t){
                // IOException is passed on to the caller unchanged
                throw rethrowUnchecked(t);
            }finally{
                // Runs even when no signal was sent or the signal failed, so the store opened by
                // init() is always closed.
                contactStore.closeList();
            }


      return returnResponseCode;
    }

    /**
     * Throws the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged and the
        // return is never reached.
        throw (T) thrown;
    }

    /**
     * Poll the status of new backup job created on server until the job leaves the
     * states 1, 2 and 21 or 15 attempts were made.
     * Returns the final job status, or -1 if none was received.
     * */
    private int pollJobStatus(RestClient passedInConfig) {
        InputStream inputStream =null;
        boolean breakLoop=false;
        int jobFinishStatus=-1;//use this as return value.
        int pollCount=0;
        Logger.log("---------- Now checking status of this backup job with server -------------------",true);
    	HttpConnection conn  = null;
        String pollingUrl=null;
        AccountStore config=AccountStore.getInstance();
        pollingUrl=config.getServerUrl()+"subscription/"+config.getSubId()+"/backup/"+backupId+"/status";
        Logger.log("status url="+pollingUrl,true);
        passedInConfig.setUrl(pollingUrl);
    	passedInConfig.setMethod("GET");

      do{
        // A failed request or a non-200 reply leaves jobStatus at its previous value. With the
        // initial 0 this counts as final, and 0 is returned.
        conn=null;
        try {
             conn=passedInConfig.openGetConnection();
            int responseCode =0;
            inputStream =conn.openInputStream();
            responseCode=conn.getResponseCode();
            if(responseCode==200){
                parseJobStatus(inputStream);
            }else{
                Logger.logMessage("oopp.. server gave some error ");
            }
           	inputStream.close();
            conn.close();
            conn=null;
            switch (jobStatus) {
                case 1:
                case 2:
                case 21: breakLoop=false;
                                      break;

				default:
                breakLoop=true;
                jobFinishStatus=jobStatus;
            }
            } catch (IOException e) {
                // keep polling even if this attempt failed.
                e.printStackTrace();
            }finally{
             try {
				if(conn!=null){
				 conn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
           }
            try {
                pollCount++;
                if(breakLoop || pollCount>=15){ // stop after a final state or after 15 tries.
                    breakLoop=true;
                    // Cleared so that the next backup does not start from this job's final status.
                    jobStatus=0;
                }
                // An interrupted sleep is only printed, and polling goes on.
                if(!breakLoop) // sleep only if we wont come out from loop immendaley
                Thread.sleep(1*1000);//re-try after 1 second.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        //loop until job reached its final state or polling gave up.
      }while(!breakLoop);
    return jobFinishStatus;
    }

    /**
     * Only the status attribute is kept, in the field jobStatus; the contact counts are parsed
     * into locals and then dropped. A status that is not a number leaves jobStatus unchanged.
     */
    private void parseJobStatus (InputStream ins){
        InputStream in=null;
        int contactsModified=0;
        int contactsAdded=0;
        int contactsRemoved=0;
        try {
            in=RestClient.readServerResponse(ins);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(in,"UTF-8"));
          parser.next();

                parser.require(XmlPullParser.START_TAG, null, "job-status");
                int count = parser.getAttributeCount();
                for (int j = 0; j < count; j++) {
                    String currAtr=parser.getAttributeName(j);
                   
                    String atrValue=parser.getAttributeValue(j);
                    if(currAtr.equalsIgnoreCase("id") || currAtr.equalsIgnoreCase("job")){
                        // not used
                    }else if(currAtr.equalsIgnoreCase("status")){
                        try{
                        jobStatus=Integer.parseInt(atrValue);
                        }catch(Exception e){e.printStackTrace();}

                    }else if(currAtr.equalsIgnoreCase("status_text")){
                        //Status message text; not used.
                    }else if(currAtr.equalsIgnoreCase("contacts_added")){
                        // contacts_added and contacts_new fill the same counter; whichever comes
                        // later in the tag wins.
                        try{
                            contactsAdded=Integer.parseInt(atrValue);
                        }catch(Exception e){ e.printStackTrace();}

                     }else if(currAtr.equalsIgnoreCase("contacts_new")){
                        try{
                            contactsAdded=Integer.parseInt(atrValue);
                        }catch(Exception e){ e.printStackTrace();}
                    }else if(currAtr.equalsIgnoreCase("contacts_modified")){
                        try{
                            contactsModified=Integer.parseInt(atrValue);
                        }catch(Exception e){ e.printStackTrace();}
                    }else if(currAtr.equalsIgnoreCase("contacts_deleted")){
                        try{
                            contactsRemoved=Integer.parseInt(atrValue);
                         }catch(Exception e){ e.printStackTrace();}
                    }
                }
              parser.next();
              parser.require(XmlPullParser.END_TAG, null, "job-status");
              parser.next();
              parser.require(XmlPullParser.END_DOCUMENT, null, null);

          } catch (Exception e) {
            e.printStackTrace();
          }
    }




    /**
     * Uploads every device contact whose SHA-1 differs from the server's hash. In replace mode it
     * then deletes server contacts missing from the device. Requires init() and load() to have
     * run first: contactStore and backupId come from them.
     */
    public final void performTask() {
        Logger.logMessage("Backupservice performTask");

   	    phase=3;

        Enumeration deviceContacts = contactStore.refreshItems();

        AccountStore config= AccountStore.getInstance();
        String contactsUIDUrl=config.getServerUrl()+"subscription/"+config.getSubId()+"/device/"+config.getDevId()+"/backup/"+backupId+"/contact/";


        Digest digest=new Digest();
        // SHA-1 output is 20 bytes, so one buffer is reused for every contact.
        byte[] digestOutput=new byte[20];

        sentContacts=0;
        skippedContacts=0;
        failedContacts=0;
        notifyProgressReset();
        // cancel() clears running, which stops the loop before the next contact.
        while(deviceContacts.hasMoreElements() && running){
            try {
                Contact contact =(Contact)deviceContacts.nextElement();
                //UID is mandating field. So hopefully we wont get empty here.
                String contactUID=contact.getString(Contact.UID,0);
                String fullUrl=contactsUIDUrl+contactUID;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                contactStore.exportContact(contact, outputStream);
                // postVCardToServer() posts to whatever URL the shared client holds, so it must be
                // set per contact here.
                httpClient.setUrl(fullUrl);
                String contactSHA1=null;
                byte[] vCardData=outputStream.toByteArray();
                Logger.logMessage("Local device vcard=\n"+new String(vCardData));
                digest.reset();
                digest.update(vCardData,0,vCardData.length);
                digest.digest(digestOutput,0);
                contactSHA1=RestClient.bytesToHex(digestOutput);
                Logger.logMessage("contactUID="+contactUID);

                Logger.logMessage("Contact SHA1 has is "+contactSHA1);//lets see what we get

                BackupContact serverContact=findServerContact(contactUID);
                if(serverContact!=null){
                   // We are found this contact on server
                   String serverHash=serverContact.getHash();
                   Logger.logMessage("Server hash =\""+serverHash+"\"");
                   boolean forceBackup=false;

                   
                   String flag=serverContact.getFlag();
                   // A server entry flagged deleted is uploaded again even if its hash matches.
                   if(flag!=null && flag.equalsIgnoreCase("deleted")){
                       Logger.logMessage("Contact is flagged as deleted on server. Lets back it up forcefully");
                       forceBackup=true;
                   }
                   // The hashes are compared case-insensitively, so upper- and lower-case hex
                   // match. A server entry without a hash attribute throws here; the contact is
                   // then neither sent nor counted.
                   if(!forceBackup && serverHash.equalsIgnoreCase(contactSHA1)){
                     Logger.logMessage("------ Matching Hash  found for the contact with UID "+contactUID+" --------------");
                     Logger.logMessage("------Skipping backup of this contact  --------------");
                     skippedContacts++;
                    // continue also skips System.gc() for skipped contacts.
                    continue;
                   }else{
                    Logger.logMessage(" Hash didn't matched. Either new or changed contact on server forceBackup="+forceBackup);

                   }

                }else{
                 Logger.logMessage("No matching UID found in server data . Seems new contact");
                }

                // The boolean result is ignored; the outcome shows only in the counters and the
                // listener callbacks.
                postVCardToServer(vCardData);
                notifyProgressReset();
                Thread.yield();
            } catch (Exception e) {
                Logger.logMessage("Exception occured while peforming task");
                e.printStackTrace();
            }
            System.gc();
        }
        // A cancelled run returns with phase still 3. No deletes happen, and finish() still sends
        // a cancel signal.
        if(!running){
           return;
        }
        Logger.logMessage(" first phase of backup complete");


   		//==================DELETING contacts from server=========================
   		deletedContacts=0;

       // Deletion only in replace mode, compared case-insensitively. Any other mode value deletes
       // nothing and still reaches phase 4.
       if(mode.equalsIgnoreCase("replace")){

        Logger.logMessage(" Now performing  delete contacts on server which are not found on device");
        deleteRemovedContacts();
   	  }else if(mode.equalsIgnoreCase("append_only")){
            //Nothing to delete in APPEND mode .
              Logger.logConsole(" No delete operations in append_only mode ");
        }
   		phase=4;

   }


	/**
	 * Deletes only server entries that are not flagged deleted, were not matched by
	 * findServerContact() during this run, and were uploaded from this device.
	 */
	private void deleteRemovedContacts() {
		boolean statusCode;
		String contactUID;
        notifyProgress(11,0); // deletion started

		int size=serverContacts.size();
		BackupContact contact;
		String url;

        AccountStore config=AccountStore.getInstance();
        String localDeviceId=config.getDevId();
	    for (int i = 0; i < size; i++) {
			contact=(BackupContact)serverContacts.elementAt(i);
			String flag=contact.getFlag();
			if(flag!=null && flag.equalsIgnoreCase("deleted")){
				//Already deleted from server. No need to delete
				//it again.
				Logger.logMessage("This contact is marked as deleted on server .So no need to delete again uid="+contact.getUid());
			}else{
				boolean synced=contact.isSynced();
				if(!synced){
					//NOT FOUND MATCH IN LIST
					//SO DELETE REQUEST TO THE SERVER
					//Only the device the contact was uploaded from deletes it.
                      String ownerID=contact.getDeviceId();
                      // An entry without a device_id attribute throws here, which ends the whole
                      // deletion pass.
                      if(!ownerID.equalsIgnoreCase(localDeviceId)){
                          Logger.logMessage("Contact does not belong to this device. So not deleting contact localDeviceId="+localDeviceId);
                      }else{
                        contactUID=contact.getUid();
                        url=config.getServerUrl()+"subscription/"+config.getSubId()+"/device/"+ownerID+"/contact/"+contactUID+"/delete";
                        statusCode=deleteContactOnServer(url );
                        if(statusCode){
                            Logger.logMessage("Contact deleted on server sucessfully");//lets get next and see
                            deletedContacts++;
                            notifyProgress(5,deletedContacts);
                        }else{
                            deleteFailures++;
                            notifyProgress(6,deleteFailures);
                        }
                      }
					}
			}
		}
	}




   /**
    * Make a a delete request to server.
    *  Uses httpClient for performing actual http post request to server.
    *  */
	private boolean deleteContactOnServer(String contactUIDUrl) {
		HttpConnection conn=null;
		boolean statusCode=false;
        Logger.logMessage("performing delete on contact url="+contactUIDUrl);
		try{
			httpClient.setUrl(contactUIDUrl);
			httpClient.setMethod("POST");
            Logger.logMessage("Performing delete operation ");
            Logger.log("Deleting contact on server URL="+contactUIDUrl,true);
            conn=httpClient.postBody(null);


			Logger.logMessage("Performed delete operation ");
            int responseCode=httpClient.getResponseCode();
			if(responseCode==200){
			statusCode=true;
			}else{
			statusCode=false;
			}
		}catch (Exception e) {
			Logger.logMessage("Exception occured while deleting contact ");
			e.printStackTrace();
		}finally{
		if (conn != null) {
				try {
					Logger.logMessage("Closing http connection for delete");
					conn.close();
					conn=null;
					}catch (Exception ioe) {
						Logger.logMessage("Failed to close conn!");
					}
				}
		}
	return statusCode;
  }



    /**
     *Make a post request to server and post vCard.
     * Uses httpClient for performing actual http post request to server.
     */
     private boolean postVCardToServer(byte[] vCardData){
    	 Logger.logMessage("\n----------postVCardToServer -------------------");
      HttpConnection conn = null;
      InputStream is=null;
      boolean statusCode=true;
      try{


		httpClient.setMethod("POST");
		Logger.log("Server URL="+httpClient.getUrl(),true);
	    Logger.log("Sending vCard to server \n"+new String(vCardData),true);

        conn=httpClient.sendRequest(vCardData,vcardHeaders);
        // Kept so that cancel() can close an upload in progress from another thread.
        activeConnection=conn;
        is=conn.openInputStream();

        int responseCode=conn.getResponseCode();
        if(responseCode==200){
          Logger.logMessage("Contact posted to the server safely .");
          sentContacts++;
          notifyProgress(1,sentContacts);
        }else{
          statusCode=false;
          Logger.logMessage("Error while posting Contact  to the server safly .responseCode="+responseCode);
          notifyProgressReset();
        }
        return statusCode;
	}catch (IOException e) {


		Logger.logMessage("Exception while posting vcard to the server");
		e.printStackTrace();
		statusCode=false;
		failedContacts++;
	}finally{
		if (is != null) {
			try {
				is.close();
                is=null;
			} catch (Exception ioe) {
				System.out.println("Failed to close inputStream!");
			}
		}
		if (conn != null) {
	        try {
	            conn.close();

	       } catch (Exception ioe) {
	            System.out.println("Failed to close conn!");
	        }
	    }
		Logger.logMessage("\n---------- http connection closed-------------------");
	}
    return false;

    }
     
     private CompletionListener listener;

	public final void setListener(CompletionListener listener) {
		this.listener=listener;
    }


     /**
      * Only the "contact posted" event (state 1) carries the device total; other events pass 0 as
      * the total.
      */
     private void notifyProgress(int state,int progress){
        if(listener!=null){
               if(state==1){ // contact posted
                   listener.onProgress(1, progress, deviceContactCount);
               }else{
                   listener.onProgress(state, progress, 0); 
               }
        }
     }

     private void notifyProgressReset(){
        if(listener!=null){
               listener.refreshAlert(0);
          }
    
     }

    /**
     * Finish this BackupService task.
     */
    public final void cancel() {
        running=false;
        try {
            httpClient.closeConnection();
            if(activeConnection!=null){
                activeConnection.close();
            }
                
            
        } catch (IOException e) {
          
            e.printStackTrace();
        }
    
     Logger.logMessage("--------Stopping Backupservice abruptly.--------------- ");
    }




}
