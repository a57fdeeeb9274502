/*
 * Lists the device's videos next to a VideoView and plays them in order, going back to the first
 * after the last. Once read-storage access is available, the list is loaded through
 * Utils.loadDeviceVideos and bound to a VideoAdapter, and the first item starts. Access is either
 * already held in onCreate or granted later through EasyPermissions. playingPosition is shared by
 * list taps and by the completion listener, which advances it. The loaded list is kept in a static
 * field that other classes can read through getVideoList.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.Utils;
import com.zenletra.offlineplayer.VideoAdapter;
import com.zenletra.offlineplayer.VideoRaw;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class OldMainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code that EasyPermissions hands back, so onPermissionsGranted can tell this storage
     * request apart.
     */
    private final int READ_EXTERNAL_STORAGE_PERM = 129;
    /**
     * Static, so it outlives this instance and is what getVideoList returns. It is null until the
     * first load and is replaced on each later load.
     */
    private static ArrayList<VideoRaw> videoListItems;
    private VideoView videoView;
    private ListView videosListView;
    private VideoAdapter videoAdapter;
    private Button fullbtn;
    private final int FULL_SCREEN_REQUEST_CODE = 1924;
    /**
     * -1 means nothing has been chosen yet. It becomes 0 when a non-empty list loads, the tapped
     * index on a click, and the next index when a video completes.
     */
    private int playingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldmain);

        this.getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);

        // Anchoring the controller to the VideoView places the play, pause and seek controls over
        // it.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        fullbtn = (Button) findViewById(R.id.btnfullScreen);
        fullbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoListItems.size();
            }
        });


        // CHECK FOR PERMISSION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!EasyPermissions.hasPermissions(OldMainActivity.this, perms)) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again_list_videos),
                        READ_EXTERNAL_STORAGE_PERM, perms);
                // Stops onCreate before loading anything. The same load then runs from
                // onPermissionsGranted once the user grants access.
                return;
            }
        }

        videoListItems = Utils.loadDeviceVideos();
        populateVideoListToUI();

        // With an empty list nothing plays and playingPosition stays -1.
        if (videoListItems.size() > 0) {
            playingPosition = 0;
            playVideo(videoListItems.get(playingPosition));
        }

    }

    /**
     * Populate the listview with the video list
     */
    private void populateVideoListToUI() {
        // A new adapter is built from the current static list on every call, so a reload after a
        // permission grant replaces the old one.
        videoAdapter = new VideoAdapter(OldMainActivity.this, videoListItems);
        videosListView = (ListView) findViewById(R.id.video_listview);
        videosListView.setAdapter(videoAdapter);
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter position is used directly as the list index, because the adapter was
                // built from this same list.
                playingPosition = position;
                playVideo(videoListItems.get(playingPosition));
            }
        });
    }

    /**
     * Play the selected video
     */
    private void playVideo(VideoRaw videoRaw) {
        // Each call registers both listeners again, replacing the ones set for the previous video
        // on this view.
        videoView.setVideoPath(videoRaw.path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    videoView.requestFocus();
                    mediaPlayer.start();
                } catch (Exception e) {
                    System.out.printf("Error playing video %s\n", e);
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    // Worked example with 3 videos: when index 2 ends, the position becomes 3,
                    // which is not below 3, so it resets to 0 and the first video plays again.
                    // With a single video, that video replays.
                    playingPosition++;
                    if (playingPosition < videoListItems.size()) {
                        playVideo(videoListItems.get(playingPosition));
                    } else {
                        playingPosition = 0;
                        playVideo(videoListItems.get(playingPosition));
                    }
                } catch (Exception e) {
                    System.out.printf("Error on completion playing video %s\n", e);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only on M and above, the only versions where onCreate asks for
        // runtime permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Forward results to EasyPermissions
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == READ_EXTERNAL_STORAGE_PERM) {
            // Repeats the loading steps that onCreate skipped while permission was missing.
            videoListItems = Utils.loadDeviceVideos();
            populateVideoListToUI();

            if (videoListItems.size() > 0) {
                playingPosition = 0;
                playVideo(videoListItems.get(playingPosition));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the full-screen request code is handled. A missing
        // "currenttime" extra or a value of 0 leaves playback as it was.
        if ((resultCode == RESULT_OK) && (requestCode == FULL_SCREEN_REQUEST_CODE)) {
            if (data.hasExtra("currenttime")) {
                int currentTimeposition = data.getExtras().getInt("currenttime", 0);
                if (currentTimeposition > 0) {
                    if (videoView != null) {
                        // Playback is started before seeking to the returned time, so the video
                        // resumes from that point.
                        videoView.start();
                        videoView.seekTo(currentTimeposition);
                    }
                }
            }
        }
    }


    /**
     * Returns the shared static list. The result is null if no load has happened yet in this
     * process.
     */
    public static ArrayList<VideoRaw> getVideoList() {
        return videoListItems;
    }


}
