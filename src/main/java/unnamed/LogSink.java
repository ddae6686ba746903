package unnamed;

/**
 * Interface that is implemented by all the log targets. 
 */
public interface LogSink {

    /**
     * Implementers must prepare the data structures in this method
     * and perform other open operations necessary to write to the
     * sink .
     */
    void open();

    /**
     * Implementers must release all connections to the target of
     * logging and flush the buffers.
     */
    void close();

    /**
     * Called to log the message.
     *
     * @param rec the log record.
     */
    void log(String classType, String log, long now, LogLevel rec, Object source, Throwable tr);

    /**
     * Implementers of this method must set themselves up to use
     * a particular configuration.
     *
     * @param logConfig the configuration information.
     */
    void setConfig(FilePath logConfig);
}
