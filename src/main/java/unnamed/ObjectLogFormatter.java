package unnamed;

/**
 * Formats the level of a log record
 */
public final class ObjectLogFormatter implements LogRecordFormatter {

	public final String formatLogRecord(String source, String destination,
			long timestamp, LogLevel severity, Object msg, Throwable ex) {
		String header = "";
		// Empty string when severity is null; all other arguments are ignored.
		if (severity != null) {
			header =  severity.toString();
		}
		return header;
	}

}
