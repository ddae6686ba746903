/*
 * Base class for loggers that keep an appender; the name argument is not stored.
 */
package unnamed;

/**
 * Parent class for loggers that hold an appender.
 */
public class NamedLogger {
    protected Appender appender;

    public NamedLogger(){

    }

    public NamedLogger(String name, Appender appender) {
        this.appender = appender;
    }

    public Appender getAppender() {
        return this.appender;
    }

    /**
     * Null when no appender is set.
     */
    public LogLevel getLevel() {
        LogLevel level = null;
        if (appender != null) {
            level = appender.getLevel();
        }
        return level;
    }
}
