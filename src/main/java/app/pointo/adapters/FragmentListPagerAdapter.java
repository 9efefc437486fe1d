/*
 * Serves pager pages from a list in the order fragments were added; position n returns the nth
 * added fragment and the count is the list size.
 */
package app.pointo.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Constructor
     */

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adds a fragment
     *
     * @param fragment fragment
     */

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
