package unnamed;

/**
 * Gives access to the logger and shuts logging down.
 */
public final class LogManager {

	private static final ScreenProvider logger = LoggerFactory.getInstance();

	/**
	 * Every call returns the same appender, the root logger's.
	 */
	public static Appender getLogger() {
		return logger.getLogger();
	}

	public static void shutdown() {
		System.out.println("Shutting down Microlog");

		logger.shutdown();

		System.out.println("Microlog shutdown complete. Bye, bye!");
	}

}
