package unnamed;

public interface ScreenProvider
{

    /**
     * Returns the appender that backs the created screen.
     */
    public Appender createScreen();

    public void prepare();
}
