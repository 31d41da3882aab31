/*
 * Robolectric tests of the voice list's folder scan and tap-to-play. Each test makes files in the
 * app's folder under external storage, starts the activity, and waits for the scan's dialog to
 * close before reading the list. The scan must find .wav files in subfolders and in any letter
 * case, skip input.wav, output.wav and other types, show the empty view when nothing is found, and
 * leave no pool thread running.
 */
package org.norletra.voicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bianshengq.ppdf.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.activitis.MainActivity;
import org.norletra.model.VoiceFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceListTest {

    /** Waits until the latest scan's dialog has gone. */
    public static void waitForScan() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polls for up to 5 s, idling the main looper each time so that work posted to the main
        // thread can run and close the dialog.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    static MainActivity startAndScan() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForScan();
        return activity;
    }

    static File folder() {
        File dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
        // Making old also makes the app folder, so each test starts with the folder present even
        // when it holds no files.
        new File(dir, "old").mkdirs();
        return dir;
    }

    @Test
    public void listsTheSavedWavFilesOnly() throws Exception {
        File dir = folder();
        for (String name : new String[] {"a.wav", "old/B.WAV", "input.wav", "output.wav", "note.txt", "x.y.wav"})
            new File(dir, name).createNewFile();
        ListView list = startAndScan().findViewById(R.id.id_listview);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        // Names come without their folder, so old/B.WAV shows as B.WAV; x.y.wav is left out along
        // with input.wav, output.wav and note.txt.
        assertEquals(new HashSet<String>(Arrays.asList("a.wav", "B.WAV")), names);
    }

    @Test
    public void showsTheEmptyViewWithoutVoices() throws Exception {
        folder();
        MainActivity activity = startAndScan();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // Threads named pool- come from the default thread factory of Executors; each must end
        // within 5 s once the scan has finished.
        for (Thread scan : Thread.getAllStackTraces().keySet())
            if (scan.getName().startsWith("pool-")) {
                scan.join(5000);
                assertFalse(scan.getName(), scan.isAlive());
            }
    }

    @Test
    public void aTapPlaysThatRowsFile() throws Exception {
        File dir = folder();
        new File(dir, "a.wav").createNewFile();
        new File(dir, "b.wav").createNewFile();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView list = startAndScan().findViewById(R.id.id_listview);
        VoiceListAdapter adapter = (VoiceListAdapter) list.getAdapter();
        for (int row = 0; row < 2; row++) {
            // The click goes through the list's item click listener; afterwards the adapter's
            // player must hold that row's path and be playing.
            list.performItemClick(null, row, row);
            String path = ((VoiceFile) adapter.getItem(row)).getPath();
            assertEquals(DataSource.toDataSource(path), shadowOf(adapter.player).getDataSource());
            assertTrue(adapter.player.isPlaying());
        }
    }
}
