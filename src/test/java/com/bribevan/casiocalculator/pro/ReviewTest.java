/*
 * Checks when Basic asks for an in-app review, using the saved_data keys date_reviewPrompt and
 * prompt_count and the PlayCore log that the review library writes under Robolectric.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = app.getSharedPreferences("saved_data", 0);

    /**
     * Joins every PlayCore message so the asserts can search one string and print it on failure.
     */
    private static String playCoreLog() {
        return ShadowLog.getLogsForTag("PlayCore").stream().map(item -> item.msg)
                .collect(Collectors.joining("\n"));
    }

    @Test
    public void afterAWeekTheRequestFailsWithoutThePlayStore() {
        // Eight days back passes the week; with no Play Store the request fails, and the stored
        // count and date stay as they were.
        long date = System.currentTimeMillis() - 8 * DAY;
        saved.edit().putLong("date_reviewPrompt", date).putInt("prompt_count", 2).commit();
        Robolectric.buildActivity(Basic.class).setup();
        String log = playCoreLog();
        assertTrue(log, log.contains("requestInAppReview (" + app.getPackageName() + ")"));
        assertTrue(log, log.contains("Play Store app is either not installed or not the official version"));
        assertEquals(2, saved.getInt("prompt_count", -1));
        assertEquals(date, saved.getLong("date_reviewPrompt", -1));
    }

    @Test
    public void firstResumeSeedsTheDateAndAsksNothingBeforeAWeek() {
        long installed = System.currentTimeMillis() - DAY;
        // An install time one day old is copied into date_reviewPrompt on first resume. Because
        // that is under a week, no review is requested, so PlayCore logs nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = installed;
        Robolectric.buildActivity(Basic.class).setup();
        assertEquals(installed, saved.getLong("date_reviewPrompt", -1));
        assertEquals("", playCoreLog());
    }
}
