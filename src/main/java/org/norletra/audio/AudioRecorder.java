/*
 * Drives one shared recorder through separate steps. A background thread streams 16-bit mono PCM
 * from the microphone into input.wav. playRecording turns input.wav into output.wav by an
 * overlap-add time stretch and then a linear resample, and plays it. saveRecording copies
 * output.wav under a timestamped name. stopRecording must return before input.wav is read, because
 * the header's sizes are only filled in when the thread ends.
 */
package org.norletra.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into input.wav in the folder that VoiceListFragment scans, writes
 * output.wav from it with tempo, pitch and rate changed, plays that, and saves copies of it.
 */
public class AudioRecorder implements Runnable, MediaPlayer.OnCompletionListener {
    static final int SAMPLE_RATE = 44100;
    /**
     * Samples in one frame of the time stretch, about 46 ms. Frames overlap by half.
     */
    static final int FRAME = 2048;
    /**
     * Shared by every caller of getInstance; it holds the application context, so it keeps no
     * activity alive.
     */
    private static AudioRecorder instance;
    private static PlaybackListener listener;
    private Context context;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile because the UI thread clears it while the recording thread reads it in its loop;
     * otherwise the loop could miss the change and keep running.
     */
    private volatile boolean recording;
    /**
     * Released and replaced on each successful playRecording, so this recorder plays at most one
     * output at a time.
     */
    MediaPlayer player;

