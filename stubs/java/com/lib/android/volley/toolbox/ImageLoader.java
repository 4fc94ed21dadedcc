// Stand-in for the app's bundled Volley copy: Volley's own ImageLoader under the bundled name.
package com.lib.android.volley.toolbox;

import com.android.volley.RequestQueue;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
}
