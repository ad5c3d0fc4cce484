/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat, which is not on Maven Central: a
 * fragment whose preferences a platform PreferenceFragment, its child, inflates and lists;
 * onCreatePreferences is called once that child is created.
 */
package androidx.preference;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public abstract class PreferenceFragmentCompat extends Fragment {

    /** The child that holds and lists the preferences. */
    public static class PreferenceList extends PreferenceFragment {
    }

    private PreferenceFragment list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void addPreferencesFromResource(int preferencesResId) {
        list.addPreferencesFromResource(preferencesResId);
    }

    public PreferenceGroup getPreferenceScreen() {
        return new PreferenceGroup(list.getPreferenceScreen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager children = getChildFragmentManager();
        list = (PreferenceFragment) children.findFragmentById(android.R.id.list_container);
        if (list == null) {
            list = new PreferenceList();
            children.beginTransaction().add(android.R.id.list_container, list).commitNow();
        }
        onCreatePreferences(savedInstanceState, null);
    }

    /** A frame around the child's list, as the frame takes the id of a layout's fragment tag. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        FrameLayout listContainer = new FrameLayout(inflater.getContext());
        listContainer.setId(android.R.id.list_container);
        view.addView(listContainer);
        return view;
    }
}
