package unnamed;

/**
 * Starts itself in the constructor. After the task's monitor is notified, it passes the task
 * status to the handler.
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
               // Waits for a notify on the same task object. A notify sent before this wait is
               // lost, and the thread then blocks.
               service.wait();
           }
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
      // Also runs after an interrupt, reporting whatever status the task has at that moment.
      callback.accept(service.getStatus());
   }
}
