package unnamed;

/**
 * Raised when a service cannot go on; it may have no message.
 */
public class ServiceException extends Exception {
    /**
     * getMessage is null here, so callers that show it must allow for that.
     */
    public ServiceException() {

    }

    public ServiceException(String message) {
        super(message);
    }
}
