/*
 * Formats a log record as only its timestamp in decimal; every other field is ignored.
 */
package unnamed;

public final class LongValueFormatter
implements LogRecordFormatter {
    
    public final String formatLogRecord(final String service, final String area,
            final long timeStamp, final LogLevel level, final Object msg,
            final Throwable t) {
        return String.valueOf(timeStamp);
    }
}
