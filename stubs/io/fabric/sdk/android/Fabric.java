package io.fabric.sdk.android;

import android.content.Context;

/**
 * Plain stand-in for the crash reporting SDK's start call: the service is not rebuilt here, so
 * the kits handed in are not started.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
