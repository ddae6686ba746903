package unnamed;

/**
 * The LogFormatter takes fields of log entry and formats them
 * into a string.
 */
public interface LogFormatter
{
    /**
     * Format a log entry into a string.
     * @param loggerFullName is logger name
     * @param text to log in log entry
     * @param timeMillis is time of log entry
     * @param logLevel is the level of log entry
     * @param data is particular data associated with the log entry
     * @param exception is a causing exception
     * @return the formatted string
     */
    public String formatLogEntry
    (
        String loggerFullName,
        String text,
        long   timeMillis,
        LogLevel logLevel,
        Object data,
        java.lang.Throwable exception
    );


}
