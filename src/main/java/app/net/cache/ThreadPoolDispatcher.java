package app.net.cache;

import app.transport.ContentSubmitter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs queued tasks on a thread pool
public class ThreadPoolDispatcher implements ContentSubmitter.TaskQueue {
  private final ExecutorService executor;

  public ThreadPoolDispatcher() {
    // Default to a max of two execution threads
    this.executor = Executors.newFixedThreadPool(2);
  }

  // Queue the task for execution on the thread pool
  public void enqueue(ContentSubmitter.TaskQueue.QueueTask task)
  {
    // Tasks run at most two at a time. The Future is dropped, so an exception a task throws stays
    // in it and is never rethrown.
    executor.submit(new TaskRunner(this, task));
  }
}
