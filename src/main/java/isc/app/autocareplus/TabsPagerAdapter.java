/*
 * One page per viewer tab, each a new Photo1 told its position, which is also the tab's index into
 * the photo types.
 */
package isc.app.autocareplus;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One Photo1 page a viewer tab, its position the tab's index.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
	private int mNumOfTabs;

	public TabsPagerAdapter(FragmentManager fm, int NumOfTabs) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
	}

	@Override
	public Fragment getItem(int position) {
		Photo1 tab = new Photo1();
		// The position is set before the fragment is returned, as Photo1 reads it to pick its
		// type.
		tab.position = position;
		return tab;
	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}
}
