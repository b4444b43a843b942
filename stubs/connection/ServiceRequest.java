package connection;

import reviewservice.ReviewError;
import reviewservice.ReviewRequestCallback;

import tasks.TaskSource;

/**
 * Stand-in for Play Core's request to the review service. No review service runs here, so the
 * request fails its task.
 */
public final class ServiceRequest implements Runnable {

    public final ServiceConnector connector;
    public final TaskSource source;
    public final TaskSource resultSource;
    public final ReviewRequestCallback callback;

    public ServiceRequest(ServiceConnector connector, TaskSource source, TaskSource resultSource,
            ReviewRequestCallback callback) {
        this.connector = connector;
        this.source = source;
        this.resultSource = resultSource;
        this.callback = callback;
    }

    @Override
    public void run() {
        source.set(null, new ReviewError("No review service to bind"));
    }
}
