/*
 * loadImageView opens the named asset, decodes it and sets the bitmap on the view; a missing asset
 * is only logged, and the view keeps what it showed.
 */
package com.zentero.framework;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the app's assets into views.
 */
public final class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImageView(ImageView view, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            // Data that does not decode gives a null bitmap, which clears the view.
            view.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            LogUtil.e("ImageLoader", "no asset " + assetName, e);
        }
    }
}
