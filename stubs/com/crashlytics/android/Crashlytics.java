package com.crashlytics.android;

/**
 * Plain stand-in for the crash reporting kit: crash reporting is a service that is not rebuilt
 * here, so the keys the earlier screens attach to a report go nowhere.
 */
public class Crashlytics {

    public static void setString(String key, String value) {
    }

    public static void setDouble(String key, double value) {
    }
}
