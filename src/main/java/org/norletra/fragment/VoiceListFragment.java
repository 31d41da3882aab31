/*
 * Lists recorded voice files found under an app folder on external storage. onCreate derives the
 * root path, and onCreateView sets up the toolbar, list and button, then starts a scan. ScanTask
 * fills the shared files list on a worker thread through scanDirectory and WavFileFilter.
 * ScanHandler then moves the files into the adapter or shows the empty view. Tapping a row plays
 * it, and the floating button opens the tuning screen.
 */
package org.norletra.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bianshengq.ppdf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.norletra.activitis.MainActivity;
import org.norletra.model.VoiceFile;
import org.norletra.voicelist.VoiceListAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class VoiceListFragment extends Fragment implements View.OnClickListener {
    Toolbar toolbar;
    ListView listView;
    FloatingActionButton shuffleButton;
    View emptyView;

    List<VoiceFile> files;
    VoiceListAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Built with the fragment, so the handler is bound to the looper of the thread that constructs
     * the fragment. ScanHandler's UI work depends on that being the main thread.
     */
    Handler handler = new ScanHandler(this);
    /**
     * Set in onCreate, which runs before onCreateView starts the scan that reads it.
     */
    String rootPath;

    public VoiceListFragment() {
        // Required empty public constructor
    }

    private void scanFiles() {
        // The dialog stays up until ScanHandler dismisses it after the scan.
        progressDialog = ProgressDialog.show(getActivity(), "提示", "搜索声音文件中...");
        ExecutorService service = Executors.newFixedThreadPool(3);
        // A single task is submitted, and the scan runs off the calling thread. The pool ends
        // once it has run.
        service.execute(new ScanTask(this));
        service.shutdown();
    }

    private void setupViews(View v) {
        emptyView = v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.id_listview);
        toolbar = (Toolbar) v.findViewById(R.id.id_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.myvoice));

        shuffleButton = (FloatingActionButton) v.findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(this);
        setHasOptionsMenu(true);

        // The scan fills files off the UI thread; ScanHandler hands it to the adapter once done.
        files = new ArrayList<VoiceFile>();
        // The adapter starts with its own empty list, separate from files, so rows appear only
        // after the scan ends.
        adapter = new VoiceListAdapter(getActivity(), new ArrayList<VoiceFile>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Recursion runs through WavFileFilter, which adds matches to fragment.files and calls back
     * here for each subdirectory. For a folder that does not exist, listFiles never calls the
     * filter, so the list stays empty.
     */
    final void scanDirectory(List<VoiceFile> files, File dir) {
        Log.e("filename", dir.getName());
        dir.listFiles(new WavFileFilter(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shuffle:
                ((MainActivity) getActivity()).navigateToDesign();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With external storage at /sdcard and a package named p, rootPath becomes /sdcard/p/.
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        rootPath = sdPath + getActivity().getPackageName() + "/";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myvoice, container, false);
        setupViews(v);
        scanFiles();
        return v;
    }

}
