package unnamed;

/**
 * The LogRecordFormatter formats the fields of a log record into a string.
 */
public interface LogRecordFormatter
{
    /**
     * Format a log entry into a string.
     * @param loggerName is logger name
     * @param text to log in log entry
     * @param dateTime is time of log entry
     * @param level is the level of log entry
     * @param data is a particular data associated with log entry
     * @param exception is a cause
     * @return String
     */
    public String formatLogRecord
    (
        String loggerName,
        String text,
        long   dateTime,
        LogLevel   level,
        Object data,
        java.lang.Throwable exception
    );
}
