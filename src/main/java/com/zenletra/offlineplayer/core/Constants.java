/*
 * Holds the interstitial ad placement id passed to the ads SDK, plus four string keys whose values
 * equal their own names.
 */
package com.zenletra.offlineplayer.core;

public class Constants {

    public static final String FB_INTERSTITIAL_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";
    public static final String UPDATE_CHANNEL_NAME = "UPDATE_CHANNEL_NAME";
    public static final String UPDATE_AVATAR = "UPDATE_AVATAR";
    public static final String SPLASH_LOAD_ENDED = "SPLASH_LOAD_ENDED";
    public static final String PLAY_NEXT = "PLAY_NEXT";
}
