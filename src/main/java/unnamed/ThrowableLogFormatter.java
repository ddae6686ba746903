package unnamed;

/**
 * Formats the throwable of a log record
 */
public final class ThrowableLogFormatter implements LogRecordFormatter {

	public final String formatLogRecord(String publisher, String category,
			long timestamp, LogLevel severity, Object msg, Throwable ex) {
		String stack = "";
		// Empty when there is no throwable; only toString is used, not the stack trace.
		if (ex != null) {
			stack = ex.toString();
		}
		return stack;
	}

}
