package tasks;

import java.util.ArrayDeque;

/**
 * Stand-in for Play Core's queue of a task's completion listeners; flush runs each one once.
 */
public final class ListenerQueue {

    private final ArrayDeque<OnCompleteListener> listeners = new ArrayDeque<>();

    public synchronized void add(OnCompleteListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls each listener on this thread, unlike Play Core's main-thread delivery.
     */
    public void flush(ResultTask task) {
        for (OnCompleteListener listener = poll(); listener != null; listener = poll()) {
            listener.onComplete(task);
        }
    }

    private synchronized OnCompleteListener poll() {
        return listeners.poll();
    }
}
