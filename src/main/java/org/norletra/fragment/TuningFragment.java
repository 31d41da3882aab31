/*
 * Screen for recording a voice and playing it back with adjusted tempo, pitch and rate.
 * onCreateView builds five preset pages. initViews then wires the bars, buttons and pager, and
 * bindListeners registers the playback, touch and page-change listeners. The three float fields
 * are the shared state: seek bars, preset pages and arrow buttons all write them, and updateLabels
 * mirrors them back into the texts and bars. Playback passes each value to the shared
 * AudioRecorder as an offset from its neutral point.
 */
package org.norletra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bianshengq.ppdf.R;

import java.util.ArrayList;
import java.util.List;

import org.norletra.audio.AudioRecorder;
import org.norletra.audio.PlaybackListener;

/**
 * Serves as click, seek-bar and playback listener at once. The recorder calls onPlaybackComplete
 * to reset the play button.
 */
public class TuningFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaybackListener {
    // UI Components
    private TextView tempoText;
    private TextView pitchText;
    private TextView rateText;
    private SeekBar tempoBar;
    private SeekBar pitchBar;
    private SeekBar rateBar;
    Button saveButton;
    ImageView recordButton;
    ImageView playButton;
    ImageView playImage;
    // State tracking
    private boolean recording = false;
    private boolean playing = false;
    /**
     * These are the current settings on the seek-bar scales: tempo and rate run 0 to 150, pitch 0
     * to 24. The updateLabels call in onCreateView pushes these starting values into the bars,
     * replacing the progress that setupSeekBar set.
     */
    float tempo = 50;
    float pitch = 4;
    float rate = 50;
    ViewPager pager;
    List<View> pages = new ArrayList<View>();
    ImageView leftButton;
    ImageView rightButton;
    /**
     * Index of the shown page, 0 to 4. It is written by PageChangeListener and read by the arrow
     * buttons.
     */
    int currentPage = 0;
    Toolbar toolbar;
    /**
     * Indexed by page position, in the same order as the preset switch in PageChangeListener. This
     * array and icons both need five entries, because onCreateView builds pages 0 to 4.
     */
    String[] labels = new String[] {
            "男声", "女声", "正常", "机器人1", "机器人2"
    };
    int[] icons = new int[] {
        R.drawable.ic_boy, R.drawable.ic_girl, R.drawable.ic_normal, R.drawable.ic_robot, R.drawable.ic_robot,
    };
    LinearLayout container;


