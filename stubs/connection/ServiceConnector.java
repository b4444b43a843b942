package connection;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's connection to the Play Store's review service; requests run on its
 * handler.
 */
public final class ServiceConnector {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler handler() {
        return handler;
    }
}
