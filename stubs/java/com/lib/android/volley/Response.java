// Stand-in for the app's bundled Volley copy (com.lib.android.volley): hands on to com.mcxiaoke.volley.
package com.lib.android.volley;

public class Response {

	public interface Listener<T> extends com.android.volley.Response.Listener<T> {
	}

	public interface ErrorListener extends com.android.volley.Response.ErrorListener {
	}
}
