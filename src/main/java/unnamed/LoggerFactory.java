package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton that owns the root logger and the named loggers.
 */
final class LoggerFactory implements ScreenProvider {
	/**
	 * The root logger.
	 */
	private NamedLogger rootLogger;
	private Hashtable<String,NamedLogger> loggers = new Hashtable<String,NamedLogger>(43);
	private static LoggerFactory instance = new LoggerFactory();

	private LoggerFactory() {
		Appender rootAppender = new Appender("");
		rootAppender.setLevel(LogLevel.DEBUG);
		rootLogger = new NamedLogger("", rootAppender);
		// registered, so shutdown() closes the log file
		loggers.put(rootAppender.getName(), rootLogger);
	}

	public static LoggerFactory getInstance() {
		return instance;
	}

	public final Appender getLogger() {
		return rootLogger.appender;
	}

	/**
	 * Return the log level for this logger.
	 *
	 * @return the level, or null if the logger is not registered
	 */
	public final LogLevel getLevel(Appender appender) {
		LogLevel level = null;

		NamedLogger logger = loggers.get(appender.getName());

		// Only the registered logger's own level is read, because logger is cleared after one pass
		// and no parent is consulted.
		while (level == null && logger != null) {
			level = logger.getLevel();
			logger = null;
		}

		return level;
	}

	public final void shutdown() {
		NamedLogger logger;
		Appender appender;

		Enumeration e = loggers.elements();

		while (e.hasMoreElements()) {
			logger = (NamedLogger) e.nextElement();
			appender = logger.getAppender();

			// close the logger
			if (appender != null) {
				try {
					// Appender.close is static, so each registered logger with an appender
					// triggers the same close. A failure is reported under that logger's name.
					Appender.close();
				} catch (IOException ex) {
					System.err.println("Failed to close logger " +
									   appender.getName());
				}
			}
		}
	}
}
