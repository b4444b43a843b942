package reviewflow;

import tasks.OnCompleteListener;
import tasks.ResultTask;

/**
 * Stand-in for a Play Core completion listener of the review flow. Its kind is kept; the
 * finished flow needs nothing more here, so it does nothing.
 */
public final class FlowCompleteListener implements OnCompleteListener {

    public final int kind;

    public FlowCompleteListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(ResultTask task) {
    }
}
