/*
 * Takes a context and keeps nothing, since the constructor has no body.
 */
package com.tech.imageloader;

import android.content.Context;

/**
 * Photo_Adapter builds one and loads nothing through it: its images go through Picasso.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