    /**
     * The one recorder. It works in the folder of the context last given and toasts through it.
     */
    public static synchronized AudioRecorder getInstance(Context context) {
        if (instance == null)
            instance = new AudioRecorder();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setListener(PlaybackListener playbackListener) {
        listener = playbackListener;
    }

    /**
     * A file in "<external storage>/<package name>/", the folder made when missing.
     */
    File file(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        dir.mkdirs();
        return new File(dir, name);
    }

    public void startRecording() {
        // The smallest buffer the device allows for this format; the thread drains it 4096 bytes
        // at a time.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        recording = true;
        recordThread = new Thread(this);
        recordThread.start();
    }

    /**
     * Returns once the recording thread has ended and completed the header of input.wav.
     */
    public void stopRecording() {
        recording = false;
        try {
            // Joining makes the caller wait for the final header write; if the wait is cut short,
            // the interrupt status is restored.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The recording thread: the microphone's samples go to input.wav until stopRecording.
     */
    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        audioRecord.startRecording();
        try (RandomAccessFile wav = new RandomAccessFile(file("input.wav"), "rw")) {
            // Truncates an older, longer recording so that no stale samples follow the new ones.
            wav.setLength(0);
            // Written with a data size of zero, since the length is not known until recording
            // stops.
            wav.write(header(0));
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // read can return 0 or a negative error code; only positive counts are written.
                if (read > 0)
                    wav.write(buffer, 0, read);
            }
            wav.seek(0);
            // Rewrites the header now that the length is known: one second gives 88244 - 44 =
            // 88200 data bytes.
            wav.write(header((int) wav.length() - 44));
        } catch (IOException e) {
            Log.e("AudioRecorder", "recording failed", e);
        }
        // Reached after an IOException too, so the microphone is released even when writing
        // failed.
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * Offsets from the bars' midpoints: tempo and rate in percent, pitch in semitones. Writes
     * output.wav from input.wav with them and plays it. False when nothing was recorded.
     */
    public boolean playRecording(float tempo, float pitch, float rate) {
        File input = file("input.wav");
        if (!input.exists())
            return false;
        File output = file("output.wav");
        try {
            // The pitch shift stretches the voice longer by its factor, and the resampling that
            // makes it higher by that factor brings the length back.
            double shift = Math.pow(2, pitch / 12.0);
            // Example: tempo 50, pitch 0, rate 0 give shift 1, stretch speed 1.5 and resample
            // factor 1, so 44100 samples become 29400 at the same pitch.
            writeWav(output, resample(stretch(readWav(input), (1 + tempo / 100) / shift), shift * (1 + rate / 100)));
            if (player != null)
                player.release();
            player = new MediaPlayer();
            player.setDataSource(output.getPath());
            player.setOnCompletionListener(this);
            // Prepares synchronously on the calling thread; an unreadable file throws IOException,
            // and the method then returns false.
            player.prepare();
            player.start();
            return true;
        } catch (IOException e) {
            Log.e("AudioRecorder", "playback failed", e);
            return false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlaybackComplete();
    }

    /**
     * Copies output.wav, the changed voice last heard, to a new file named by the date and time.
     */
    public void saveRecording() {
        File output = file("output.wav");
        String message = "没有可保存的声音";
        if (output.exists()) {
            // Milliseconds in the name keep two saves made in the same second apart; Locale.US
            // keeps the digits ASCII whatever the device language.
            File saved = file(new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".wav");
            try {
                writeWav(saved, readWav(output));
                message = "已保存 " + saved.getName();
            } catch (IOException e) {
                message = "保存失败";
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The 44 bytes before the samples: PCM, mono, 16 bits.
     */
    static byte[] header(int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // In order: chunk size 36 + data, fmt size 16, format 1 (PCM), 1 channel, the rate, byte
        // rate 2 * rate for 2-byte samples, block align 2, 16 bits, then the data size.
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }

    static short[] readWav(File file) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            // Assumes exactly the 44-byte layout that header writes; an odd trailing byte is
            // dropped by the division below.
            byte[] data = new byte[(int) wav.length() - 44];
            wav.seek(44);
            wav.readFully(data);
            short[] samples = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    static void writeWav(File file, short[] samples) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // After put, the position is 44, so the short view starts just after the header and keeps
        // the little-endian order.
        wav.put(header(2 * samples.length)).asShortBuffer().put(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    /**
     * in[i], or silence outside the recording.
     */
    static double sample(short[] in, int i) {
        return i >= 0 && i < in.length ? in[i] : 0;
    }

    /**
     * Overlap-add time stretch: the result lasts in.length / speed at the same pitch. Each
     * Hann-windowed frame is taken from near its place in the input, where it best continues the
     * frame before it, so that the waves stay in phase.
     */
    static short[] stretch(short[] in, double speed) {
        int hop = FRAME / 2;
        // One extra FRAME of room, so the last frame added below out.length - FRAME never
        // overruns; that tail is cut off at the end.
        double[] out = new double[(int) (in.length / speed) + FRAME];
        int from = 0;
        for (int at = 0; at < out.length - FRAME; at += hop) {
            // The matching input position at this speed: at speed 1.5, output 1024 reads from
            // input 1536.
            int place = (int) (at * speed);
            int best = place;
            double most = Double.NEGATIVE_INFINITY;
            // Searches hop / 4 = 256 samples either side; the first frame, at 0, skips the search
            // and takes place 0.
            for (int k = place - hop / 4; at > 0 && k <= place + hop / 4; k++) {
                double score = 0;
                for (int j = 0; j < hop; j++)
                    score += sample(in, k + j) * sample(in, from + hop + j);
                if (score > most) {
                    most = score;
                    best = k;
                }
            }
            for (int j = 0; j < FRAME; j++)
                out[at + j] += sample(in, best + j) * (0.5 - 0.5 * Math.cos(2 * Math.PI * j / FRAME));
            from = best;
        }
        short[] result = new short[out.length - FRAME];
        for (int i = 0; i < result.length; i++)
            result[i] = (short) out[i];
        return result;
    }

    /**
     * Linear interpolation: the result lasts in.length / factor, each frequency times factor.
     */
    static short[] resample(short[] in, double factor) {
        // Factor 2 on 88200 samples gives 44100, each taken from every second input position.
        short[] out = new short[(int) (in.length / factor)];
        for (int i = 0; i < out.length; i++) {
            double x = i * factor;
            int k = (int) x;
            // Interpolates between in[k] and in[k + 1]; past the last sample, k + 1 reads as
            // silence.
            out[i] = (short) (sample(in, k) + (x - k) * (sample(in, k + 1) - sample(in, k)));
        }
        return out;
    }
}
