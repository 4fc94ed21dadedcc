/*
 * Keyword search over goods. A non-empty "content" extra is put in the search box and searched
 * right away, and the button searches the trimmed box text. Each search POSTs the keyword and, on
 * a "200" result, sets a new adapter built from the parsed goods, passing the "type" extra along.
 */
package com.zalsatra.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.lists.GoodsAdapter;
import com.zalsatra.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品搜索：extras content 不为空时直接搜索
 */
public class SearchActivity extends Activity {
	private EditText keywordEdit;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		keywordEdit = (EditText) findViewById(R.id.et_search_keyword);
		listView = (ListView) findViewById(R.id.lv_search_list);
		String content = getIntent().getStringExtra("content");
		if (content != null && !content.equals("")) {
			keywordEdit.setText(content);
			search(content);
		}
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(keywordEdit.getText().toString().trim());
			}
		});
	}

	private void search(String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		// Requests are tagged with the activity and earlier ones are not cancelled, so whichever
		// reply arrives last sets the list.
		RequestManager.getInstance().addRequest(new StringParamsRequest(Request.Method.POST,
				"http://www.shop.example/index.php/api/Goods/search", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (ResponseParser.getResultCode(response).equals("200")) {
					// Each successful reply builds a new GoodsAdapter, so results replace the
					// previous list instead of adding to it.
					listView.setAdapter(new GoodsAdapter(ResponseParser.parseGoods(response), SearchActivity.this, null,
							getIntent().getStringExtra("type")));
				} else {
					Toast.makeText(SearchActivity.this, ResponseParser.getErrorMessage(response), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure only a toast appears; the list already shown stays as it
				// was.
				Toast.makeText(SearchActivity.this, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}, params), this);
	}
}
