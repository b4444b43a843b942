package M;

import tasks.ResultTask;

/**
 * Stand-in for a Play Core completion listener of the review flow. Its kind is kept; the
 * finished flow needs nothing more here, so it does nothing.
 */
public final class g_2 implements u0.b_2 {

    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void d(ResultTask task) {
    }
}
