package unnamed;

/**
 * The folder and the file name of the log file.
 */
public final class FilePath {

    /**
     * Joined directly before fileName, so it must end with a separator.
     */
    private String path;
    private String fileName;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
