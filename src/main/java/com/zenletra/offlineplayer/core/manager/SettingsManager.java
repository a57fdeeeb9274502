/*
 * Lazily creates one shared wrapper around the appSettings preferences file that stores the
 * autoplay flag and channel name, and builds a random subscriber label. Writes use commit, which
 * saves synchronously before returning.
 */
package com.zenletra.offlineplayer.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenletra.offlineplayer.MyApp;
import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.Utils;

import java.util.Random;

public class SettingsManager {

    private static SettingsManager INSTANCE;
    private SharedPreferences prefs;

    private String nbSubscribers = null;
    private static final int MIN_SUB = 100000;
    private static final int MAX_SUB = 900000000;

    private SettingsManager() {
        prefs = MyApp.getAppContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
    }

    public static SettingsManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SettingsManager();
        return INSTANCE;
    }

    public void setAutoplay(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autoplay", flag);
        editor.commit();
    }

    public boolean isAutoplay() {
        return prefs.getBoolean("autoplay", false);
    }

    public void setChannelName(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("channel_name", name);
        editor.commit();
    }

    public String getChannelName() {
        // Falls back to the default_channel_name string resource until a name is saved.
        return prefs.getString("channel_name", MyApp.getAppContext().getString(R.string.default_channel_name));
    }


    //this is just randoms
    public String getNbSubscriber() {
        // The label is built once per instance and kept only in memory, so it stays fixed for the
        // process and is regenerated after a restart.
        if (nbSubscribers == null) {
            // nextInt(899900000) yields 0 to 899899999, so adding MIN_SUB gives 100000 to
            // 899999999, never reaching MAX_SUB.
            int nb = new Random().nextInt(MAX_SUB - MIN_SUB) + MIN_SUB;
            nbSubscribers = Utils.formatNumber(nb) + " " + MyApp.getAppContext().getString(R.string.subscribers);
        }
        return nbSubscribers;
    }

}
