/*
 * A ServiceException subtype, built with or without a message.
 */
package unnamed;

public final class AppException extends ServiceException {
    public AppException() {

    }

    public AppException(String message) {
        super(message);
    }
}
