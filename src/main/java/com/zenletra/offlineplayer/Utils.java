/*
 * Static helpers with no shared state: a recursive walk of shared storage that collects video
 * files by extension in sorted order, duration formatting through MediaMetadataRetriever, locale
 * number formatting, and reading, locating and saving images through Uris. The saved image goes
 * into FileManager's tmp folder.
 */
package com.zenletra.offlineplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenletra.offlineplayer.core.manager.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Entries are lower-case only; file names are lower-cased before the lookup, so "Clip.MP4"
     * matches.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "mpg", "mpeg");

    /**
     * The video files found in the folders of the device's shared storage, known by their extension.
     */
    public static ArrayList<VideoRaw> loadDeviceVideos() {
        ArrayList<VideoRaw> videos = new ArrayList<>();
        addVideos(Environment.getExternalStorageDirectory(), videos);
        return videos;
    }

    /**
     * Depth-first. Each folder's entries are sorted before they are visited, so the order is
     * stable and a sub-folder's videos appear where that folder sorts among its siblings.
     */
    private static void addVideos(File dir, ArrayList<VideoRaw> videos) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder or for a path that isn't a directory, and
        // that branch is skipped.
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addVideos(file, videos);
            } else {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                // The dot check is needed because a file named "mp4" gives lastIndexOf -1 and
                // extension "mp4", which would otherwise pass.
                if (name.contains(".") && VIDEO_EXTENSIONS.contains(extension))
                    videos.add(new VideoRaw(file.getAbsolutePath()));
            }
        }
    }

    /**
     * The duration as m:ss, or h:mm:ss from one hour; null when it can't be read.
     */
    public static String getVideoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null)
                return null;
            // The metadata is in milliseconds, and integer division drops the remainder: 3725999
            // ms gives 3725 s.
            long seconds = Long.parseLong(duration) / 1000;
            // 3725 s gives 1:02:05, while 125 s takes the shorter branch and gives 2:05.
            if (seconds >= 3600)
                return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
            return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        } catch (Exception e) {
            return null;
        } finally {
            // Release runs on every path, and its own failure is swallowed so it can't replace the
            // result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String formatNumber(int number) {
        // Grouping follows the default locale, so 12345 becomes "12,345" in English.
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * The image behind a file: or content: Uri; null when there is none or it can't be decoded.
     */
    public static Bitmap loadBitmapFromGallery(Uri uri, Context context, ContentResolver contentResolver) {
        // A null stream or undecodable data makes decodeStream return null, and any exception also
        // gives null; the stream is closed after decoding.
        try (InputStream in = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file path of a file: Uri, or of a content: Uri through its MediaStore data column.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries the path directly; any other Uri goes through the resolver query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // With no cursor or no row, the method falls through to null. A provider without the
            // data column makes getColumnIndexOrThrow throw.
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
        return null;
    }

    /**
     * Saves the bitmap as a new image file in the app's tmp folder and returns its file Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        // The file is named by the current millisecond time in FileManager's tmp folder, and write
        // errors reach the caller as IOException.
        File file = new File(FileManager.getInstance().getTmpDir(), "img_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
