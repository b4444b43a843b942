package tasks;

/**
 * Stand-in for Play Core's task: it completes once, with a result or an exception, and then tells
 * its listeners.
 */
public final class ResultTask {

    public final Object lock = new Object();
    public final ListenerQueue listenerQueue = new ListenerQueue();
    public boolean complete;
    public Object result;
    public Exception exception;

    public void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /**
     * Returns the field even before completion or after failure, whereas Play Core's getResult
     * throws then.
     */
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * The listener runs when the task completes, or at once when it already has.
     */
    public ResultTask addOnCompleteListener(OnCompleteListener listener) {
        listenerQueue.add(listener);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        listenerQueue.flush(this);
        return this;
    }
}
