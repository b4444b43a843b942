package reviewservice;

import android.content.Context;

import connection.ServiceConnector;

import logging.ReviewLogger;

/**
 * Stand-in for Play Core's review service client. The Play Store is not on this machine, so it
 * has no connector: the caller then completes its task with a review error.
 */
public final class ReviewManager {

    public static final ReviewLogger logger = new ReviewLogger("ReviewService");

    public final String packageName;
    public final ServiceConnector connector = null;

    public ReviewManager(Context context) {
        this.packageName = context.getPackageName();
    }
}
