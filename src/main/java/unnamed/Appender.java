package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Appends log lines to the log file. The file is shared by every appender: configure opens it on
 * the first file root of the device, and close ends it.
 */
public class Appender {

    private static FileConnection file;
    private static OutputStream out;

    private String name;
    private LogLevel level;

    public Appender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * Writes the text as one line; nothing is written before configure has opened the file.
     */
    public void append(String text) {
        // One lock for every appender, because the file and its stream are static; lines written
        // from two threads never interleave.
        synchronized (Appender.class) {
            if (out != null) {
                try {
                    // Each line ends in CR LF and is written as UTF-8, whatever the platform
                    // default encoding is.
                    out.write((text + "\r\n").getBytes("UTF-8"));
                    // Flushed per line, so lines already written stay in the file when the app
                    // ends without close.
                    out.flush();
                } catch (IOException e) {
                    // A failed write is only printed; the caller goes on and the line is lost.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the log file named by filePath on the first file root, creating its folder and the
     * file when they are missing; new lines go after the ones already in it.
     */
    public static void configure(FilePath filePath) throws IOException {
        synchronized (Appender.class) {
            // Reconfiguring closes the previous file first, so it never stays open beside the new
            // one.
            close();
            // The path is appended straight to the root and the file name straight to this, so
            // getPath must carry its own separators. nextElement throws when the device has no
            // file root.
            String folder = "file:///" + FileSystemRegistry.listRoots().nextElement() + filePath.getPath();
            FileConnection dir = (FileConnection) Connector.open(folder);
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir.close();
            file = (FileConnection) Connector.open(folder + filePath.getFileName());
            if (!file.exists()) {
                file.create();
            }
            // Opening at the file size makes new lines follow the existing ones.
            out = file.openOutputStream(file.fileSize());
        }
    }

    public static void close() throws IOException {
        synchronized (Appender.class) {
            if (out != null) {
                out.close();
                file.close();
                out = null;
                file = null;
            }
        }
    }
}
