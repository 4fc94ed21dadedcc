/*
 * Address form that posts to the server. onCreate finds the three fields and, in edit mode, fills
 * them from the Address extra. save validates the input, builds POST parameters with the stored
 * session id and uid, and picks the add or edit endpoint depending on whether an address was
 * loaded. A "200" result returns RESULT_OK so the caller can reload; any other result, or a
 * network failure, only shows a toast and keeps the form open.
 */
package com.zalsatra.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.entity.Address;
import com.zalsatra.net.RequestManager;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址表单：type 为 "1" 时添加，为 "2" 时编辑传入的 address
 */
public class AddAddressActivity extends Activity {
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText detailEdit;
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		nameEdit = (EditText) findViewById(R.id.et_address_name);
		phoneEdit = (EditText) findViewById(R.id.et_address_phone);
		detailEdit = (EditText) findViewById(R.id.et_address_detail);
		if ("2".equals(getIntent().getStringExtra("type"))) {
			// Only edit mode sets address; it stays null when adding, which save later uses to
			// choose the endpoint. In edit mode the extra must be present, or the setText calls
			// below fail.
			address = (Address) getIntent().getSerializableExtra("address");
			nameEdit.setText(address.name);
			phoneEdit.setText(address.phone);
			detailEdit.setText(address.address);
		}
		findViewById(R.id.btn_address_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String detail = detailEdit.getText().toString().trim();
		// The check runs after trimming, so a field holding only spaces counts as missing and no
		// request is sent.
		if (name.equals("") || phone.equals("") || detail.equals("")) {
			Toast.makeText(this, "请填写完整的地址信息", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", UserPrefs.getInstance(this).getSessionId());
		params.put("uid", UserPrefs.getInstance(this).getUid());
		params.put("name", name);
		params.put("phone", phone);
		params.put("address", detail);
		String url = "https://www.shop.example/index.php/api/user/addAddress";
		// Edit mode sends the existing record's id along with the edit endpoint, so the request
		// names which address it changes.
		if (address != null) {
			params.put("id", address.id);
			url = "https://www.shop.example/index.php/api/user/editAddress";
		}
		RequestManager.getInstance().addRequest(new StringParamsRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The result code is compared as a string; any value other than "200" shows the
				// server's error message.
				if (ResponseParser.getResultCode(response).equals("200")) {
					// Reached only on success, so the caller sees RESULT_OK only after the server
					// accepted the address.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(AddAddressActivity.this, ResponseParser.getErrorMessage(response), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AddAddressActivity.this, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}, params), this);
	}
}
