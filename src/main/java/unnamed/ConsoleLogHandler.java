package unnamed;

import java.io.PrintStream;

/**
 * This is the <code>ConsoleLogHandler</code> class.
 * This log handler writes formatted log entries to a console (System.out).
 * Exceptions are printed using printStackTrace() (internally).
 */
public final class ConsoleLogHandler extends LogHandler {

    private PrintStream out;

    public ConsoleLogHandler() {
        this.out = System.out;
    }


    /**
     * The formatted entry goes to out, but the stack trace goes through printStackTrace, so both
     * may end up on different streams.
     */
    public final void write(String name, String clazz, long time, final LogLevel level, final Object message, Throwable exception) {
        if (enabled && formatter != null) { // Avoid doing unnecessary work
            out.println(formatter.formatLogRecord(name, clazz, time, level, message, exception));
            
            if (exception != null) {
            	exception.printStackTrace();
            }
        } else if (formatter == null) {
            // Even while disabled, a missing formatter is reported on every call.
            System.err.println("Please set a formatter.");
        }
    }

    /**
     * Flushes and then disables, so later writes are ignored until open is called.
     */
    public final void close() {
        if (out != null) {
            out.flush();
        }
        this.enabled = false;
    }

    public final void open() {
        this.enabled = true;
    }
}
