/*
 * Finishes a file scan on the handler's thread. It closes the progress dialog, then either hands
 * the collected files to the list adapter or, if none were found, shows the empty view.
 */
package org.norletra.fragment;

import android.os.Handler;
import android.os.Message;

class ScanHandler extends Handler {
    final VoiceListFragment fragment;

    ScanHandler(VoiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        fragment.progressDialog.dismiss();
        if (fragment.files.size() > 0) {
            fragment.adapter.setItems(fragment.files);
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.listView.setEmptyView(fragment.emptyView);
        }
    }

}
