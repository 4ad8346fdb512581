/*
 * Declares loading an image from a file path into an ImageView, with optional ImageOptions, plus
 * two integer message codes.
 */
package org.pridetra;

import android.widget.ImageView;

import org.pridetra.image.ImageOptions;

public interface ImageManager {

	public static final int UI_MSG_SRC = 0;
	public static final int UI_MSG_BACKGROUND = 1;

	public void displayImage(final String filePath, final ImageView imageView, final ImageOptions imgOpt);
	public void displayImage(final String filePath, final ImageView imageView);
	


}
