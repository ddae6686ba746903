package unnamed;

/**
 * Gives access to the logger and shuts logging down.
 */
public final class LogManager {

	private static final ScreenProvider logger = LoggerFactory.getInstance();

	/**
	 * Each call asks the factory for a new appender rather than returning a shared one.
	 */
	public static Appender getLogger() {
		return logger.createScreen();
	}

	public static void shutdown() {
		System.out.println("Shutting down Microlog");

		logger.prepare();

		System.out.println("Microlog shutdown complete. Bye, bye!");
	}

}
