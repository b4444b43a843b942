package logging;

import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for Play Core's logger: messages go to the log under "PlayCore", with the logger's tag
 * in front.
 */
public final class ReviewLogger {

    public final String tag;

    public ReviewLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(tag, message, args));
        }
    }

    public static String format(String tag, String message, Object... args) {
        return tag + " : " + String.format(Locale.US, message, args);
    }
}
