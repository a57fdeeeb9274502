/*
 * Tests SettingsActivity's avatar and channel-name flows with singletons reset and a receiver that
 * records every UPDATE_AVATAR or UPDATE_CHANNEL_NAME action into broadcasts, so each test can
 * check exactly which notifications were sent. Image sources are real PNG files written by image.
 * The crop step is simulated by writing the output file and delivering RESULT_OK.
 * cropAndCheckSaved then checks that the source file is gone, that one avatar broadcast went out
 * and that the avatar view left the default drawable.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.TestApp;
import com.zenletra.offlineplayer.core.Constants;
import com.zenletra.offlineplayer.core.manager.FileManager;
import com.zenletra.offlineplayer.core.manager.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    /**
     * Filled on the main thread as the looper delivers local broadcasts, in the order they were
     * sent.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(Constants.UPDATE_AVATAR);
        filter.addAction(Constants.UPDATE_CHANNEL_NAME);
        // Registered on the application after the reset, so it attaches to the fresh
        // LocalBroadcastManager that the activity will also use.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * The device's media store, which the platform asks to scan a file Uri given to a camera by an
     * app targeting below 30, and which hands the camera the Uri to write to: here the file's own.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The remaining overrides do nothing: no rows, no type and no changes.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File image(File file) throws Exception {
        // A 40x30 solid red bitmap gives a small but valid PNG, so decoding succeeds.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Parent folders are created so any target path, such as the camera output, can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void cropAndCheckSaved(SettingsActivity settings, Intent crop, File source) throws Exception {
        // The crop request must target the crop library's activity with a 1:1 aspect and read from
        // the given source.
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        assertEquals(source.getPath(), crop.getData().getPath());
        Uri output = crop.getParcelableExtra("output");
        File saved = new File(FileManager.getInstance().getImageDir(), "channel_crop_img.jpg");
        // The crop output is the fixed file that MainActivity.updateHeader also reads.
        assertEquals(saved.getPath(), output.getPath());

        // Writing the output file here does the crop activity's work before its result arrives.
        image(saved);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        // The looper is idled so the avatar broadcast reaches the recorder before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The source file is expected to be deleted once the crop succeeds.
        assertFalse(source.exists());
        // Exactly one action is allowed: a second UPDATE_AVATAR or any name broadcast would fail
        // this equality.
        assertEquals(Arrays.asList(Constants.UPDATE_AVATAR), broadcasts);
        assertNotEquals(R.drawable.user, avatarResId(settings));
    }

    private static int avatarResId(SettingsActivity settings) {
        // Returns the resource id the drawable was built from, so inequality with R.drawable.user
        // means a decoded avatar is shown.
        return shadowOf(((ImageView) settings.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryImageIsCopiedCroppedSavedAndShownAgainOnReopening() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.drawable.user, avatarResId(settings));
        settings.findViewById(R.id.channel_img_gallery).performClick();
        // Without write permission, the first tap is expected to ask for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission now granted in the shadow, the second tap goes on to the picker.
        settings.findViewById(R.id.channel_img_gallery).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // The picked image is in the app's external cache, outside FileManager's folders.
        File picked = image(new File(app.getExternalCacheDir(), "picked.png"));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        File copy = new File(crop.getData().getPath());
        // The crop reads a copy in the tmp folder, so deleting that copy later leaves the picked
        // original in place, as checked just after.
        assertEquals(FileManager.getInstance().getTmpDir(), copy.getParentFile());
        cropAndCheckSaved(settings, crop, copy);
        assertTrue(picked.exists());

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh activity finds the saved crop file and shows it instead of the default.
        assertNotEquals(R.drawable.user, avatarResId(reopened));
    }

    @Test
    public void cameraAskedThenGrantedCapturesAndCropsThenDeletesCameraFile() throws Exception {
        // The provider is registered before the activity is built, so the media store call in the
        // capture flow is answered.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.channel_img_camera).performClick();
        String[] perms = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        // Both permissions are requested together, camera first.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(perms));
        shadowOf(app).grantPermissions(perms);
        // The result is delivered by hand, since Robolectric doesn't answer the prompt itself.
        settings.onRequestPermissionsResult(SettingsActivity.PERMISSION_REQ_CAMERA_WRITE_STORAGE, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The output Uri that the activity placed in the capture intent; the shot is written at
        // its path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = image(new File(output.getPath()));
        // Like most cameras, the result holds only a thumbnail and no data Uri.
        shadowOf(settings).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        // Here the source is the camera file itself, which the crop step then deletes.
        cropAndCheckSaved(settings, shadowOf(settings).getNextStartedActivityForResult().intent, shot);
    }

    @Test
    public void cameraDeniedForGoodShowsSettingsDialogWithCameraRationale() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A denied camera result is expected to bring up the dialog with the camera-and-storage
        // rationale.
        settings.onRequestPermissionsResult(SettingsActivity.PERMISSION_REQ_CAMERA_WRITE_STORAGE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rationale_ask_again_camera_write_storage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the click's work, including starting the settings screen, has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void editDialogStoresTrimmedNameOnYesAndNothingOnCancel() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView label = (TextView) settings.findViewById(R.id.channel_name_tv);
        settings.findViewById(R.id.edit_channel_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) dialog.findViewById(R.id.edit_text_area);
        // The dialog is prefilled with the stored name, which is the default after the reset.
        assertEquals(app.getString(R.string.default_channel_name), input.getText().toString());
        input.setText("  Changed  ");
        // Cancel leaves the stored name unchanged despite the edited field.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(app.getString(R.string.default_channel_name), SettingsManager.getInstance().getChannelName());

        settings.findViewById(R.id.edit_channel_name).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_area)).setText("  My Films  ");
        // Yes stores the name with surrounding spaces trimmed and updates the label.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Films", SettingsManager.getInstance().getChannelName());
        assertEquals("My Films", label.getText().toString());
        // Only one name broadcast is expected, because the cancelled edit sent none.
        assertEquals(Arrays.asList(Constants.UPDATE_CHANNEL_NAME), broadcasts);
    }
}
