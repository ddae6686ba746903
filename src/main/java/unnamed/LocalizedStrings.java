/*
 * Loads key=value text from a stream into this Hashtable and answers lookups, passing to a
 * fallback table when a key is absent. `load` reads the whole stream through `readStream`, decoded
 * as UTF-8, then splits it on '\n', drops a trailing '\r', skips '#' lines and stores the text
 * before the first '=' as the key. `lookup` turns non-String values into text with `toString`.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class LocalizedStrings extends Hashtable {

    protected LocalizedStrings fallback;

    private final StringBuffer readBuffer = new StringBuffer(512);
    private final byte[] buffer = new byte[256];

    /**
     * Walks the fallback chain recursively and returns null only when no table in the chain holds
     * the key.
     */
    public String lookup(String resourceId) {
        String value = null;
        Object val = get(resourceId);

        if (val instanceof String) {
            value = (String) val;
        } else if (val != null) {
            value = val.toString();
        }
        if (value == null) {
            if (fallback != null) {
                value = fallback.lookup(resourceId);
            }
        }
        return value;
    }

    public final void load(InputStream propertyFileIn) {
        String file = readStream(propertyFileIn);
        // Content of three characters or fewer is ignored, so "a=b" stores nothing.
        if (file == null || file.length() <= 3) {
            return;
        }

        String line;
        int i, end, m, newline;

        for (i = 0, m = file.length(); i < m; i = newline + 1) {
            newline = file.indexOf('\n', i);
            end = file.length();

            if (newline != -1) {
                end = newline;
                // The newline > i test keeps an empty line from reading the previous line's last
                // character.
                if (newline > i && file.charAt(newline - 1) == '\r') {
                    end--;
                }
            }

            line = file.substring(i, end);

            if (!line.startsWith("#")) {
                int pos = line.indexOf('=');

                // Needs a non-empty key and does no trimming, so "=x" and lines without '=' are
                // skipped, and "a = b" stores key "a " with value " b".
                if (pos > 0) {
                    put(line.substring(0, pos), line.substring(pos + 1));
                }
            }

            if (newline == -1) {
                break;
            }
        }
    }

    private String readStream(InputStream propertyFileIn) {
        String contents = null;
        int l;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            l = propertyFileIn.read(buffer);

            while (l > 0) {
                bytes.write(buffer, 0, l);
                l = propertyFileIn.read(buffer);
            }
            // Decoded at once, so a multi-byte UTF-8 character split across two 256-byte reads
            // stays whole.
            readBuffer.append(new String(bytes.toByteArray(), "UTF-8"));

            // An empty stream yields null, which `load` treats as nothing to parse.
            if (readBuffer.length() > 0) {
                contents = readBuffer.toString();
            }
        } catch (IOException ex) {
            System.err.println("Failed to read property file " + ex);
        } finally {
            // The stream is closed on every path, so callers must not reuse it.
            try {
                propertyFileIn.close();
            } catch (IOException ex) {
                System.err.println("Failed to close the property file " + ex);
            }
        }
        return contents;

    }
}
