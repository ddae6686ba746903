package unnamed;

/**
 * Receives the progress of a running service: a progress event with its values, and a refresh of
 * the last shown progress.
 */
public interface CompletionListener {

    /**
     * state, value and total are passed as the service reports them.
     */
    public void onProgress(int state, int value, int total);

    public void refreshAlert(int value);
}
