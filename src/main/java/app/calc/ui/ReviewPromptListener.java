package app.calc.ui;

import reviewflow.ReviewFlow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bribevan.casiocalculator.pro.Basic;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import tasks.ResultTask;
import tasks.TaskSource;

/**
 * Runs when the review-info task finishes. It acts only if the task completed with no error, and
 * then records the prompt even if no dialog is shown.
 */
public final class ReviewPromptListener implements u0.b_2 {
    public final Basic activity;
    public final ReviewFlow owner;
    public final Integer promptCount;

    public ReviewPromptListener(Basic activity, ReviewFlow owner, Integer promptCount) {
        this.activity = activity;
        this.owner = owner;
        this.promptCount = promptCount;
    }

    @Override
    public final void d(ResultTask task) {
        final Basic act = activity;
        final ReviewFlow ownerKey = owner;
        final Integer promptAttempts = promptCount;

        boolean taskComplete;
        // Both completion fields are read under the task's lock so they are seen together.
        synchronized (task.lock) {
            taskComplete = task.complete && task.exception == null;
        }

        if (taskComplete) {
            V0.c_2 reviewInfo = (V0.c_2) task.getResult();
            ResultTask continuation;
            if (reviewInfo.b) {
                // Complete at once without launching the review dialog
                continuation = new ResultTask();
                synchronized (continuation.lock) {
                    continuation.checkNotComplete();
                    continuation.complete = true;
                    continuation.result = null;
                }
                continuation.listenerQueue.flush(continuation);
            } else {
                Intent intent = new Intent(act, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a);
                // Passes the activity's current system UI visibility flags along with the
                // confirmation intent.
                intent.putExtra("window_flags", act.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskSource callback = new TaskSource();
                Handler handler = (Handler) ownerKey.handler;
                intent.putExtra("result_receiver", new V0.d_2(handler, callback));
                act.startActivity(intent);
                continuation = callback.task;
            }
            continuation.addOnCompleteListener(new M.g_2(8));

            // Update preferences
            SharedPreferences.Editor editor = act.savedPrefs.edit();
            // Stores one more than the count given; a null promptCount throws here on unboxing.
            // The date is wall-clock milliseconds.
            editor.putInt("prompt_count", promptAttempts.intValue() + 1);
            editor.putLong("date_reviewPrompt", System.currentTimeMillis());
            // apply() writes in the background, so the values may not be on disk yet when d
            // returns.
            editor.apply();
        }
    }
}
