package support;

import android.view.ViewGroup;

import compat.CompatActivity;

import preferences.PreferenceHostFragment;

import java.util.ArrayList;

/**
 * Stand-in for the fragment library's manager: it keeps an activity's fragments, puts their views
 * into their containers and resumes and pauses them with the activity.
 */
public final class FragmentCoordinator {

    public final CompatActivity activity;
    public final ArrayList<PreferenceHostFragment> fragments = new ArrayList<>();
    public boolean resumed;

    public FragmentCoordinator(CompatActivity activity) {
        this.activity = activity;
    }

    /**
     * OP_REPLACE replaces what the container holds; any other operation adds to it.
     */
    void execute(int containerId, PreferenceHostFragment fragment, int operation) {
        // A missing container gives NullPointerException; the fragment library throws
        // IllegalArgumentException instead.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (operation == FragmentTransactionRecord.OP_REPLACE) {
            container.removeAllViews();
            // Replaced fragments are dropped without being paused or destroyed, unlike in the
            // fragment library.
            fragments.removeIf(f -> f.containerId == containerId);
        }
        fragment.containerId = containerId;
        fragments.add(fragment);
        fragment.performCreate(activity);
        fragment.performCreateView(container);
        if (resumed) {
            fragment.onResume();
        }
    }

    public void dispatchResume() {
        resumed = true;
        for (PreferenceHostFragment fragment : fragments) {
            fragment.onResume();
        }
    }

    public void dispatchPause() {
        resumed = false;
        for (PreferenceHostFragment fragment : fragments) {
            fragment.onPause();
        }
    }
}
