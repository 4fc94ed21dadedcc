// Stand-in for the request class that the app's Volley copy adds to Volley's toolbox: a StringRequest that posts the given form parameters.
package com.android.volley.toolbox;

import com.android.volley.Response;

import java.util.Map;

public class StringParamsRequest extends StringRequest {
	private final Map<String, String> params;

	public StringParamsRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
