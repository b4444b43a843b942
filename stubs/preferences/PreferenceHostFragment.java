package preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import compat.CompatActivity;

/**
 * Stand-in for the preference library's fragment. When created it makes the controller and asks
 * the subclass for its screen; its view is a scrolling list of the screen's rows in the container.
 * Message 1 on the handler shows the screen again.
 */
public abstract class PreferenceHostFragment {

    public boolean called;
    public PreferenceController preferenceController;
    public boolean havePreferences;
    public boolean initDone;
    public int containerId;
    public CompatActivity activity;
    public LinearLayout list;

    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            bindPreferences();
        }
        return true;
    });

    public abstract void onCreatePreferences(String rootKey);

    public void onResume() {
        called = true;
    }

    public void onPause() {
        called = true;
    }

    public CompatActivity getActivity() {
        return activity;
    }

    public Context requireContext() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return activity;
    }

    public Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public void startActivity(Intent intent) {
        requireContext().startActivity(intent);
    }

    public Preference findPreference(CharSequence key) {
        PreferenceGroup screen = preferenceController.preferenceScreen;
        return screen == null ? null : screen.findPreference(key.toString());
    }

    public void performCreate(CompatActivity activity) {
        this.activity = activity;
        preferenceController = new PreferenceController(activity);
        // The root key is always null here; the library reads it from the fragment's arguments and
        // also passes saved state.
        onCreatePreferences(null);
    }

    public void performCreateView(ViewGroup container) {
        ScrollView scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        container.addView(scroll);
        if (havePreferences) {
            bindPreferences();
        }
        initDone = true;
    }

    void bindPreferences() {
        list.removeAllViews();
        addRows(preferenceController.preferenceScreen);
    }

    private void addRows(PreferenceGroup group) {
        for (int i = 0; i < group.preferences.size(); ++i) {
            Preference pref = group.getPreference(i);
            list.addView(pref.createRow(activity));
            // Nested screens are flattened in too; the library shows a nested PreferenceScreen as
            // one row and its children elsewhere.
            if (pref instanceof PreferenceGroup) {
                addRows((PreferenceGroup) pref);
            }
        }
    }
}
