package com.crashlytics.android.answers;

/**
 * Plain stand-in for the usage event that names a viewed screen.
 */
public class ContentViewEvent {

    /**
     * The name is dropped here.
     */
    public ContentViewEvent putContentName(String contentName) {
        return this;
    }
}
