/*
 * Lists goods either for one category (type "0") or from a second endpoint (type "1"), and lets
 * the user add every listed item to the cart in one action. onCreate reads the title, cate_id and
 * type arguments. The first onCreateView inflates the view, creates the CartDao and posts the
 * matching goods request; its listener replaces goods and shows how many there are. The add-all
 * action handles two cases. With no stored session id it writes each item to the local CartDao.
 * Otherwise it posts all items as one JSON array to the cart endpoint, and cartListener reports
 * the outcome.
 */
package com.zalsatra.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.entity.GoodsItem;
import com.zalsatra.entity.CartItem;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.lists.GoodsAdapter;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.UserPrefs;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.db.CartDao;
import com.zalsatra.ui.fragment.general.GeneralHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragment extends BaseTitleFragment {
	
	private View rootView;
	/**
	 * Each successful goods response replaces this list. The add-all action copies whatever it
	 * holds at click time, so a click before the first response adds nothing.
	 */
	private List<GoodsItem> goods = new ArrayList<GoodsItem>();
	private GoodsAdapter adapter;
	private String cateId;
	private String title;
	private String type;
	private ImageView returnIcon;//返回图标
	private TextView titleView;//标题
	private TextView allButton;//全选放入购物车
	private TextView totalView;//总计件数
	private ListView listView;//列表
	private CartDao cartDao;//购物车封装工具
	public GeneralHelper generalHelper = new GeneralHelper(getActivity());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read only if present, but onCreateView calls type.equals. The fragment
		// therefore has to be created with a type argument.
		Bundle bundle = getArguments();
		if (null != bundle) {
			title = bundle.getString("title");
			cateId = bundle.getString("cate_id");
			type = bundle.getString("type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.general_fragment, container, false);
			init();
			// cartDao is created together with the first view, which is the only place the add-all
			// listener that uses it is attached.
			cartDao = new CartDao(getActivity());
			// Any type other than "0" or "1" sends no request and leaves the list empty.
			if (type.equals(0 + "")) {//分类查询
				loadCategoryGoods(cateId);
			} else if (type.equals(1 + "")) {//十元专区
				loadTenGoods();
			}
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	public void init() {
		listView = (ListView) rootView.findViewById(R.id.mlv_general_list);
		returnIcon = (ImageView) rootView.findViewById(R.id.iv_general_return);
		titleView = (TextView) rootView.findViewById(R.id.tv_general_name);
		totalView = (TextView) rootView.findViewById(R.id.tv_general_commodity);
		allButton = (TextView) rootView.findViewById(R.id.tv_general_all);
		
		titleView.setText(title);
		
		returnIcon.setOnClickListener(clickListener);
		allButton.setOnClickListener(clickListener);
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_general_return:
				getActivity().onBackPressed();
				break;
			case R.id.tv_general_all:
				String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
				String uid = UserPrefs.getInstance(getActivity()).getUid();
				// An empty stored session id counts as logged out, and the items go only to the
				// local cart database.
				if (sessionId.equals("")) {//未登录
					for (int i = 0; i < goods.size(); i++) {
						GoodsItem item = goods.get(i);
						CartItem cartItem = new CartItem();
						cartItem.setNper_id(item.nper_id);
						cartItem.setTotal(item.total);
						cartItem.setNum(item.num);
						cartItem.setName(item.name);
					    // Remaining stock is total minus sold, each parsed as an int. For example,
					    // total "50" and sold "12" give "38". A non-numeric value makes
					    // Integer.valueOf throw NumberFormatException.
					    cartItem.setRemain(String.valueOf(Integer.valueOf(item.total) - Integer.valueOf(item.sold)));
					    cartItem.setPrice(item.price);
					    cartItem.setImage(item.image);
					    cartItem.setCover(item.cover);
					    cartItem.setCode(item.code);
					    // The quantity put in the cart is the item's num string parsed to an int,
					    // the same value passed to setNum above.
					    cartItem.setCount(Integer.valueOf(item.num));
						cartDao.insert(cartItem);
						showMsg("加入购物车成功！");
					}
				} else {//已登录
					try {
						// When logged in, each item becomes an object with nper_id and num. The
						// whole array is sent as text in a single request instead of one request
						// per item.
						JSONArray array = new JSONArray();
						for (int i = 0; i < goods.size(); i++) {
							GoodsItem item = goods.get(i);
							JSONObject object = new JSONObject();
							object.put("nper_id", item.nper_id);
							object.put("num", item.num);
							array.put(object);
						}
						addToCart(uid, sessionId, array.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	public Response.Listener<String> goodsListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String resultCode = ResponseParser.getResultCode(response);
			if (resultCode.equals("200")) {
				goods = ResponseParser.parseGoods(response);
				// An empty result shows a count of 0. The adapter is still rebuilt on any "200",
				// so an empty response clears the old rows.
				if (goods.size() > 0) {
					totalView.setText(getActivity().getString(R.string.general_total, goods.size()));
				} else {
					totalView.setText(getActivity().getString(R.string.general_total, 0));
				}
				adapter = new GoodsAdapter(goods, getActivity(), navigator, type);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// A failed goods request also resets the count to 0 but keeps any adapter already
				// attached.
				totalView.setText(getActivity().getString(R.string.general_total, 0));
				showMsg(ResponseParser.getErrorMessage(response));
			}
		}
	};
	
	public Response.Listener<String> cartListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String resultCode = ResponseParser.getResultCode(response);
			if (resultCode.equals("200")) {
				showMsg("加入购物车成功！");
			} else {
				// Cart failures show the server's error text in a short Toast.
				Toast.makeText(getActivity(), ResponseParser.getErrorMessage(response), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void loadCategoryGoods(String cateId) {
		Map<String, String> params = new HashMap<String, String>();
		// cate_id comes from the arguments read in onCreate; loadTenGoods posts an empty map and
		// shares goodsListener.
		params.put("cate_id", cateId);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "http://www.shop.example/index.php/api/Goods/cateGoods", goodsListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public void loadTenGoods() {
		HashMap<String, String> params = new HashMap<String, String>();
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "http://www.shop.example/index.php/api/Goods/tenGoods", goodsListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public void addToCart(String uid, String sessionId, String cartinfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("session_id", sessionId);
		// cart_info carries the JSON array text built in the add-all click listener.
		params.put("cart_info", cartinfo);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Cart/allAddCart", cartListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
}
