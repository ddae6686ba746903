package unnamed;

/**
 * Starts itself in the constructor. Once the task's run has ended, it passes the task status to
 * the handler.
 */
public final class CompletionThread  extends Thread{
   private RegistrationSession service;
   private ProgressListener callback;

   public CompletionThread(RegistrationSession task,ProgressListener handler){
     this.service=task;
     this.callback=handler;
     start();
   }

   public final void run() {
       try {
           synchronized(service){
               // Waits while the task's run goes on, so a task that ended and notified before this
               // wait is not waited for.
               while (SyncManager.getInstance().isRunning(service)) {
                   service.wait();
               }
           }
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
      // Also runs after an interrupt, reporting whatever status the task has at that moment.
      callback.accept(service.getStatus());
   }
}
