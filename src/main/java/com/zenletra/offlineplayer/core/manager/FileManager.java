/*
 * Lazily creates one shared manager that sets up two hidden working folders, .tmp and .img, and
 * decodes image files at reduced size. The constructor puts both folders under the app's external
 * files directory when external storage is mounted, otherwise under internal files, and creates
 * any that are missing. decodeSampledBitmapFromFile reads the image bounds first, picks a
 * power-of-two sample size from them, then decodes the image once at that size.
 */
package com.zenletra.offlineplayer.core.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zenletra.offlineplayer.MyApp;

import java.io.File;

public class FileManager {

    private static FileManager INSTANCE;
    private static final String TMP_FOLDER_NAME = ".tmp";
    private static final String IMG_FOLDER_NAME = ".img";

    private File tmpDir;
    private File imageDir;

    private FileManager() {
        String ext = Environment.getExternalStorageState();
        // Storage state is checked once at construction, so the chosen root stays fixed for the
        // life of the instance.
        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            //sdcard dir
            File extDir = MyApp.getAppContext().getExternalFilesDir(null);
            //tmp folder
            tmpDir = new File(extDir + File.separator + TMP_FOLDER_NAME);
            if (!tmpDir.exists())
                tmpDir.mkdirs();
            //img folder
            imageDir = new File(extDir + File.separator + IMG_FOLDER_NAME);
            if (!imageDir.exists())
                imageDir.mkdirs();
        } else {
            //internal dir
            File internalDir = MyApp.getAppContext().getFilesDir();
            //tmp folder
            tmpDir = new File(internalDir + File.separator + TMP_FOLDER_NAME);
            if (!tmpDir.exists())
                tmpDir.mkdirs();
            //img folder
            imageDir = new File(internalDir + File.separator + IMG_FOLDER_NAME);
            if (!imageDir.exists())
                imageDir.mkdirs();
        }
    }

    public static FileManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new FileManager();
        return INSTANCE;
    }

    public File getTmpDir() {
        return tmpDir;
    }

    public File getImageDir() {
        return imageDir;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image requested at 500x500 has halves 2000x1500; 1500/1 and 2000/1
        // exceed 500 so the size becomes 2, then 750 and 1000 still exceed 500 so it becomes 4,
        // then 375 fails, giving 4 (a 1000x750 decode). An image already within the request keeps
        // 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; its return
        // value is discarded.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
