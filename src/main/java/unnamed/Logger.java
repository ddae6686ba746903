/*
 * Static logging helpers: every call prints its message to standard output, and log also appends
 * it to an appender that initLogger obtains, sets to debug level, configures with a log file path
 * and then writes a start banner to. Until initLogger succeeds, or after it fails, the appender
 * reference is null and log only prints.
 */
package unnamed;

import java.util.Date;

final public class Logger
{

    private static Appender logSink = null;

    public static void initLogger()
    {
        try
        {
            logSink = LogManager.getLogger();
            // Set appender to DEBUG level
            logSink.setLevel(LogLevel.DEBUG);

            FilePath filePath = new FilePath();

            filePath.setPath("acme/");
            filePath.setFileName("Autosync.log");

            Appender.configure(filePath);

            log("----------------------------------------------------------------------------\n\n", true);
            log("Logger initialized " + " on date " + new Date(System.currentTimeMillis()).toString(), true);
            log("\n----------------------------------------------------------------------------\n\n", true);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Cleared so that log falls back to console only, even when the failure came after the
            // appender had already been assigned.
            logSink = null;
            return;
        }
    }

    public static void log(String message, boolean persist)
    {
        System.out.println(message);
        if (logSink != null)
        {
            logSink.append(message);
        }
    }

    public static void logMessage(String message)
    {
        System.out.println(message);
    }

    final public static void logConsole(String s)
    {
        System.out.println(s);
    }
}
