package reviewflow;

import android.os.Handler;
import android.os.Looper;

import reviewservice.ReviewManager;

/**
 * Stand-in for Play Core's review flow: the manager, and the main-thread handler that the review
 * dialog's result comes back on.
 */
public final class ReviewFlow {

    public final ReviewManager manager;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReviewFlow(ReviewManager manager) {
        this.manager = manager;
    }
}
