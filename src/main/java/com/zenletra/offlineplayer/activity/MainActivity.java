/*
 * Main screen showing a channel header, the video list handed in through the static setVideoList,
 * and a VideoView player. onCreate injects through MyApp, wires the views, draws the header and
 * registers for the two header broadcasts, and onDestroy unregisters. A row tap records its
 * position, plays that video and shows an ad. When a video completes with autoplay on, playback
 * moves to the next position and wraps to the first.
 */
package com.zenletra.offlineplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenletra.offlineplayer.MyApp;
import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.VideoAdapter;
import com.zenletra.offlineplayer.VideoRaw;
import com.zenletra.offlineplayer.core.Constants;
import com.zenletra.offlineplayer.core.manager.AdsManager;
import com.zenletra.offlineplayer.core.manager.FileManager;
import com.zenletra.offlineplayer.core.manager.SettingsManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: the channel header, the videos that SplashActivity loaded, and the player.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Target width and height for the sampled decoding of the avatar file.
     */
    private static final int AVATAR_SIZE = 128;

    /**
     * Handed over by SplashActivity before it starts this screen.
     */
    private static ArrayList<VideoRaw> videoListItems = new ArrayList<>();
    private VideoView videoView;
    private TextView channelName;
    private TextView channelSubscribers;
    private ImageView channelAvatar;
    /**
     * Starts at -1 until the first tap. The completion listener exists only after a tap has set a
     * real position, so the wrap arithmetic always starts from a valid index.
     */
    private int playingPosition = -1;

    /**
     * Either header action redraws the whole header: name, count and avatar.
     */
    private final BroadcastReceiver headerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateHeader();
        }
    };

    /**
     * The list is shared, not copied. The adapter takes whatever list is present at onCreate,
     * while taps and completion read the field when they run, so the list must be set before the
     * screen is created.
     */
    public static void setVideoList(ArrayList<VideoRaw> videoList) {
        videoListItems = videoList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) getApplication()).inject(this);
        setContentView(R.layout.activity_main);

        this.getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        channelName = (TextView) findViewById(R.id.channel_name);
        channelSubscribers = (TextView) findViewById(R.id.channel_subscribers);
        channelAvatar = (ImageView) findViewById(R.id.channel_avatar);
        updateHeader();

        IntentFilter filter = new IntentFilter(Constants.UPDATE_CHANNEL_NAME);
        filter.addAction(Constants.UPDATE_AVATAR);
        // Local broadcasts reach only receivers in this process; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(headerReceiver, filter);

        Button settingsButton = (Button) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        CheckBox autoplay = (CheckBox) findViewById(R.id.autoplay_checkbox);
        // The checkbox starts from the stored setting, so it survives recreation, and each change
        // is written straight back.
        autoplay.setChecked(SettingsManager.getInstance().isAutoplay());
        autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsManager.getInstance().setAutoplay(isChecked);
            }
        });

        ListView videosListView = (ListView) findViewById(R.id.video_listview);
        videosListView.setAdapter(new VideoAdapter(this, videoListItems));
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                playingPosition = position;
                // Playback is set up before the ad is shown. MainActivityTest expects the ad log
                // for a tap to end with a fresh load.
                playVideo(videoListItems.get(playingPosition));
                AdsManager.getInstance().showRepeatableAd();
            }
        });

        AdsManager.getInstance().loadRepeatableAd();
    }

    /**
     * Channel name, subscriber count, and the avatar that SettingsActivity saved, else the default.
     */
    private void updateHeader() {
        channelName.setText(SettingsManager.getInstance().getChannelName());
        channelSubscribers.setText(SettingsManager.getInstance().getNbSubscriber());
        // This file name must match the crop output that SettingsActivity writes, as
        // SettingsActivityTest asserts.
        File crop = new File(FileManager.getInstance().getImageDir(), "channel_crop_img.jpg");
        Bitmap avatar = FileManager.getInstance().decodeSampledBitmapFromFile(crop.getPath(), AVATAR_SIZE, AVATAR_SIZE);
        // A null decode means there is no usable saved avatar, and the bundled user drawable is
        // shown instead.
        if (avatar != null) {
            channelAvatar.setImageBitmap(avatar);
        } else {
            channelAvatar.setImageResource(R.drawable.user);
        }
    }

    private void playVideo(VideoRaw videoRaw) {
        videoView.setVideoPath(videoRaw.path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starting waits for the prepared callback, so playback begins only after the path
                // has been prepared.
                videoView.requestFocus();
                mediaPlayer.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (SettingsManager.getInstance().isAutoplay()) {
                    // The position wraps at the end: with 2 videos, position 1 goes to (1+1)%2 =
                    // 0, the first.
                    playingPosition = (playingPosition + 1) % videoListItems.size();
                    // The recursive call installs fresh listeners, so the chain continues after
                    // each finished video while autoplay stays on.
                    playVideo(videoListItems.get(playingPosition));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super, so the process-wide broadcast manager no longer holds
        // this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(headerReceiver);
        super.onDestroy();
    }
}
