/*
 * Keeps the tuning fragment in step with the preset pager. While a page scrolls, the pager is
 * redrawn. When a page is selected, that preset's tempo, pitch and rate are written into the
 * fragment's shared fields, and the fragment then refreshes its labels and bars.
 */
package org.norletra.fragment;

import android.support.v4.view.ViewPager;

import org.norletra.model.VoicePreset;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final TuningFragment fragment;
    PageChangeListener(TuningFragment fragment) {
    	this.fragment = fragment;
    }
	@Override
	public void onPageScrollStateChanged(int value) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (fragment.pager!=null)
            fragment.pager.invalidate();
	}

	@Override
	public void onPageSelected(int position) {
        // Load the tempo, pitch and rate of the preset shown on this page
        float tempo = 50;
        // These defaults are kept only for a position outside 0 to 4. Tempo and rate match the
        // progress that setupSeekBar gives their bars, and pitch sits mid-range on its 0 to 24
        // bar.
        float pitch = 12;
        float rate = 50;
		// Positions follow the order of the fragment's labels and icons arrays: 0 male, 1 female,
		// 2 normal, 3 and 4 the two robot voices.
		switch (position) {
            case 0:
                tempo = VoicePreset.MALE.tempo;
                pitch = VoicePreset.MALE.pitch;
                rate = VoicePreset.MALE.rate;
                break;
            case 1:
                tempo = VoicePreset.FEMALE.tempo;
                pitch = VoicePreset.FEMALE.pitch;
                rate = VoicePreset.FEMALE.rate;
                break;
            case 2:
                tempo = VoicePreset.NORMAL.tempo;
                pitch = VoicePreset.NORMAL.pitch;
                rate = VoicePreset.NORMAL.rate;
                break;
            case 3:
                tempo = VoicePreset.ROBOT1.tempo;
                pitch = VoicePreset.ROBOT1.pitch;
                rate = VoicePreset.ROBOT1.rate;
                break;
            case 4:
                tempo = VoicePreset.ROBOT2.tempo;
                pitch = VoicePreset.ROBOT2.pitch;
                rate = VoicePreset.ROBOT2.rate;
                break;
        }
        fragment.tempo = tempo;
        fragment.pitch = pitch;
        fragment.rate = rate;
        // The arrow buttons step from currentPage, so it must track the page the pager actually
        // shows.
        fragment.currentPage = position;
        fragment.updateLabels();
	}

}
