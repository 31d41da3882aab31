/*
 * Adapts a list of VoiceFile objects to one text row each, and keeps a single MediaPlayer for
 * taps. The list is held by reference, so after setItems the caller must still notify the view of
 * the change. play releases the previous player first, so this adapter sounds one voice at a time.
 */
package org.norletra.voicelist;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.norletra.model.VoiceFile;

/**
 * One row a saved voice, showing its name. A tap plays that row's file.
 */
public class VoiceListAdapter extends BaseAdapter {
    final Context context;
    List<VoiceFile> items;
    MediaPlayer player;

    public VoiceListAdapter(Context context, List<VoiceFile> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<VoiceFile> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: only a missing view is inflated, and the text is reset for every
        // position.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }

    /**
     * Stops the voice still playing, if any, then plays the file at this position.
     */
    public void play(int position) {
        if (player != null)
            player.release();
        player = new MediaPlayer();
        try {
            // If this throws, the new unprepared player stays in the field, and the next play
            // releases it.
            player.setDataSource(items.get(position).getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("VoiceListAdapter", "cannot play", e);
        }
    }
}
