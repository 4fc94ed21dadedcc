/*
 * Fetches another user's win records from the server and shows them in a list. The layout is
 * inflated once and kept in rootView. On that first inflation, init binds the ListView before the
 * request is sent, so the response listener always has a list to fill. The uid sent comes from the
 * stored "other" uid in UserPrefs. A response whose result code is not "200" leaves the list as it
 * was.
 */
package com.zalsatra.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.zalsatra.R;
import com.zalsatra.entity.WinRecord;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.ui.lists.WinRecordAdapter;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherWinFragment extends BaseTitleFragment {
    private View rootView;
    private ListView listView;
    private WinRecordAdapter adapter;
    private List<WinRecord> winRecords = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, view binding and the network request happen only on the first call; later
        // calls reuse the cached view and its list without fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.other_win_fragment, container, false);
            init();
            loadWinRecords();
        }
        // The cached view may still be attached to the container it was returned to last time, and
        // Android throws if a view that already has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    public void init() {
        listView = (ListView) rootView.findViewById(R.id.lv_otherwin_list);
    }

    /**
     * 获取中奖记录
     */
    public void loadWinRecords() {
        // The stored other-user uid is posted as the only form parameter.
        String uid = UserPrefs.getInstance(getActivity()).getOtherUid();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.shop.example/index.php/api/Buy/otherWinRecord", responseListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> responseListener = new Response.Listener<String>() {
        public void onResponse(String data) {
            // Only a "200" result code fills the list; any other code is ignored.
            if (ResponseParser.getResultCode(data).equals("200")) {
                winRecords = ResponseParser.parseWinRecords(data);
                // Each successful response builds a new adapter over the freshly parsed list
                // instead of updating the previous one.
                adapter = new WinRecordAdapter(winRecords,getActivity(),imageLoader);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
