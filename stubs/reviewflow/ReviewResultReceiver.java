package reviewflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.TaskSource;

/**
 * Stand-in for Play Core's receiver of the review dialog's end: it completes the flow's task.
 */
public final class ReviewResultReceiver extends ResultReceiver {

    public final TaskSource source;

    public ReviewResultReceiver(Handler handler, TaskSource source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.set(null, null);
    }
}
