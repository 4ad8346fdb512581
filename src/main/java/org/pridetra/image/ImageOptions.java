/*
 * Holds the settings for one image load: target size, loading and failure drawables, scale type
 * and bitmap config. The getters read these settings, and only the nested Builder writes them,
 * directly into the private fields.
 */
package org.pridetra.image;

import android.graphics.Bitmap.Config;
import android.widget.ImageView.ScaleType;

import com.dev.libs.R;

public class ImageOptions {

    /**
     * A single shared instance that holds every default value.
     */
    public static final ImageOptions DEFAULT = new ImageOptions();

    /**
     * Zero means unset, and ImageManagerImpl then uses 350 for that side.
     */
    private int width = 0;
    private int height = 0;
    private int loadingDrawableId = R.drawable.pic_load;
    private int failureDrawableId = R.drawable.pic_load_error;
    private ScaleType imageScaleType = ScaleType.CENTER_CROP;
    private Config config = Config.RGB_565;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public Config getConfig() {
        return config;
    }

    public static class Builder {
        /**
         * Created in the constructor and returned as is by build, so setters called after build
         * change the object already handed out.
         */
        protected ImageOptions options;

        public Builder() {
            newImageOptions();
        }

        /**
         * Called from the constructor; a subclass can override it to supply its own options
         * object.
         */
        protected void newImageOptions() {
            options = new ImageOptions();
        }

        public ImageOptions build() {
            return options;
        }

        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public Builder setImageScaleType(ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public Builder setConfig(Config config) {
            options.config = config;
            return this;
        }
    }
}
