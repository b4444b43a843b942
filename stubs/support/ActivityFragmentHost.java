package support;

import compat.CompatActivity;

/**
 * Stand-in for the fragment library's host of an activity: the activity and its fragment manager.
 */
public final class ActivityFragmentHost {

    public final CompatActivity activity;
    public final FragmentCoordinator fragmentManager;

    public ActivityFragmentHost(CompatActivity activity) {
        this.activity = activity;
        this.fragmentManager = new FragmentCoordinator(activity);
    }
}
