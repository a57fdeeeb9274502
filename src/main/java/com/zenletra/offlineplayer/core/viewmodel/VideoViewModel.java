/*
 * Holds display data for one video file, filled from its path at construction: name, small
 * thumbnail, byte size, duration text and modification time. A missing path or a path that is not
 * a regular file leaves the defaults. Any exception during loading is printed and swallowed, so
 * fields may be only partly set.
 */
package com.zenletra.offlineplayer.core.viewmodel;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenletra.offlineplayer.Utils;

import java.io.File;

public class VideoViewModel {

    public String path;
    public String title;
    private Bitmap videoThumbnail;
    public long fileSize = 0;
    public String videoDuration = null;
    public long dateCreated;
    private int nbThumbsUp;
    private int nbThumbsDown;


    public VideoViewModel(String path) {
        this.path = path;
        initVideoValues();
    }

    /**
     * Public, so it can be called again to refresh values from the file; fields are overwritten
     * only when the path names an existing regular file.
     */
    public void initVideoValues() {
        try {
            if (path != null && !path.equals("")) {
                File file = new File(path);
                // The title is the full file name including its extension, and dateCreated is the
                // last-modified time in milliseconds since the epoch.
                if (file.exists() && file.isFile()) {
                    //set title
                    title = file.getName();
                    // set video thumbnail (MICRO_KIND)
                    videoThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    //file size
                    fileSize = file.length();
                    // video duration
                    videoDuration = Utils.getVideoDuration(file);
                    //date created
                    dateCreated = file.lastModified();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public int getNbThumbsDown() {
        return nbThumbsDown;
    }

    public int getNbThumbsUp() {
        return nbThumbsUp;
    }
}
