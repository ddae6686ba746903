package unnamed;

/**
 * Formats each log record as the name of the current thread.
 */
public final class ThreadNameProvider implements LogRecordFormatter {

    public ThreadNameProvider() {
    }

    /**
     * Every argument is ignored, message and error included; the result is only the current
     * thread's name.
     */
    public String formatLogRecord(String source, String name, long time, LogLevel level, Object message, Throwable error) {
        return Thread.currentThread().getName();
    }
}
