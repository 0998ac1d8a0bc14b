/*
 * Holds one tray user as built by InsProcess.getStoryUsers. The four strings are fixed at
 * construction. Only the bitmap can be set later, so code that loads the profile picture can keep
 * it on the same object.
 */
package com.seltatra.storysaver.model;

import android.graphics.Bitmap;

/**
 * A user in the story tray: id, full name, username, profile picture URL and, once loaded, the
 * picture itself.
 */
public class DataObject {
    private String mId, mName, mUsername, mImage;
    /**
     * Null until setBitmap is called, and getBitmap returns that null meanwhile.
     */
    private Bitmap bitmap;

    public DataObject(String mId, String mName, String mUsername, String mImage) {
        this.mId = mId;
        this.mName = mName;
        this.mUsername = mUsername;
        this.mImage = mImage;
    }

    public String getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public String getmUsername() {
        return mUsername;
    }

    public String getmImage() {
        return mImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
