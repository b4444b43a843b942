package reviewservice;

/**
 * Stand-in for Play Core's review exception.
 */
public final class ReviewError extends Exception {

    public ReviewError(String message) {
        super(message);
    }
}
