package com.quarinor.widgets.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * Lets a banner create each page's view of type T and then fill it from a data object.
 * Implementations are Serializable by type.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {
    /**
     * Load image
     *
     * @param context  Banner’s Context
     * @param path     Data object, load image according to data object
     * @param imageView Banner’s ImageView
     */
    void displayImage(Context context, Object path, T imageView);
    /**
     * Create ImageView
     *
     * @return T ImageView
     */
    T createImageView(Context context);
}
