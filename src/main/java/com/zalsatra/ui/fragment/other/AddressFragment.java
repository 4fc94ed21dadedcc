/*
 * Shows the user's address list and lets them open AddAddressActivity, either to add a new address
 * or to edit one they tapped. The root view is inflated once and then reused. Its first creation
 * wires the listeners and posts the list request. The response listener then swaps between the
 * list and the add button, depending on whether any addresses came back. Both launches use request
 * code 0, so onActivityResult can tell when either screen finishes with RESULT_OK and refetch the
 * whole list from the server.
 */
package com.zalsatra.ui.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.entity.Address;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.lists.AddressAdapter;
import com.zalsatra.ui.activity.AddAddressActivity;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressFragment extends BaseTitleFragment {
	
	private final int MODE_ADD = 0;
	private final int MODE_EDIT = 1;

	/**
	 * Cached root view that survives repeated onCreateView calls, so the listeners are wired and
	 * the request is sent only on the first call for this fragment instance.
	 */
	private View view;
	private TextView saveText;//跳转添加地址
	private Button addButton;//添加地址跳转按钮
	private ImageView returnIcon;//返回图标
	private ListView addressList;//地址列表填充
	private AddressAdapter adapter;//地址列表适配器
	/**
	 * Each successful response replaces this list. The item click reads from it by position, and
	 * it is the same list the adapter is built from, so the two stay aligned.
	 */
	private List<Address> addresses = new ArrayList<Address>();//地址列表存储数据
	private Address selectedAddress;//选中地址
	

	public AddressFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == view) {
			view = inflater.inflate(R.layout.address_fragment, container, false);
			init();
			loadAddressList();
		}
		// A reused view can still be attached to the container from an earlier creation. Detaching
		// it first avoids the IllegalStateException Android throws when a view that already has a
		// parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	public void init() {
		saveText = (TextView) view.findViewById(R.id.tv_general_save);
		addButton = (Button) view.findViewById(R.id.bt_add_address);
		returnIcon = (ImageView) view.findViewById(R.id.iv_addaddress_return);
		addressList = (ListView) view.findViewById(R.id.lv_address_list);
		
		saveText.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		returnIcon.setOnClickListener(clickListener);
		addressList.setOnItemClickListener(itemClickListener);
	}
	
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter was built from this same addresses list, so the tapped position indexes
			// the address shown in that row.
			selectedAddress = addresses.get(position);
			Intent intent = new Intent(getActivity(), AddAddressActivity.class);
			Bundle bundle = new Bundle();
			// Type "2" marks an edit and sends the tapped address as a Serializable extra.
			// startAddAddress sends type "1" with no address. Request code 0 routes the result
			// back to onActivityResult.
			bundle.putString("type", 2 + "");
			bundle.putSerializable("address", selectedAddress);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
	};
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The save text and the add button lead to the same add flow; the return icon just
			// delegates to the activity's back handling.
			switch (v.getId()) {
			case R.id.iv_addaddress_return:
				getActivity().onBackPressed();
				break;
			case R.id.tv_general_save:
				startAddAddress();
				break;
			case R.id.bt_add_address:
				startAddAddress();
				break;
			default:
				break;
			}
		}
	};
	
	//跳转到地址填充界面
	public void startAddAddress() {
		Intent intent = new Intent(getActivity(), AddAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", 1 + "");
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	public void loadAddressList() {
		//session_id	uid
		Map<String, String> params = new HashMap<String, String>();
		// sessionId and userId come from the base fragment and are posted as form fields to
		// identify whose addresses to return.
		params.put("session_id", sessionId);
		params.put("uid", userId);
		
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/user/addressList", responseListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Only result codes "200" and "118" change the views; any other code leaves the list
			// and button exactly as they were.
			String resultCode = ResponseParser.getResultCode(response);
			if (resultCode.equals("200")) {
				addresses = ResponseParser.parseAddresses(response);
				// With one or more addresses, a fresh adapter is attached and the add button is
				// hidden so it does not sit under the list.
				if (addresses.size() >= 1) {
					addressList.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
					adapter = new AddressAdapter(addresses, getActivity(), navigator);
					addressList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {//没有地址时不再显示旧列表
					addressList.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
				}
			} else if (resultCode.equals("118")) {
				addressList.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//因为有页面返回值接收，所以调用此方法
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from either launch triggers a full refetch instead of editing the local
		// addresses list, so the screen shows what the server now holds.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {//响应加载界面
			loadAddressList();//重新加载地址列表
		}
	}
}
