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

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
