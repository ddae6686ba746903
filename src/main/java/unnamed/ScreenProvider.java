package unnamed;

public interface ScreenProvider
{

    /**
     * Returns the appender of the root logger.
     */
    public Appender getLogger();

    /**
     * Closes the appenders of the registered loggers.
     */
    public void shutdown();
}
