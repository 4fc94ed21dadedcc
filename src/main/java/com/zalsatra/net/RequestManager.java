/*
 * Process-wide holder for one Volley RequestQueue and an ImageLoader backed by a small in-memory
 * bitmap cache. getInstance builds it from APP.context. Requests sent through the queue, and
 * uploads in DefaultImageUploader, pass their URL through rewrite before connecting.
 */
package com.zalsatra.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.APP;

import java.net.URI;

public class RequestManager {
	private static RequestManager instance;
	private final Context context;
	private final RequestQueue queue;
	private final ImageLoader imageLoader;

	private RequestManager(Context context) {
		this.context = context;
		// HurlStack calls the rewriter for every URL it opens, so both API and image requests are
		// redirected in the same way.
		queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String url) {
				return rewrite(url);
			}
		}));
		// Holds at most 20 bitmaps, since with sizeOf not overridden each entry counts as 1; the
		// least recently used entries are evicted first.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized RequestManager getInstance() {
		// Rebuilds when APP.context differs from the one used at creation, stopping the old queue
		// first so its dispatcher threads end; synchronized so concurrent callers share one
		// instance.
		if (instance == null || instance.context != APP.context) {
			if (instance != null) {
				instance.queue.stop();
			}
			instance = new RequestManager(APP.context);
		}
		return instance;
	}

	/**
	 * 系统属性 shop.server（如 http://127.0.0.1:8080）设置时，把 shop.example 域名的地址换成该服务器
	 */
	public static String rewrite(String url) {
		String server = System.getProperty("shop.server", "");
		URI uri = URI.create(url);
		if (server.isEmpty() || uri.getHost() == null || !uri.getHost().endsWith("shop.example")) {
			return url;
		}
		return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	/**
	 * The tag lets Volley cancel every request that shares it; callers here pass their activity.
	 */
	public void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		queue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
