/*
 * Lets the user edit a channel name and set a channel picture from the camera or the gallery. A
 * saved name goes through SettingsManager and is announced with a local UPDATE_CHANNEL_NAME
 * broadcast. For the picture, each button first checks runtime permissions; if they are missing,
 * it asks for them and onPermissionsGranted relaunches the action. The camera or gallery result is
 * then handed to the Crop library for a square crop into cropOutputUri. On the crop result,
 * saveCroppedImage re-encodes and shows the image and broadcasts UPDATE_AVATAR. The source image
 * is then deleted using imageCameraToRemoveUri or imageGalleryToRemoveUri, which carry state
 * between the two activity results.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletra.offlineplayer.MyApp;
import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.Utils;
import com.zenletra.offlineplayer.core.Constants;
import com.zenletra.offlineplayer.core.manager.FileManager;
import com.zenletra.offlineplayer.core.manager.SettingsManager;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = SettingsActivity.class.getSimpleName();

    private ImageView channelPicture;

    private static final int REQUEST_CAMERA = 10003;
    private static final int PICK_IMAGE_FROM_GALLERY = 10004;
    /**
     * Set in onCreate to a fixed file in FileManager's image directory. The same file is the crop
     * destination, the saved avatar, and the picture reloaded each time the screen opens.
     */
    private Uri cropOutputUri = null;
    /**
     * The album file that the camera writes its shot to; it is cropped and then deleted.
     */
    private Uri cameraOutputUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "channel_camera_img.jpg"));
    /**
     * Read in a field initializer through MyApp's application context, before onCreate runs. It is
     * passed to Bitmap.compress as a 0 to 100 quality value.
     */
    private int imageCompressionQuality = MyApp.getAppContext().getResources().getInteger(R.integer.image_compress_quality);

    /**
     * The camera and gallery flows use separate request codes, so the grant and deny callbacks
     * know which action to resume or explain.
     */
    public static final int PERMISSION_REQ_CAMERA_WRITE_STORAGE = 11063;
    public static final int PERMISSION_REQ_EXTERNAL_STORAGE = 11062;

    /**
     * Holds the gallery copy that fed the crop, so it can be deleted once the crop result arrives.
     */
    private Uri imageGalleryToRemoveUri = null;
    /**
     * Set to cameraOutputUri when the camera returns, and used to delete that shot after cropping.
     */
    private Uri imageCameraToRemoveUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final TextView channelName = (TextView) findViewById(R.id.channel_name_tv);
        channelName.setText(SettingsManager.getInstance().getChannelName());

        Button editChannelName = (Button) findViewById(R.id.edit_channel_name);
        editChannelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the view becomes the dialog's content through
                // setView.
                View dialogLayout = inflater.inflate(R.layout.dialog_edit_channel_name, null);

                TextView title = ((TextView) dialogLayout.findViewById(R.id.textViewTitleDialog));
                title.setText(getResources().getString(R.string.edit_entry_alert_title));

                final EditText input = ((EditText) dialogLayout.findViewById(R.id.edit_text_area));
                input.setText(SettingsManager.getInstance().getChannelName());

                ((ImageView) dialogLayout.findViewById(R.id.dialogIcone)).setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                alertDialogBuilder.setView(dialogLayout);

                final AlertDialog alertDialog = alertDialogBuilder.create();
                // Back or an outside tap closes the dialog without saving.
                alertDialog.setCancelable(true);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // save the new entry
                                SettingsManager.getInstance().setChannelName(input.getText().toString().trim());
                                // The label is re-read from SettingsManager, so it shows the
                                // stored, trimmed value rather than the raw input.
                                channelName.setText(SettingsManager.getInstance().getChannelName());


                                // The broadcast carries no extras, so a receiver has to fetch the
                                // new name from SettingsManager itself.
                                Intent updateChannelNameIntent = new Intent();
                                updateChannelNameIntent.setAction(Constants.UPDATE_CHANNEL_NAME);
                                LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(updateChannelNameIntent);

                                // Hide the keyboard if a view has focus
                                View v = getCurrentFocus();
                                if (v != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The keyboard is hidden on cancel as well, just as on confirm.
                                View v = getCurrentFocus();
                                if (v != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                            }
                        });
                alertDialog.show();
            }
        });

        channelPicture = (ImageView) findViewById(R.id.avatar_img);

        // Builds the fixed path of the cropped avatar. That file is also overwritten by
        // saveCroppedImage.
        cropOutputUri = Uri.fromFile(new File(FileManager.getInstance().getImageDir().getPath() + File.separator + "channel_crop_img.jpg"));
        // When no bitmap comes back, as on first use before any crop exists, the default user
        // drawable is shown instead.
        Bitmap previousChannelCrop = Utils.loadBitmapFromGallery(cropOutputUri, this, getContentResolver());
        if (previousChannelCrop != null) {
            channelPicture.setImageBitmap(previousChannelCrop);
        } else {
            channelPicture.setImageResource(R.drawable.user);
        }


        Button cameraInputButton = (Button) findViewById(R.id.channel_img_camera);
        cameraInputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // CHECK FOR PERMISSION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The camera needs CAMERA, plus WRITE_EXTERNAL_STORAGE because it writes its
                    // shot to the public Pictures directory.
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!EasyPermissions.hasPermissions(SettingsActivity.this, perms)) {
                        EasyPermissions.requestPermissions(SettingsActivity.this, getString(R.string.rationale_ask_again_camera_write_storage),
                                PERMISSION_REQ_CAMERA_WRITE_STORAGE, perms);
                        // The camera launch is skipped here. onPermissionsGranted starts the same
                        // intent after PERMISSION_REQ_CAMERA_WRITE_STORAGE is granted.
                        return;
                    }
                }

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file, and the
                // returned intent may be null. That is why onActivityResult lets the camera result
                // through without data.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        });
        Button galleryInputButton = (Button) findViewById(R.id.channel_img_gallery);
        galleryInputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // CHECK FOR PERMISSION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The gallery path checks only WRITE_EXTERNAL_STORAGE, under its own request
                    // code, so the grant callback reopens the picker rather than the camera.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!EasyPermissions.hasPermissions(SettingsActivity.this, perms)) {
                        EasyPermissions.requestPermissions(SettingsActivity.this, getString(R.string.rationale_ask_again_read_storage),
                                PERMISSION_REQ_EXTERNAL_STORAGE, perms);
                        return;
                    }
                }

                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(galleryIntent, PICK_IMAGE_FROM_GALLERY);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("DEB", "onPermissionsGranted");
        // Repeats the launch that the button handler skipped while permission was missing, chosen
        // by request code.
        if(requestCode == PERMISSION_REQ_CAMERA_WRITE_STORAGE) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }else if(requestCode == PERMISSION_REQ_EXTERNAL_STORAGE){
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(galleryIntent, PICK_IMAGE_FROM_GALLERY);
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        String dialogMessage = null;
        // Picks the rationale text for the request that was denied. Any other code leaves the
        // message null.
        switch (requestCode){
            case PERMISSION_REQ_CAMERA_WRITE_STORAGE:
                dialogMessage = getString(R.string.rationale_ask_again_camera_write_storage);
                break;
            case PERMISSION_REQ_EXTERNAL_STORAGE:
                dialogMessage = getString(R.string.rationale_ask_again_read_storage);
                break;
        }
        // EasyPermissions offers a dialog to the app's settings screen only when a permission was
        // denied with "never ask again". Choosing cancel in it shows a toast.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(SettingsActivity.this, dialogMessage, R.string.open_setting, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(SettingsActivity.this, R.string.settings_dialog_canceled, Toast.LENGTH_LONG).show();
            }
        }, perms);
    }


    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {

        // Cancelled results, and results with no intent data (except the camera's, whose shot is
        // in its output file), are ignored. A cancelled crop therefore leaves any pending source
        // URIs set until the next successful crop.
        if (result_code == RESULT_OK) {
            if (data != null || request_code == REQUEST_CAMERA) {
                if (request_code == REQUEST_CAMERA) {
                    // Remembers the camera shot so it can be deleted after the crop result comes
                    // back.
                    imageCameraToRemoveUri = cameraOutputUri;
                    // Starts a square crop writing to cropOutputUri. Its result returns here with
                    // Crop.REQUEST_CROP.
                    Crop.of(cameraOutputUri, cropOutputUri).asSquare().start(this);
                } else if (request_code == PICK_IMAGE_FROM_GALLERY) {
                    onSelectPictureFromGalleryResult(data.getData());
                } else if (request_code == Crop.REQUEST_CROP) {
                    // The crop is saved first, before the source images that fed it are deleted.
                    saveCroppedImage();

                    if(imageCameraToRemoveUri != null){
                        try {
                            // Utils.getPath turns the URI into a file path. Any exception here is
                            // only printed, and the URI is still cleared afterwards.
                            File albumPicFile = new File(Utils.getPath(this, imageCameraToRemoveUri));
                            if (albumPicFile.exists()) {
                                boolean deleted = albumPicFile.delete();
                                if (deleted) {
                                    Log.d(TAG, "file Deleted :" + imageCameraToRemoveUri.getPath());
                                } else {
                                    Log.d(TAG, "file not Deleted :" + imageCameraToRemoveUri.getPath());
                                }

                                // The media scanner is asked to rescan the path so the gallery
                                // reflects the file's removal.
                                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScannerIntent.setData(Uri.fromFile(albumPicFile));
                                this.sendBroadcast(mediaScannerIntent);
                            } else {
                                Log.d(TAG, "file not exists");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Cleared whatever the outcome, so a later crop does not try to delete
                        // this file again.
                        imageCameraToRemoveUri = null;
                    }
                    if(imageGalleryToRemoveUri != null) {
                        try {
                            // Same deletion as for the camera shot, applied to the copy that was
                            // made for cropping the gallery pick.
                            File albumPicFile = new File(Utils.getPath(this, imageGalleryToRemoveUri));
                            if (albumPicFile.exists()) {
                                boolean deleted = albumPicFile.delete();
                                if (deleted) {
                                    Log.d(TAG, "file Deleted :" + imageGalleryToRemoveUri.getPath());
                                } else {
                                    Log.d(TAG, "file not Deleted :" + imageGalleryToRemoveUri.getPath());
                                }

                                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScannerIntent.setData(Uri.fromFile(albumPicFile));
                                this.sendBroadcast(mediaScannerIntent);
                            } else {
                                Log.d(TAG, "file not exists");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        imageGalleryToRemoveUri = null;
                    }
                }
            }
        }
    }

    /**
     * Copy the picked image and start cropping it
     */
    private void onSelectPictureFromGalleryResult(Uri requestUri) {
        try {
            // Decodes the picked image and turns the bitmap into a new URI through
            // Utils.getImageUri. That URI is both the crop source and the file deleted after the
            // crop. If anything throws, the exception is only printed and no crop starts.
            imageGalleryToRemoveUri = Utils.getImageUri(this, Utils.loadBitmapFromGallery(requestUri, this, getContentResolver()));
            Crop.of(imageGalleryToRemoveUri, cropOutputUri).asSquare().start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the Crop output and writes it back to the same file as WEBP at
     * imageCompressionQuality, keeping the file's .jpg name. It then has the file rescanned, shows
     * the bitmap, and announces the change.
     */
    private void saveCroppedImage() {
        Bitmap croppedImg = null;
        try {
            croppedImg = Utils.loadBitmapFromGallery(cropOutputUri, this, getContentResolver());
            File fout = new File(Utils.getPath(this, cropOutputUri));
            // The bitmap is already fully decoded in memory, so its source file can be overwritten
            // here.
            OutputStream fOut = new FileOutputStream(fout);
            try {
                // If decoding returned null, this throws. The finally block still closes the
                // stream, and the catch below resets the view to the default image.
                croppedImg.compress(Bitmap.CompressFormat.WEBP, imageCompressionQuality, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Rescans the rewritten file so the media store picks up its new contents.
            mediaScannerIntent.setData(cropOutputUri);
            this.sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even one after decoding, discards the bitmap, so the default image is
            // shown and no broadcast goes out.
            croppedImg = null;
        }

        // UPDATE_AVATAR is sent only when the crop decoded and was saved. Otherwise the default
        // image is shown and no broadcast goes out.
        if (croppedImg != null) {
            channelPicture.setImageBitmap(croppedImg);

            Intent updateAvatar = new Intent();
            updateAvatar.setAction(Constants.UPDATE_AVATAR);
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateAvatar);
        } else {
            channelPicture.setImageResource(R.drawable.user);
        }
    }
}