    /**
     * Looks up a bar by id, gives it the range and start for that setting, and registers this
     * fragment as its listener. An id outside the switch keeps the range from its layout.
     */
    private SeekBar setupSeekBar(int id, View v) {
        SeekBar seekBar = (SeekBar) v.findViewById(id);
        switch (id) {
            case R.id.tempoBar:
                seekBar.setMax(150);
                seekBar.setProgress(50);
                break;
            case R.id.pitchBar:
                seekBar.setMax(24);
                seekBar.setProgress(12);
                break;
            case R.id.rateBar:
                seekBar.setMax(150);
                seekBar.setProgress(50);
                break;
        }
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    private void initViews(View v) {
        setupToolbar(v);

        recordButton = (ImageView) v.findViewById(R.id.id_record);
        playButton = (ImageView) v.findViewById(R.id.id_play);
        tempoBar = setupSeekBar(R.id.tempoBar, v);
        pitchBar = setupSeekBar(R.id.pitchBar, v);
        rateBar = setupSeekBar(R.id.rateBar, v);
        tempoText = (TextView) v.findViewById(R.id.id_tempotv);
        pitchText = (TextView) v.findViewById(R.id.id_pitchtv);
        rateText = (TextView) v.findViewById(R.id.id_ratetv);
        saveButton = (Button) v.findViewById(R.id.save_button);

		// 添加监听事件
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

		//实例化
        container = (LinearLayout) v.findViewById(R.id.container);
		//初始化pager
        pager = (ViewPager) v.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the shown one attached instead of destroying
        // them.
        pager.setOffscreenPageLimit(3);
        pager.setPageMargin(10);
		//添加自定义的pagerAdapter
        pager.setAdapter(new GuidePagerAdapter(this));

        // 左右按钮
        leftButton = (ImageView) v.findViewById(R.id.id_left);
        rightButton = (ImageView) v.findViewById(R.id.id_right);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Uses the same id as playButton, so both fields refer to one view. onPlaybackComplete
        // resets the icon through this field.
        playImage = (ImageView) v.findViewById(R.id.id_play);
    }

    /**
     * Must run after initViews, because container and pager are dereferenced here.
     */
    private void bindListeners() {
        AudioRecorder.setListener(this);
        container.setOnTouchListener(new TouchForwarder(this));
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * The casts truncate: a tempo of 60.5 is shown as 60.5 but sets the bar to 60. A changed
     * progress comes back through onProgressChanged, which then overwrites the field with the
     * truncated value.
     */
    public void updateLabels() {
        tempoText.setText(getString(R.string.tempo) + " (" + tempo + ")");
        pitchText.setText(getString(R.string.pitch) + " (" + pitch + ")");
        rateText.setText(getString(R.string.rate) + " (" + rate + ")");

        tempoBar.setProgress((int)tempo);
        pitchBar.setProgress((int)pitch);
        rateBar.setProgress((int)rate);
    }

    public TuningFragment() {
        // Required empty public constructor
    }

    /**
     * Needs an AppCompatActivity host, because the casts throw otherwise. getSupportActionBar is
     * read only after setSupportActionBar installs the toolbar.
     */
    public void setupToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.id_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.design));

    }

    @Override
    public void onPlaybackComplete() {
        // Clearing playing lets the next tap on the play button start playback again.
        playImage.setImageResource(R.drawable.ic_play);
        playing = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_right:
                // Pages run 0 to 4, so the arrows stop at both ends. currentPage changes later in
                // onPageSelected, not here.
                if (currentPage < 4)
                    pager.setCurrentItem(currentPage + 1);
                break;
            case R.id.id_left:
                if (currentPage > 0)
                    pager.setCurrentItem(currentPage - 1);
                break;
            case R.id.id_record:
                // recording toggles with each tap and swaps the icon between stop and record.
                // While it is set, play is ignored and save shows a toast instead.
                if (!recording) {
                    recording = true;
                    AudioRecorder.getInstance(getActivity()).startRecording();
                    ((ImageView) v).setImageResource(R.drawable.ic_stop);
                } else {
                    recording = false;
                    AudioRecorder.getInstance(getActivity()).stopRecording();
                    ((ImageView) v).setImageResource(R.drawable.ic_record);
                }
                break;
            case R.id.id_play:
                // A tap during recording or during playback does nothing.
                if (!recording && !playing) {
                    // Sends each value as an offset from its neutral point: tempo 60, pitch 15 and
                    // rate 50 become 10, 3 and 0. playing is set only when the recorder reports
                    // that playback started.
                    if (AudioRecorder.getInstance(getActivity()).playRecording(tempo - 50, pitch - 12, rate - 50)) {
                        ((ImageView) v).setImageResource(R.drawable.ic_pause);
                        playing = true;
                    }
                }
                break;
            case R.id.save_button:
                if (recording) {
                    Toast.makeText(getActivity(), "正在录音中", Toast.LENGTH_SHORT).show();
                } else
                    AudioRecorder.getInstance(getActivity()).saveRecording();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_design, container, false);

        // Pages must exist before initViews, because the adapter's count reads pages.size(). A
        // recreated view builds them anew.
        pages.clear();
        // The five pages match labels, icons and the presets in PageChangeListener. They are
        // inflated without a parent because the adapter adds them to the pager.
        for (int i = 0; i < 5; i++) {
            View page = inflater.inflate(R.layout.guide_item, null);
            ImageView imageView = (ImageView) page.findViewById(R.id.id_img);
            imageView.setImageResource(icons[i]);
            TextView textView = (TextView) page.findViewById(R.id.id_title);
            textView.setText(labels[i]);
            pages.add(page);
        }

        initViews(v);
        bindListeners();
        updateLabels();

        return v;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike, since fromUser is not
        // checked. Each call rewrites all three labels.
        if (seekBar.equals(rateBar)) {
            rate = progress;
        } else if (seekBar.equals(tempoBar)) {
            tempo = progress;
        } else if (seekBar.equals(pitchBar)) {
            pitch = progress;
        }
        updateLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
