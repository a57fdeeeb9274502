/*
 * A mutable holder for one video file's absolute path.
 */
package com.zenletra.offlineplayer;

/**
 * One video file on the device.
 */
public class VideoRaw {

    public String path;

    public VideoRaw(String path) {
        this.path = path;
    }
}
