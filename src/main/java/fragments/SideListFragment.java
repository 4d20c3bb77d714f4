/*
 * Hosts a ViewPager with four pages: account, settings, appointments and history. Each page is a
 * fragment held in a static field that the constructor fills, and getItem returns those same
 * instances. setDelegate passes one delegate to all four. onCreateView stores this instance in a
 * static field, and the static go_right and go_left listeners move that pager, so they need
 * onCreateView to have run first.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import prirodex.client.library.R;

public class SideListFragment extends Fragment {

    /**
     * Page indexes, matching the order of the titles built in DemoCollectionPagerAdapter.
     */
    public static final int USER_DETAILS_FRAGMENT_INDEX = 0;
    public static final int SETTINGS_FRAGMENT_INDEX = 1;
    public static final int RENDEZ_VOUS_FRAGMENT_INDEX = 2;
    public static final int HISTORY_FRAGMENT_INDEX = 3;

    /**
     * The instance whose view was created most recently; go_right and go_left read its pager.
     */
    private static SideListFragment fragment;
    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;

    private static UserDetailsFragment userDetailsFragment;
    private static SettingsFragment settingsFragment;
    private static RequestHistoryFragment requestHistoryFragment;
    private static RendezVousFragment rendezVousFragment;

    /**
     * Each new instance replaces all four static page fragments, so setDelegate has to be called
     * after construction to reach the new ones.
     */
    public SideListFragment() {
        userDetailsFragment = new UserDetailsFragment();
        settingsFragment = new SettingsFragment();
        requestHistoryFragment = new RequestHistoryFragment();
        rendezVousFragment = new RendezVousFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragment = this;
        View view = inflater.inflate(R.layout.activity_collection_demo, container, false);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mDemoCollectionPagerAdapter =
                new DemoCollectionPagerAdapter(
                        getChildFragmentManager(),
                        getActivity());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);

        return view;
    }

    public void setDelegate(CustomFragmentDelegate delegate) {
        userDetailsFragment.setDelegate(delegate);
        settingsFragment.setDelegate(delegate);
        rendezVousFragment.setDelegate(delegate);
        requestHistoryFragment.setDelegate(delegate);
    }

    public static class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;

        public DemoCollectionPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            titles = new String[]{
                    ctx.getString(R.string.ACCOUNT),
                    ctx.getString(R.string.SETTINGS),
                    ctx.getString(R.string.appointments_uc),
                    ctx.getString(R.string.History)
            };
        }

        /**
         * Maps the index to the shared instance. The appointments and history pages are refreshed
         * each time the pager asks for them. An index outside 0 to 3 leaves fragment null, and
         * setArguments then throws NullPointerException; getCount keeps the pager within that
         * range.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            if (i == USER_DETAILS_FRAGMENT_INDEX) fragment = userDetailsFragment;
            else if (i == SETTINGS_FRAGMENT_INDEX) fragment = settingsFragment;
            else if (i == HISTORY_FRAGMENT_INDEX) {
                requestHistoryFragment.refresh();
                fragment = requestHistoryFragment;
            } else if (i == RENDEZ_VOUS_FRAGMENT_INDEX) {
                rendezVousFragment.refresh();
                fragment = rendezVousFragment;
            }

            Bundle args = new Bundle();
            // The argument is the page index plus one, for example 2 for the settings page.
            args.putInt(DemoObjectFragment.ARG_OBJECT, i + 1); // Our object is just an integer :-P

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages, one per title.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    // Instances of this class are fragments representing a single
    // object in our collection.
    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated
            // properly.
            View rootView = inflater.inflate(
                    R.layout.fragment_collection_object, container, false);
            // Requires arguments carrying ARG_OBJECT; getInt returns 0 when the key is absent.
            Bundle args = getArguments();
            ((TextView) rootView.findViewById(android.R.id.text1)).setText(
                    Integer.toString(args.getInt(ARG_OBJECT)));

            return rootView;
        }
    }

    /**
     * The upper bound is the adapter's last page.
     */
    public static View.OnClickListener go_right = new View.OnClickListener() {
        @Override
        public void onClick(View gr_v) {
            // From page 1 it moves to page 2. From page 3 of 4, 3 + 1 >= 4, so it stays on page 3.
            int current_item = fragment.mViewPager.getCurrentItem();
            if (current_item + 1 >= fragment.mViewPager.getAdapter().getCount())
                current_item = fragment.mViewPager.getAdapter().getCount() - 1;
            else current_item++;

            fragment.mViewPager.setCurrentItem(current_item, true);
        }
    };

    public static View.OnClickListener go_left = new View.OnClickListener() {
        @Override
        public void onClick(View gl_v) {
            // Page 2 moves to page 1. Pages 1 and 0 both give current_item - 1 <= 0, so they land
            // on page 0.
            int current_item = fragment.mViewPager.getCurrentItem();
            if (current_item - 1 <= 0) current_item = 0;
            else current_item--;
            fragment.mViewPager.setCurrentItem(current_item, true);
        }
    };
}
