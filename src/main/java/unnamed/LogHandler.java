package unnamed;

/**
 * Parent class of the log handlers: a handler writes only while enabled, through its formatter.
 */
public abstract class LogHandler {

    /**
     * False until set, as Java booleans default to false.
     */
    protected boolean enabled;

    protected LogRecordFormatter formatter;
}
