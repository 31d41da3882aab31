/*
 * Passes every touch on the attached view straight to the fragment's pager, so swipes outside the
 * pager still turn pages.
 */
package org.norletra.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
	final TuningFragment fragment;
    TouchForwarder(TuningFragment fragment) {
    	this.fragment = fragment;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return fragment.pager.dispatchTouchEvent(event);
	}

}
