package tasks;

/**
 * Stand-in for Play Core's completion listener of a task.
 */
public interface OnCompleteListener {

    /**
     * Not generic, unlike Play Core's listener.
     */
    void onComplete(ResultTask task);
}
