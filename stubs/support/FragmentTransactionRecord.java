package support;

import preferences.PreferenceHostFragment;

import java.util.ArrayList;

/**
 * Stand-in for the fragment library's transaction: operations collect, and a commit runs them at
 * once on the manager.
 */
public final class FragmentTransactionRecord {

    public static final int OP_REPLACE = 2;

    public final FragmentCoordinator manager;
    private final ArrayList<Object[]> operations = new ArrayList<>();

    public FragmentTransactionRecord(FragmentCoordinator manager) {
        this.manager = manager;
    }

    public void addOperation(int containerId, PreferenceHostFragment fragment, String tag, int operation) {
        operations.add(new Object[] {containerId, fragment, operation});
    }

    public void commitInternal(boolean allowStateLoss, boolean now) {
        for (Object[] op : operations) {
            // This runs at once whatever now is; the library defers commits not made now.
            manager.execute((Integer) op[0], (PreferenceHostFragment) op[1], (Integer) op[2]);
        }
        operations.clear();
    }
}
