/*
 * Declares the one callback that AudioRecorder.setListener stores.
 */
package org.norletra.audio;

/**
 * Told by AudioRecorder when the changed voice has played to its end.
 */
public interface PlaybackListener {
    void onPlaybackComplete();
}
