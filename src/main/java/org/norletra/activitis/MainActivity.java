/*
 * Hosts the app's screens as fragments in the content view: the voice list is added once on a
 * fresh start, and navigateToDesign swaps in the tuning screen on the back stack. The microphone
 * and storage permissions are asked for at each creation.
 */
package org.norletra.activitis;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import org.norletra.fragment.TuningFragment;
import org.norletra.fragment.VoiceListFragment;

/**
 * The app's start: shows the voice list, and the tuning screen above it on the back stack.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragments back from the saved state, so adding again would
        // stack a second list over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VoiceListFragment()).commit();
        }
        // Recording and saving need these at run time from Android 6 on.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
        }
    }

    /**
     * Back pops the tuning screen and the list comes back, scanning again.
     */
    public void navigateToDesign() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new TuningFragment()).addToBackStack(null).commit();
    }
}
