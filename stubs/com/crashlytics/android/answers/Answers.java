package com.crashlytics.android.answers;

/**
 * Plain stand-in for the crash reporting kit's usage events: the service is not rebuilt here, so
 * a logged event goes nowhere.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }
}
