/*
 * The values are floats, so a label built from one reads, for example, 50.0. MALE's pitch 4 sits
 * eight steps below the unchanged 12, and FEMALE's 20 sits eight above.
 */
package org.norletra.model;

/**
 * The five pages of the tuning screen, as raw bar positions: tempo and rate span 0..150 and pitch
 * 0..24, with 50, 12 and 50 leaving the voice unchanged.
 */
public enum VoicePreset {
    MALE(50, 4, 50),
    FEMALE(50, 20, 50),
    NORMAL(50, 12, 50),
    ROBOT1(40, 8, 70),
    ROBOT2(70, 16, 30);

    public final float tempo;
    public final float pitch;
    public final float rate;

    VoicePreset(float tempo, float pitch, float rate) {
        this.tempo = tempo;
        this.pitch = pitch;
        this.rate = rate;
    }
}
