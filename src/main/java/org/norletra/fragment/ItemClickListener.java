/*
 * Plays the tapped row of the voice list by passing its list position straight to the fragment's
 * adapter.
 */
package org.norletra.fragment;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final VoiceListFragment fragment;

    ItemClickListener(VoiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.adapter.play(position);
    }
}
