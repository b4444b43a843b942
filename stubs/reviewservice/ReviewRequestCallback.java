package reviewservice;

import tasks.TaskSource;

/**
 * Stand-in for Play Core's callback of a review request: the manager, and the sources of the
 * request's task.
 */
public final class ReviewRequestCallback {

    public final ReviewManager manager;
    public final TaskSource source;
    public final TaskSource resultSource;

    public ReviewRequestCallback(ReviewManager manager, TaskSource source, TaskSource resultSource) {
        this.manager = manager;
        this.source = source;
        this.resultSource = resultSource;
    }
}
