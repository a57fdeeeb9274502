/*
 * Entry screen that secures read-storage access, loads the device's video list on a background
 * thread, and passes it to MainActivity.setVideoList. It then starts MainActivity and closes
 * itself. On M and above without access, loading waits until EasyPermissions reports the grant. On
 * denial, nothing loads and the splash stays open, offering only a prompt to open settings.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.Utils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Static, so the preferences are opened once per process and reused by later instances of this
     * screen.
     */
    private static SharedPreferences prefs;
    private static ProgressBar progressBar;

    /**
     * Request code used to match this storage request in the grant and deny callbacks.
     */
    private final int READ_EXTERNAL_STORAGE_PERM = 129;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // shared preferences -----------------------------------------------------
        if (prefs == null) {
            prefs = getSharedPreferences("appSettings", MODE_PRIVATE);
        }
        startPlayer();
    }

    /**
     * Below M, permissions are granted at install time, so loading starts at once.
     */
    private void startPlayer(){
        // CHECK FOR PERMISSION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!EasyPermissions.hasPermissions(this, perms)) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again_list_videos),
                        READ_EXTERNAL_STORAGE_PERM, perms);

                // Loading is deferred; onPermissionsGranted starts it if the user allows access.
                Log.e("DEB", "Ask for permission");
            } else {
                new LoadVideosAsyncTask().execute();
            }
        } else {
            new LoadVideosAsyncTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Forward results to EasyPermissions
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("DEB", "onPermissionsGranted");
        if (requestCode == READ_EXTERNAL_STORAGE_PERM) {
            Log.e("DEB", "permission granted");
            // Starts the same background load that startPlayer skipped.
            new LoadVideosAsyncTask().execute();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == READ_EXTERNAL_STORAGE_PERM) {
            Log.e("DEB", "permission NOT granted");
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(SplashActivity.this, R.string.settings_dialog_canceled, Toast.LENGTH_LONG).show();
                }
            };
            // EasyPermissions shows a dialog to open the app settings only when access was denied
            // with "never ask again". Otherwise nothing more happens.
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(SplashActivity.this, getString(R.string.rationale_ask_again_read_storage),
                    R.string.open_setting, R.string.cancel, cancelListener, perms);
        }
    }


    /**
     * Async task to load videos into the application
     */
    private class LoadVideosAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.e("DEB", "Async task onPreExecute");

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.e("DEB", "Async task background ");

            // the video list is loaded here, off the UI thread
            MainActivity.setVideoList(Utils.loadDeviceVideos());

            // Always TRUE; onPostExecute does not read the result.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e("DEB", "Async task onPostExecute");
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            // The activity is started with FLAG_ACTIVITY_NEW_TASK set.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            // Finishing the splash keeps it out of the back stack, so Back from MainActivity does
            // not return here.
            finish();

        }
    }
}
