/*
 * Reacts to the finished request for review info. When the task completed without an exception,
 * one of two paths runs. If the info is a no-op, a continuation task is completed at once.
 * Otherwise the PlayCore wrapper activity is started with the confirmation intent and a result
 * receiver whose TaskSource supplies the continuation. Both paths attach a FlowCompleteListener
 * and then store an incremented prompt count and the current time in the activity's preferences. A
 * failed or unfinished task changes nothing, so the count is not raised.
 */
package app.calc.ui;

import reviewflow.FlowCompleteListener;
import reviewflow.ReviewFlow;
import reviewflow.ReviewInfo;
import reviewflow.ReviewResultReceiver;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bribevan.casiocalculator.pro.Basic;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskSource;

public final class ReviewPromptListener implements OnCompleteListener {
    public final Basic activity;
    public final ReviewFlow owner;
    /**
     * The count before this prompt; the stored value is one more. It is unboxed, so a null here
     * throws when the preferences are updated.
     */
    public final Integer promptCount;

    public ReviewPromptListener(Basic activity, ReviewFlow owner, Integer promptCount) {
        this.activity = activity;
        this.owner = owner;
        this.promptCount = promptCount;
    }

    @Override
    public final void onComplete(ResultTask task) {
        boolean taskComplete;
        // Both fields are read under the task's lock so that they are seen as one consistent
        // state.
        synchronized (task.lock) {
            taskComplete = task.complete && task.exception == null;
        }

        if (taskComplete) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            ResultTask continuation;
            if (reviewInfo.noOp) {
                // Complete at once without launching the review dialog
                continuation = new ResultTask();
                synchronized (continuation.lock) {
                    continuation.checkNotComplete();
                    continuation.complete = true;
                    continuation.result = null;
                }
                // The completion is set while holding the lock, and the listener queue is flushed
                // after the lock is released.
                continuation.listenerQueue.flush(continuation);
            } else {
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.confirmationIntent);
                // Passes the activity's current system UI visibility flags under "window_flags".
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskSource callback = new TaskSource();
                // The receiver is built with the flow's handler and the callback, and the
                // continuation used below is that callback's task.
                intent.putExtra("result_receiver", new ReviewResultReceiver(owner.handler, callback));
                activity.startActivity(intent);
                continuation = callback.task;
            }
            // Both paths attach the same listener, so the completion is handled alike whether or
            // not the dialog was shown.
            continuation.addOnCompleteListener(new FlowCompleteListener(8));

            // Update preferences
            SharedPreferences.Editor editor = activity.savedPrefs.edit();
            editor.putInt("prompt_count", promptCount.intValue() + 1);
            // Milliseconds since the epoch.
            editor.putLong("date_reviewPrompt", System.currentTimeMillis());
            // apply() writes in the background, so the values may not be on disk yet when
            // onComplete returns.
            editor.apply();
        }
    }
}
