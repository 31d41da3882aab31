/*
 * Robolectric tests of the activity's navigation. It starts on the voice list titled with
 * R.string.myvoice, and the shuffle view opens the tuning screen titled with R.string.design.
 * Going back must restore the list and show a new dialog, which the test reads as a fresh scan.
 */
package org.norletra.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.bianshengq.ppdf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norletra.fragment.TuningFragment;
import org.norletra.fragment.VoiceListFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheVoiceList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VoiceListFragment);
        assertEquals(activity.getString(R.string.myvoice), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void shuffleOpensTheTuningScreenAndBackScansTheListAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Kept so the check after going back can tell a new dialog from the one shown by the first
        // scan.
        Dialog firstScan = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.shuffle).performClick();
        // Fragment transactions commit later on the main looper, so it is idled before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TuningFragment);
        assertEquals(activity.getString(R.string.design), activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VoiceListFragment);
        assertNotSame(firstScan, ShadowDialog.getLatestDialog());
    }
}
