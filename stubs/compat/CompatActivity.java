package compat;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import support.ActivityFragmentHost;
import support.FragmentController;
import support.FragmentCoordinator;

/**
 * Stand-in for the compat library's activity, which is not served under this name. It applies
 * CompatDelegate's night mode as it is created, runs its fragments' lifecycle with its own, and
 * shows the action bar's up arrow when the manifest gives the activity a parent.
 */
public class CompatActivity extends Activity {

    public final FragmentController fragmentController =
            new FragmentController(new ActivityFragmentHost(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CompatDelegate.applyNightMode(this);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null && getParentActivityIntent() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only resume and pause reach the fragments; unlike the fragment library, start, stop and
     * destroy are not passed on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragments().dispatchResume();
    }

    @Override
    protected void onPause() {
        fragments().dispatchPause();
        super.onPause();
    }

    private FragmentCoordinator fragments() {
        return fragmentController.host.fragmentManager;
    }
}
