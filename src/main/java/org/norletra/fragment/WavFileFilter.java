package org.norletra.fragment;

import java.io.File;
import java.io.FileFilter;

import org.norletra.model.VoiceFile;

// Collects .wav files into the fragment's list as a side effect and
// descends into directories whose names contain no dot.
class WavFileFilter implements FileFilter {
    final VoiceListFragment fragment;

    WavFileFilter(VoiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean accept(File file) {
        String fileName = file.getName();
        // These two names are accepted but never added to the list, so they do not appear.
        if (fileName.equalsIgnoreCase("input.wav") || fileName.equalsIgnoreCase("output.wav")) {
            return true;
        }
        // The first dot is used: "a.b.wav" yields ".b.wav" and is skipped, while "Take.WAV" is
        // collected.
        int i = fileName.indexOf('.');
        if (i != -1)
        {
            if (!fileName.substring(i).equalsIgnoreCase(".wav"))
                return false;
            VoiceFile voiceFile = new VoiceFile();
            voiceFile.setPath(file.getAbsolutePath());
            voiceFile.setName(file.getName());
            fragment.files.add(voiceFile);
            return true;
        }
        else
        {
            // Only dotless directories are descended into; dotless plain files are dropped.
            if (file.isDirectory())
                fragment.scanDirectory(fragment.files, file);
        }
        return false;
    }
}
