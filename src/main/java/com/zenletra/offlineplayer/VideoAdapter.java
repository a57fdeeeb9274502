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

/**
 * Lists videos with their thumbnail, title and duration, read through VideoViewModel.
 */
public class VideoAdapter extends ArrayAdapter<VideoRaw> {

    public VideoAdapter(Context context, ArrayList<VideoRaw> videos) {
        super(context, R.layout.list_item_video, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_video, parent, false);

        VideoViewModel video = new VideoViewModel(getItem(position).path);
        ((ImageView) convertView.findViewById(R.id.video_thumbnail)).setImageBitmap(video.getVideoThumbnail());
        ((TextView) convertView.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.video_duration)).setText(video.getVideoDuration());
        return convertView;
    }
}
