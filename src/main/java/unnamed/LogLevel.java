/*
 * Defines fixed log severities, each holding a number from TRACE 0 up to FATAL 16 and a label
 * returned by `toString`. Only DEBUG is exposed as a field.
 */
package unnamed;

public final class LogLevel {
    //logger level

    public static final LogLevel DEBUG;

    static {
        new LogLevel(16, "FATAL");
        new LogLevel(8, "ERROR");
        new LogLevel(4, "WARN");
        new LogLevel(2, "INFO");
        DEBUG = new LogLevel(1, "DEBUG");
        new LogLevel(0, "TRACE");
    }

    private String label = "";
    int level;

    private LogLevel(int newlevel, String label) {
        level = newlevel;
        this.label = label;
    }

    public final String toString() {
        return label;
    }

    /**
     * Equality depends only on the number, and `hashCode` adds 217 to that number, so equal levels
     * hash alike.
     */
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof LogLevel) {
            LogLevel logLevel = (LogLevel) obj;
            if (level == logLevel.level) {
                equal = true;
            }
        }
        return equal;
    }

    public final int hashCode() {
        return 217 + level;
    }
}
