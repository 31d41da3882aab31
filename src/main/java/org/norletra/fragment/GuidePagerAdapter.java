/*
 * Supplies the tuning fragment's prebuilt page views to a ViewPager. Each View from the fragment's
 * shared pages list is also its page key, so adding, removing and matching a page all act on that
 * same object.
 */
package org.norletra.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
	final TuningFragment fragment;
    GuidePagerAdapter(TuningFragment fragment) {
    	this.fragment = fragment;
    }
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return fragment.pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(fragment.pages.get(position));
		return fragment.pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
