package tasks;

import java.util.ArrayDeque;

/**
 * Stand-in for Play Core's queue of a task's completion listeners; flush runs each one once.
 */
public final class ListenerQueue {

    private final ArrayDeque<u0.b_2> listeners = new ArrayDeque<>();

    public synchronized void add(u0.b_2 listener) {
        listeners.add(listener);
    }

    public void flush(ResultTask task) {
        for (u0.b_2 listener = poll(); listener != null; listener = poll()) {
            listener.d(task);
        }
    }

    private synchronized u0.b_2 poll() {
        return listeners.poll();
    }
}
