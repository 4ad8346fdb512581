/*
 * Loads an image from a URL into an ImageView through Picasso, using one process-wide instance.
 * registerInstance creates that instance under a lock and passes it to Core.setImageManager. Both
 * displayImage overloads then go through display, which picks the request shape from the options'
 * scale type and adds the placeholder, error drawable and bitmap config.
 */
package org.pridetra.image;

import android.graphics.Bitmap.Config;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.squareup.picasso.Picasso;

import org.pridetra.ImageManager;
import org.pridetra.y;

/**
 * ImageManager默认实现(Picasso实现)
 */
public final class ImageManagerImpl implements ImageManager {

    private ImageManagerImpl() {
    }

    /**
     * Guards creation so that concurrent first calls to registerInstance build only one instance.
     */
    private static final Object lock = new Object();
    private static ImageManagerImpl instance;

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageManagerImpl();
                }
            }
        }
        // Runs on every call, not only the first, so calling registerInstance again installs the
        // same instance again.
        y.Core.setImageManager(instance);
    }

    @Override
    public void displayImage(String imageUrl, ImageView imageView) {
        // Null options send display down the plain-load path at the end.
        this.display(imageUrl, imageView, null);
    }

    @Override
    public void displayImage(String imageUrl, ImageView imageView, ImageOptions options) {
        this.display(imageUrl, imageView, options);
    }

    private void display(String imageUrl, ImageView imageView, ImageOptions options) {
        if(options != null) {
            // A zero width or height falls back to 350 pixels for that side, so setSize(0, 200)
            // leads to resize(350, 200).
            int width = options.getWidth() != 0 ? options.getWidth() : 350;
            int height = options.getHeight() != 0 ? options.getHeight() : 350;
            if (options.getImageScaleType() == ScaleType.MATRIX) {
                // MATRIX is not handled: nothing is loaded
            } else if (options.getImageScaleType() == ScaleType.CENTER) {
                // CENTER gets the same center crop and resize as CENTER_CROP: the image fills
                // width by height and the overflow is cut off.
                Picasso.with(imageView.getContext()).load(imageUrl).centerCrop().resize(width, height).config(options.getConfig()).placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.CENTER_CROP) {
                Picasso.with(imageView.getContext()).load(imageUrl).centerCrop().resize(width, height).config(options.getConfig()).placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.CENTER_INSIDE) {
                // Scales the image to fit inside width by height without cropping.
                Picasso.with(imageView.getContext()).load(imageUrl).centerInside().resize(width, height).config(options.getConfig()).placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.FIT_CENTER) {
                // The fit branches ignore width and height and size the image to the ImageView
                // itself; FIT_CENTER, FIT_START, FIT_END and FIT_XY all build this same request.
                Picasso.with(imageView.getContext()).load(imageUrl).fit().placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).config(options.getConfig()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.FIT_START) {
                Picasso.with(imageView.getContext()).load(imageUrl).fit().placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).config(options.getConfig()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.FIT_END) {
                Picasso.with(imageView.getContext()).load(imageUrl).fit().placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).config(options.getConfig()).into(imageView);
            } else if (options.getImageScaleType() == ScaleType.FIT_XY) {
                Picasso.with(imageView.getContext()).load(imageUrl).fit().placeholder(options.getLoadingDrawableId()).error(options.getFailureDrawableId()).config(options.getConfig()).into(imageView);
            }
        } else {
            // Without options there is no placeholder, error drawable or resize; only the RGB_565
            // config is set.
            Picasso.with(imageView.getContext()).load(imageUrl).config(Config.RGB_565).into(imageView);
        }
    }
}
