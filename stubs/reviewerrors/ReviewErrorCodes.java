package reviewerrors;

import java.util.HashMap;

/**
 * Stand-in for Play Core's review error codes: a message, and the anchor of the code's entry in
 * the error code reference, for each code the program can meet.
 */
public final class ReviewErrorCodes {

    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> anchors = new HashMap<>();

    static {
        messages.put(-1, "The Play Store app is missing or is not the official one.");
        anchors.put(-1, "PLAY_STORE_NOT_FOUND");
    }
}
