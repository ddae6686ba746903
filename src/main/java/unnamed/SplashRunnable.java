/*
 * Background step of the splash screen: it sleeps for interval milliseconds and then, if the
 * startup controller is not ready, waits on the controller's own monitor until isReady returns
 * true, and finally calls checkRegistration. The call sits in finally, so it also runs when the
 * sleep or wait is interrupted or another exception is caught. The wait ends only when other code
 * calls notify or notifyAll on that same controller object.
 */
package unnamed;

import com.gartanix.applications.autosync.StartupController;

final class SplashRunnable implements Runnable 
{

    /**
     * Minimum time in milliseconds before checkRegistration; SplashCanvas passes 1000.
     */
    private final long            interval;
    private final StartupController autosync;

    SplashRunnable(SplashCanvas canvas, final long interval, final StartupController autosync) 
    {
        this.interval = interval;
        this.autosync = autosync;
    }

    final public void run() 
    {
        try 
        {
            Logger.logMessage(" splash thread sleeping for =" + interval);
            Thread.sleep(interval);
              
            Logger .logMessage(" App initt isDone=" + autosync.isReady());
            // Skips taking the lock when the controller is already ready after the sleep.
            if (! autosync.isReady()) 
            {
                Logger.logMessage(" Splash screeen: outside syncronized block ");
                synchronized (autosync) 
                {
                    Logger .logMessage(" Splash screeen waiting for resource loading to finish");
                    // Checked again under the monitor, so a notify sent before this wait is not
                    // waited for, and a wakeup before the controller is ready waits again.
                    while (! autosync.isReady())
                    {
                        autosync.wait();
                    }
                    Logger .logMessage(" Splash screeen wait over ");
                }
            }
        }
        catch (InterruptedException e)
        {
            Logger .logMessage("exception in splash run ");
            e.printStackTrace();
        } 
        catch (Exception  e) 
        {
            Logger.logMessage("exception in splash run1  ");
            e.printStackTrace();
        } 
        finally 
        {
            Logger .logMessage(" Splash screeen now calling finish ");
            autosync.checkRegistration();
        }
    }
}
