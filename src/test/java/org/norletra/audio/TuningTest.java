/*
 * Drives the tuning screen through its views under Robolectric, with a shadow microphone and media
 * player, and checks the files AudioRecorder writes. Each test opens the tuning screen through
 * shuffle and feeds a one-second tone. Recording runs on its own thread, so tests poll the file
 * size before stopping. Output is judged by sample count for length and by zero crossings for
 * pitch.
 */
package org.norletra.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bianshengq.ppdf.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.activitis.MainActivity;
import org.norletra.model.VoiceFile;
import org.norletra.model.VoicePreset;
import org.norletra.voicelist.VoiceListTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuningTest {
    /** The microphone gives one second of a 441 Hz tone, then silence. */
    static final int SAMPLES = 44100;
    /**
     * Samples handed out so far; it carries over between reads so the tone continues across
     * buffers. JUnit makes a new instance per test, so it starts at zero each time.
     */
    int given;
    MainActivity activity;
    File input;
    File output;

    static short tone(int i) {
        // One period every 100 samples: at 44100 samples a second the tone is 441 Hz, with about
        // 0.01 upward crossings a sample.
        return (short) (10000 * Math.sin(2 * Math.PI * i / 100));
    }

    @Before
    public void openTheTuningScreen() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Half the byte size in samples, capped by what remains; after SAMPLES the source
                // returns 0 bytes and run writes nothing more.
                int count = Math.min(size / 2, SAMPLES - given);
                for (int i = 0; i < count; i++, given++) {
                    // Low byte first, the little-endian order that readWav decodes.
                    data[offset + 2 * i] = (byte) tone(given);
                    data[offset + 2 * i + 1] = (byte) (tone(given) >> 8);
                }
                return 2 * count;
            }
        });
        // Every source is reported as 1000 ms long, so idling for 2 s lets any playback complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.setupActivity(MainActivity.class);
        click(R.id.shuffle);
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        input = new File(folder, "input.wav");
        output = new File(folder, "output.wav");
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void startRecordingTheTone() throws InterruptedException {
        click(R.id.id_record);
        // Waits up to 5 s for the header and all 2 * SAMPLES data bytes to reach input.wav.
        for (int i = 0; i < 500 && input.length() < 44 + 2 * SAMPLES; i++)
            Thread.sleep(10);
    }

    /** Plays with the bar at that position; returns output.wav, and lets the playback end. */
    short[] play(int id, int progress) throws Exception {
        bar(id).setProgress(progress);
        click(R.id.id_play);
        assertEquals(R.drawable.ic_pause, icon(R.id.id_play));
        short[] samples = AudioRecorder.readWav(output);
        // Moving the bar and pressing play again during playback must not rewrite output.wav; the
        // length check below would catch a rewrite.
        bar(id).setProgress(progress + 1);
        click(R.id.id_play);
        assertEquals("refused while playing", samples.length, AudioRecorder.readWav(output).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_play, icon(R.id.id_play));
        // Puts the bar back at its unchanged value, 12 for pitch and 50 otherwise, so each play
        // varies one bar only.
        bar(id).setProgress(id == R.id.pitchBar ? 12 : 50);
        return samples;
    }

    /** Upward zero crossings a sample. */
    static double frequency(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++)
            if (samples[i - 1] < 0 && samples[i] >= 0)
                crossings++;
        // Dividing by the length makes the measure independent of how long the output is; for the
        // tone it is about 0.01.
        return (double) crossings / samples.length;
    }

    void assertShows(VoicePreset preset) {
        assertEquals(activity.getString(R.string.tempo) + " (" + preset.tempo + ")", label(R.id.id_tempotv));
        assertEquals(activity.getString(R.string.pitch) + " (" + preset.pitch + ")", label(R.id.id_pitchtv));
        assertEquals(activity.getString(R.string.rate) + " (" + preset.rate + ")", label(R.id.id_ratetv));
        // Only the pitch bar's position is compared; the other bars are checked through their
        // labels.
        assertEquals((int) preset.pitch, bar(R.id.pitchBar).getProgress());
    }

    @Test
    public void thePagesSetTheirPresets() {
        assertShows(VoicePreset.MALE);
        click(R.id.id_right);
        assertShows(VoicePreset.FEMALE);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(4);
        assertShows(VoicePreset.ROBOT2);
        click(R.id.id_right);
        // Right on the last page stays at index 4.
        assertEquals(4, pager.getCurrentItem());
        click(R.id.id_left);
        assertShows(VoicePreset.ROBOT1);
        pager.setCurrentItem(2);
        assertShows(VoicePreset.NORMAL);
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment tuning = manager.findFragmentById(android.R.id.content);
        // Detaching and attaching rebuilds the view; the pager must again hold exactly five pages.
        manager.beginTransaction().detach(tuning).commitNow();
        manager.beginTransaction().attach(tuning).commitNow();
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void theLabelsFollowTheBars() {
        bar(R.id.tempoBar).setProgress(80);
        bar(R.id.pitchBar).setProgress(15);
        bar(R.id.rateBar).setProgress(20);
        assertEquals(activity.getString(R.string.tempo) + " (80.0)", label(R.id.id_tempotv));
        assertEquals(activity.getString(R.string.pitch) + " (15.0)", label(R.id.id_pitchtv));
        assertEquals(activity.getString(R.string.rate) + " (20.0)", label(R.id.id_ratetv));
    }

    @Test
    public void recordsTheMicrophoneIntoInputWav() throws Exception {
        startRecordingTheTone();
        assertEquals(R.drawable.ic_stop, icon(R.id.id_record));
        click(R.id.id_record);
        assertEquals(R.drawable.ic_record, icon(R.id.id_record));
        short[] samples = AudioRecorder.readWav(input);
        assertEquals(SAMPLES, samples.length);
        assertEquals(tone(1234), samples[1234]);
        RandomAccessFile wav = new RandomAccessFile(input, "r");
        wav.seek(40);
        // Offset 40 is the header's data size; RandomAccessFile reads big-endian, so reverseBytes
        // recovers the little-endian value.
        assertEquals(2 * SAMPLES, Integer.reverseBytes(wav.readInt()));
        wav.close();
    }

    @Test
    public void playsTheChangedVoiceOnlyAfterARecording() throws Exception {
        click(R.id.id_play);
        assertEquals(R.drawable.ic_play, icon(R.id.id_play));
        assertFalse(output.exists());
        startRecordingTheTone();
        click(R.id.id_play);
        assertFalse("refused while recording", output.exists());
        click(R.id.id_record);

        bar(R.id.pitchBar).setProgress(12);
        double length = SAMPLES;
        double frequency = frequency(AudioRecorder.readWav(input));
        short[] faster = play(R.id.tempoBar, 100);
        // Tempo bar 100 is 50 above the unchanged 50, so the speed is 1.5 and the length 44100 /
        // 1.5 = 29400, two thirds; resample gets factor 1, so the pitch stays.
        assertEquals(length * 2 / 3, faster.length, length / 100);
        assertEquals(frequency, frequency(faster), frequency / 50);
        short[] higher = play(R.id.pitchBar, 24);
        // Pitch bar 24 is 12 semitones up, giving shift 2: stretch at speed 0.5 doubles the length
        // to 88200, and resampling by 2 halves it back at twice the frequency.
        assertEquals(length, higher.length, length / 100);
        assertEquals(2 * frequency, frequency(higher), frequency / 25);
        short[] quicker = play(R.id.rateBar, 150);
        // Rate bar 150 gives resample factor 2 with tempo and pitch unchanged, so half the length
        // at twice the frequency.
        assertEquals(length / 2, quicker.length, length / 100);
        assertEquals(2 * frequency, frequency(quicker), frequency / 25);
    }

    @Test
    public void savesTheChangedVoiceForTheList() throws Exception {
        click(R.id.save_button);
        assertEquals("没有可保存的声音", ShadowToast.getTextOfLatestToast());
        startRecordingTheTone();
        click(R.id.save_button);
        assertEquals("正在录音中", ShadowToast.getTextOfLatestToast());
        click(R.id.id_record);
        // The tempo bar at 50 leaves the voice unchanged; this play only makes output.wav exist to
        // be saved.
        play(R.id.tempoBar, 50);
        click(R.id.save_button);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".wav"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back rebuilds the list, which rescans the folder; the saved copy must be its only
        // row, since input.wav and output.wav are not listed.
        VoiceListTest.waitForScan();
        ListAdapter list = ((ListView) activity.findViewById(R.id.id_listview)).getAdapter();
        assertEquals(1, list.getCount());
        String saved = ((VoiceFile) list.getItem(0)).getPath();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(new File(saved).getName()));
        // The copy must hold as many samples as output.wav, since saveRecording rewrites it
        // through readWav and writeWav.
        assertEquals(AudioRecorder.readWav(output).length, AudioRecorder.readWav(new File(saved)).length);
    }
}
