/*
 * Fills the fragment's file list from its root directory, then signals the fragment's handler that
 * the scan has finished.
 */
package org.norletra.fragment;

import java.io.File;

class ScanTask implements Runnable {
    final VoiceListFragment fragment;

    ScanTask(VoiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scanDirectory(fragment.files, new File(fragment.rootPath));
        fragment.handler.sendEmptyMessage(0);
    }

}
