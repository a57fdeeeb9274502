/*
 * An ArrayAdapter over VideoRaw that inflates list_item_video rows and fills them from a
 * VideoViewModel cached per item. The cache is keyed by the VideoRaw object itself, and VideoRaw
 * does not override equals, so two items with the same path get separate view models.
 */
package com.zenletra.offlineplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletra.offlineplayer.core.viewmodel.VideoViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists videos with their thumbnail, title and duration, read through VideoViewModel once per
 * video, so rows bound again while scrolling don't extract them again.
 */
public class VideoAdapter extends ArrayAdapter<VideoRaw> {

    /**
     * Entries stay for the adapter's whole lifetime, because nothing here removes them.
     */
    private final Map<VideoRaw, VideoViewModel> viewModels = new HashMap<>();

    public VideoAdapter(Context context, ArrayList<VideoRaw> videos) {
        super(context, R.layout.list_item_video, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field is set again below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_video, parent, false);

        VideoRaw item = getItem(position);
        VideoViewModel video = viewModels.get(item);
        if (video == null) {
            video = new VideoViewModel(item.path);
            viewModels.put(item, video);
        }
        ((ImageView) convertView.findViewById(R.id.video_thumbnail)).setImageBitmap(video.getVideoThumbnail());
        ((TextView) convertView.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.video_duration)).setText(video.getVideoDuration());
        return convertView;
    }
}
