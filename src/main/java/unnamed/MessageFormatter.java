/*
 * Reduces a log record to its message text, or an empty string when the message is null.
 */
package unnamed;

public final class MessageFormatter implements LogRecordFormatter {
	public final String formatLogRecord(String rootName, String loggerName,
			long time, LogLevel level, Object message, Throwable thrown) {

		String str = "";

		if (message != null) {
			str = message.toString();
		}

		return str;
	}
}
