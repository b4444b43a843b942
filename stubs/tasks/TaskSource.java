package tasks;

/**
 * Stand-in for Play Core's task source: the producer side of its task.
 */
public final class TaskSource {

    public final ResultTask task = new ResultTask();

    /**
     * Completes the task with a result, or with the exception when there is one.
     */
    public void set(Object result, Exception exception) {
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            task.result = result;
            task.exception = exception;
        }
        task.listenerQueue.flush(task);
    }
}
