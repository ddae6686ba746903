/*
 * Formats each log record as its record name alone, ignoring every other field.
 */
package unnamed;

public final class PassThroughFormatter implements LogRecordFormatter {

    public final String formatLogRecord(String recordName, String loggerName, long time, LogLevel level, Object msg, Throwable t) {
        return recordName;
    }
}
