package app.net.cache;

import app.transport.ContentSubmitter;

// Runs a queued task on the dispatcher's thread pool
class TaskRunner implements Runnable {
  final ThreadPoolDispatcher dispatcher;
  final ContentSubmitter.TaskQueue.QueueTask task;

  /**
   * Wraps a task so it can be submitted to an ExecutorService; run only delegates to the task.
   */
  TaskRunner(ThreadPoolDispatcher dispatcher, ContentSubmitter.TaskQueue.QueueTask task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  // Execute the provided task
  public void run() {
    task.run();
  }
}
