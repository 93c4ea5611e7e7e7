/*
 * Queues runnables and hands them one at a time to RepairTrackTask.executor, with activeTask
 * holding the one currently handed over.
 */
package com.synovia.mycartracks.support;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Executor that runs its tasks one after another on RepairTrackTask's executor.
 */
public final class SerialExecutor implements Executor
{
   public final LinkedList<Object> pendingTasks = new LinkedList<>();
   public Runnable activeTask;

   @Override
   public final synchronized void execute(final Runnable r)
   {
      // Each runnable is wrapped with a reference to this executor. A new one is passed on at once
      // only when no task is active.
      pendingTasks.offer(new DeferredRunnable(this, r));

      if (activeTask == null)
      {
         scheduleNext();
      }
   }

   public final synchronized void scheduleNext()
   {
      // activeTask becomes null when the queue is empty, so the next execute call starts
      // dispatching again.
      if ((activeTask = (Runnable) pendingTasks.poll()) != null)
      {
         RepairTrackTask.executor.execute(activeTask);
      }
   }
}
