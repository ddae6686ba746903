package unnamed;

/**
 * Callback that receives the final status of a task.
 */
public interface ProgressListener {

    public void accept(int status);
}
