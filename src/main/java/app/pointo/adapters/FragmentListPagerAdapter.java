package app.pointo.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k;
import androidx.fragment.app.n;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends n {

    /**
     * Fragments are served in insertion order; there is no removal.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Constructor
     */

    public FragmentListPagerAdapter(k fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        // Positions outside 0 to size minus 1 throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int b() {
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
