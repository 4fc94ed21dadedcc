/*
 * Shows the user's recharge history in a list and offers a way to start a new recharge.
 * onCreateView inflates the layout once, wires the two buttons and posts the history request.
 * recordListener parses the reply and puts a fresh RechargeRecordAdapter on the list. Launching
 * RechargeActivity for a result with requestCode 2 lets onActivityResult reload the list when that
 * activity returns RESULT_OK.
 */
package com.zalsatra.ui.fragment.pay;

import android.app.Activity;
import android.content.Intent;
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
import com.zalsatra.model.RechargeRecord;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.activity.RechargeActivity;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.ui.lists.RechargeRecordAdapter;
import com.zalsatra.util.Logger;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRecordFragment extends BaseTitleFragment {

    private String TAG = "RechargeRecordFragment";
    private ListView recordListView;
    private TextView rechargeButton;
    private ImageView returnButton;
    private View rootView;
    private List<RechargeRecord> recordList;
    private RechargeRecordAdapter recordAdapter;
    /**
     * Marks the launch from the recharge button, so onActivityResult can tell its result from
     * others.
     */
    public final int requestCode = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and the records fetched only the first time; later calls reuse the
        // cached view without refetching.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recharge_record_fragment, container, false);
            init();
            loadRechargeRecords();//加载充值记录
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void init() {
        recordListView = (ListView) rootView.findViewById(R.id.lv_recharge_list);
        rechargeButton = (TextView) rootView.findViewById(R.id.tv_record_recharge);
        returnButton = (ImageView) rootView.findViewById(R.id.iv_recharge_record_return);

        rechargeButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
    }

    /**
     * 按钮点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_recharge_record_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_record_recharge:
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    startActivityForResult(intent, requestCode);
                    break;
            }
        }
    };


    /**
     * 加载充值记录(Listener)
     */
    public void loadRechargeRecords() {
        // Session id and uid come from UserPrefs and are sent as POST parameters; replies go to
        // recordListener.
        String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
        String uid = UserPrefs.getInstance(getActivity()).getUid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/rechargeRecord",recordListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }
    /**
     * 加载充值记录监听
     */
    public Response.Listener<String> recordListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            Logger.e("充值记录：" + s);
            // Non-200 responses leave the current list as it was and show no message.
            if(ResponseParser.getResultCode(s).equals("200")){
                recordList = ResponseParser.parseRechargeRecords(s);
                Logger.e("充值记录数量："+recordList.size());
                // Each successful load builds a new adapter over the freshly parsed list, so a
                // reload replaces every row instead of appending.
                recordAdapter = new RechargeRecordAdapter(recordList, getActivity(),imageLoader);//初始化Adapter
                recordListView.setAdapter(recordAdapter);
                recordAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 从充值页面返回后刷新
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass; a recharge that is cancelled or returns another result leaves the
        // list unchanged.
        if (requestCode == this.requestCode&&resultCode==Activity.RESULT_OK) {
           loadRechargeRecords();
        }
    }

}
