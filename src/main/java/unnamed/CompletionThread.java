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
           SyncManager.getInstance().waitForEnd(service);
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
      // Also runs after an interrupt, reporting whatever status the task has at that moment.
      callback.accept(service.getStatus());
   }
}
