// Stand-in for the WeChat SDK's factory (billing is not rebuilt): the handle keeps the requests it is
// sent and never calls back, so every WeChat payment stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
	/** Pay requests received by any handle, for a test to look at. */
	public static final List<PayReq> sentRequests = new CopyOnWriteArrayList<PayReq>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (registered == null || !registered.equals(req.appId)) {
					return false;
				}
				sentRequests.add(req);
				return true;
			}
		};
	}
}
