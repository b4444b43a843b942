package u0;

import tasks.ResultTask;

/**
 * Stand-in for Play Core's completion listener of a task.
 */
public interface b_2 {

    void d(ResultTask task);
}
