package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The operations of a registration session.
 */
public interface RegistrationSession
{

    public boolean isReady();

    /**
     * Returns an int result code for the given client.
     */
    public int resolve(RestClient host);
  
    public String getToken();

    public int getStatus();

    public void setStatus(int status);

    /**
     * Reads the session state from the stream; a read failure throws IOException, and other
     * failures throw AppException.
     */
    public void load(InputStream is) throws IOException, AppException;

    public void reset();

    public void finish();
  
    public RestClient getConfig();

    public void setListener(CompletionListener listener);

    /**
     * Get the user name.
     * @return The user name string.
     */
    public String getUserName();
}
