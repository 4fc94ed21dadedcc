/*
 * Base fragment that, when attached, caches the host context, the host's AdapterCallback if it has
 * one, the shared ImageLoader, and the stored session and user id. It also offers one loading
 * dialog at a time, a toast helper and a shared Volley error listener that closes the dialog and
 * shows a toast.
 */
package com.zalsatra.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.net.RequestManager;
import com.zalsatra.util.UserPrefs;

public class BaseTitleFragment extends Fragment {
	public Context context;
	public AdapterCallback navigator;//宿主 Activity 的跳转回调
	public ImageLoader imageLoader;
	public String sessionId;
	public String userId;
	private ProgressDialog loadingDialog;

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoading();
			showMsg("网络请求失败，请稍后再试");
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// navigator stays null when the host does not implement AdapterCallback.
		if (activity instanceof AdapterCallback) {
			navigator = (AdapterCallback) activity;
		}
		imageLoader = RequestManager.getInstance().getImageLoader();
		// The session id and uid are read once here, so later changes in UserPrefs are not seen
		// until the fragment is attached again.
		sessionId = UserPrefs.getInstance(activity).getSessionId();
		userId = UserPrefs.getInstance(activity).getUid();
	}

	public RetryPolicy getRetryPolicy() {
		// 10 s timeout, zero retries and a backoff multiplier of 1, so a failed request is
		// reported once instead of being sent again.
		return new DefaultRetryPolicy(10000, 0, 1f);
	}

	public void showLoading(String msg, boolean cancelable) {
		// Closes any dialog already open first, so only one dialog is tracked at a time.
		dismissLoading();
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage(msg);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public void dismissLoading() {
		// Does nothing when no dialog is showing; clearing the field lets a later showLoading
		// start fresh.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
