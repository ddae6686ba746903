package unnamed;

/**
 * Callback that receives an int cookie.
 */
public interface ProgressListener {

    public void accept(int cookie);
}
