package support;

/**
 * Stand-in for the fragment library's controller of an activity: it only holds the host.
 */
public final class FragmentController {

    public final ActivityFragmentHost host;

    public FragmentController(ActivityFragmentHost host) {
        this.host = host;
    }
}
