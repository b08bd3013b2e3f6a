package utils;

import android.app.Activity;

/**
 * The store's image loader with its default picture; no store screen loads a picture through it.
 */
public class NormalImageLoader {

    public NormalImageLoader(int defaultImage, Activity activity) {
    }
}
