/*
 * Stand-in for PhotoView (uk.co.senab.photoview, not served by any registry reachable here): an
 * ImageView that shows the picture; it does not zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}
}
