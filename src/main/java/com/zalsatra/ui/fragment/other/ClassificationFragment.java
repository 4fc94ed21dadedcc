/*
 * Displays the product category list fetched from the server. Tapping a row opens that category's
 * goods in GeneralActivity, and tapping the search field opens SearchActivity. The root view is
 * inflated and wired only once. That first creation also shows a loading dialog and posts the
 * category request. The response listener fills the list on success or shows the server's error
 * message, and dismisses the dialog in both cases.
 */
package com.zalsatra.ui.fragment.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.entity.Category;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.lists.CategoryAdapter;
import com.zalsatra.ui.activity.GeneralActivity;
import com.zalsatra.ui.activity.SearchActivity;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.MyListView;
import com.zalsatra.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment extends BaseTitleFragment {
	
	private View rootView;
	/**
	 * Each successful response replaces this list. The item click reads cateId and name from it by
	 * position, so it has to stay the list the current adapter was given.
	 */
	private List<Category> categories = new ArrayList<Category>();
	private EditText searchEdit;//搜索框
	private ImageView returnIcon;//返回图标
	private MyListView listView;//列表
	private CategoryAdapter adapter;//列表适配器
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate, wire and load only on the first call. Later calls reuse the view and only
		// detach it from any previous parent before returning it.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.classification_fragment, container, false);
			init();
			loadCategories();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	public void init() {
		searchEdit = (EditText) rootView.findViewById(R.id.et_classification_search);
		returnIcon = (ImageView) rootView.findViewById(R.id.iv_classified_return);
		listView = (MyListView) rootView.findViewById(R.id.mlv_class_list);
		
		returnIcon.setOnClickListener(clickListener);
		searchEdit.setOnClickListener(clickListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a navigator the tap does nothing. The extras type "0", cate_id and title
				// use the same keys GeneralFragment reads, where type "0" selects the category
				// query and title fills its header.
				if (null != navigator) {
					Intent intent = new Intent(context, GeneralActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", 0 + "");
					bundle.putString("cate_id", categories.get(position).cateId);
					bundle.putString("title", categories.get(position).name);
					intent.putExtras(bundle);
					navigator.startIntent(intent);
				}
			}
		});
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_classified_return:
				getActivity().onBackPressed();
				break;
			// The search field works as a button. A tap opens SearchActivity with type "1" and
			// empty content, then finishes the host activity, so going back from search does not
			// return to this screen.
			case R.id.et_classification_search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", 1 + "");
				bundle.putString("content", "");
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};
	
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String resultCode = ResponseParser.getResultCode(response);
			// Any code other than "200" shows the server's error text. Both branches dismiss the
			// loading dialog opened in loadCategories.
			if (resultCode.equals("200")) {
				categories = ResponseParser.parseCategories(response);
				adapter = new CategoryAdapter(categories, getActivity(), navigator);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				dismissLoading();
			} else {
				dismissLoading();
				showMsg(ResponseParser.getErrorMessage(response));
			}
		}
	};
	
	public void loadCategories() {
		// This showLoading call is paired with the dismissLoading calls in both branches of
		// responseListener.
		showLoading("正在加载...", false);
		// The category endpoint takes no parameters, so an empty map is posted.
		HashMap<String, String> params = new HashMap<String, String>();
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "http://www.shop.example/index.php/api/Goods/cateList", responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
}
