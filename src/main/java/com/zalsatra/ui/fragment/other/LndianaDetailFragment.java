/*
 * Shows one entry's detail for a given nper_id: product name, number label, participation count
 * and the participant list, plus the lucky number and open time when they apply. onCreate reads
 * nper_id, type and uid from the arguments. The first onCreateView inflates the view and picks the
 * request by type. Type "0" asks for the current user's detail using the stored session. Type "1"
 * asks for the detail of the user given by uid. Both requests share responseListener, which parses
 * the response into detail, participants and involvedCount and fills every view.
 */
package com.zalsatra.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.common.IndianaConstants;
import com.zalsatra.entity.IndianaDetail;
import com.zalsatra.entity.Participant;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.lists.ParticipantAdapter;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.UserPrefs;
import com.zalsatra.util.TimeFormatter;
import com.zalsatra.util.ResponseParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LndianaDetailFragment extends BaseTitleFragment {
	
	private View rootView;
	private String nper_id;//期号
	private String type;//控制页面区分个人详情页和其他用户夺宝分享详情页
	private String uid;//其他用户唯一ID
	private String involvedCount;//参与夺宝次数
	private IndianaDetail detail;//夺宝详情对象
	private List<Participant> participants;//参与记录集合
	private ParticipantAdapter adapter;//参与记录适配器
	private ImageView returnIcon;//返回图标
	private TextView luckNumberView;//幸运号码
	private TextView timeView;//中奖时间
	private TextView nperView;//期号
	private TextView nameView;//商品名称
	private TextView involvedView;//参与夺宝次数
	private ListView listView;//参与记录列表
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type must be present because onCreateView compares it. uid is used only by the type "1"
		// request.
		Bundle bundle = getArguments();
		if (null != bundle) {
			nper_id = bundle.getString("nper_id");
			type = bundle.getString("type");
			uid = bundle.getString("uid");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.lndiana_detail_fragment, container, false);
			init();
			// Any other type sends no request, so the views stay empty and no loading dialog is
			// shown.
			if (type.equals(0 + "")) {
				loadSelfDetail();
			} else if (type.equals(1 + "")) {
				loadOtherDetail();
			}
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	public void init() {
		returnIcon = (ImageView) rootView.findViewById(R.id.iv_lndiana_detail_return);
		luckNumberView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_number);
		timeView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_time);
		nperView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_nper);
		nameView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_name);
		involvedView = (TextView) rootView.findViewById(R.id.tv_lndiana_involved);
		listView = (ListView) rootView.findViewById(R.id.lv_lndiana_detail);
		
		returnIcon.setOnClickListener(clickListener);
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_lndiana_detail_return:
				getActivity().onBackPressed();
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
			// Only "200" fills the views. Any other code just dismisses the loading dialog opened
			// by the load methods.
			if (resultCode.equals("200")) {
				dismissLoading();
				detail = ResponseParser.parseIndianaDetail(response);
				participants = ResponseParser.parseParticipants(response);
				involvedCount = ResponseParser.parseInvolvedCount(response);
				// The parsed participants go to the adapter together with this screen's type and
				// nper_id.
				adapter = new ParticipantAdapter(participants, getActivity(), navigator, type, nper_id);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				nameView.setText(detail.name);
				// Status "1" or "2" hides both the time and lucky-number views. Any other status
				// shows each one only when its field is not empty.
				if (detail.status.equals("1") || detail.status.equals("2")) {
					timeView.setVisibility(View.GONE);
					luckNumberView.setVisibility(View.GONE);
				} else {
					TimeFormatter format = new TimeFormatter();
					if (detail.luck_num.equals("")) {
						luckNumberView.setVisibility(View.GONE);
					} else {
						// The displayed lucky number is luck_num parsed as an int plus
						// IndianaConstants.luckNumOffset; for example, luck_num "7" shows
						// luckNumOffset + 7. A non-numeric value throws NumberFormatException.
						luckNumberView.setText(getString(R.string.personal_lndiana_luck_number,
								(IndianaConstants.luckNumOffset + Integer.valueOf(detail.luck_num)) + ""));
					}
					if (detail.open_time.equals("")) {
						timeView.setVisibility(View.GONE);
					} else {
						// open_time is parsed as a long and rendered through TimeFormatter into
						// the win-time string.
						timeView.setText(getString(R.string.commodity_win_time, format.format(Long.valueOf(detail.open_time))));
					}
				}
				
				// The number label follows the same offset pattern: nper_id parsed as an int plus
				// IndianaConstants.nperOffset. Unlike the lucky number, it is set for every
				// status.
				nperView.setText(getString(R.string.newest_no, (IndianaConstants.nperOffset + Integer.valueOf(detail.nper_id))));
				involvedView.setText(getString(R.string.personal_lndiana_involve, involvedCount));
			} else {
				dismissLoading();
			}
		}
	};
	
	//获取个人夺宝详情
	public void loadSelfDetail() {
		showLoading(getResources().getString(R.string.general_load), false);
		String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
		// This local uid shadows the field. The self query uses the stored user id, while the uid
		// argument is used only by loadOtherDetail.
		String uid = UserPrefs.getInstance(getActivity()).getUid();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", sessionId);
		params.put("uid", uid);
		params.put("nper_id", nper_id);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Buy/personIndianaDetails",
				responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	//获取其他用户的分享参与详情
	public void loadOtherDetail() {
		showLoading(getResources().getString(R.string.general_load), false);
		Map<String, String> params = new HashMap<String, String>();
		// No session id is sent here; the user whose detail is returned is chosen only by the uid
		// argument.
		params.put("uid", uid);
		params.put("nper_id", nper_id);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Buy/otherIndianaDetails",
				responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
}
