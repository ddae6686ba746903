package unnamed;

/**
 * A class to format the class name into package qualified or
 * non-package qualified form.
 */
public final class ClassNameFormatter implements LogRecordFormatter {

    /** Number of trailing name parts kept; -1 keeps the whole name. */
    private int precision = 1;

    /**
     * {@inheritDoc}
     */
    public final String formatLogRecord(String sourceObjectType, String log, long now, LogLevel rec, Object source, Throwable tr) {
        String name = "";
        if (log != null) {
            if (precision == -1) {
                name = log;
            } else {
                int maxDotNeeded = precision;

                String sourceString = log;

                int dotIdx = sourceString.lastIndexOf('.');
                int seenDots = 0;
                if (dotIdx != -1) {
                    seenDots++;
                }
                // Walks back one dot at a time until the number of dots needed has been seen or
                // none is left.
                while (seenDots < maxDotNeeded && dotIdx >= 0) {
                    dotIdx = sourceString.lastIndexOf('.', dotIdx-1);
                    if (dotIdx != -1) {
                        seenDots++;
                    }

                }
                /* if found a dot use sub string starting at the
                 * next character, otherwise use the whole string.
                 */
                if (dotIdx >= 0 && seenDots <= maxDotNeeded)
                    name = sourceString.substring(dotIdx + 1);
                else
                    name = sourceString;
            }
        }

        return name;
    }

    /**
     * {@inheritDoc}
     */
    public final void setPrecision(String precisionStr) {
        // An unparsable value keeps the previous precision.
        try {
            precision = Integer.parseInt(precisionStr);
            System.out.println("Precision specifier for %c is " + precision);
        } catch (NumberFormatException ee) {
            System.err.println("Failed to parse the specifier for the %c pattern " + ee);
        }
    }
}
