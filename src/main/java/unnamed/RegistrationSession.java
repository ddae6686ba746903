package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The operations of a task that SyncManager runs: registration, backup or restore.
 */
public interface RegistrationSession
{

    public boolean init();

    /**
     * Ends the task through the given client and returns its result code.
     */
    public int finish(RestClient httpClient);
  
    public String getRequestXml();

    public int getStatus();

    public void setStatus(int status);

    /**
     * Reads the session state from the stream; a read failure throws IOException, and other
     * failures throw AppException.
     */
    public void load(InputStream is) throws IOException, AppException;

    public void performTask();

    public void cancel();
  
    public RestClient getHttpClient();

    public void setListener(CompletionListener listener);

    /**
     * Get the service name.
     * @return The name that the service's report and log lines carry.
     */
    public String getServiceName();
}
