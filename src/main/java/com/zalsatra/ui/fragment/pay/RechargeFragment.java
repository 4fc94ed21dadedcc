/*
 * Lets the user pick a recharge amount (one of five preset buttons or a typed value) and a payment
 * method, then runs a server-backed payment through the Alipay or WeChat SDK. The click listener
 * stores the chosen amount in UserPrefs. On pay, it starts one of two request chains. For Alipay,
 * the charge response gives an order id, the order string is built and sent to the server for
 * signing, and the signed string goes to PayTask on a background thread whose result returns
 * through mHandler. For WeChat, the charge response fills global fields on APP that are copied
 * into a PayReq. The fields orderId, sessionId and alipayOrderInfo carry state between these
 * asynchronous steps, and onStart either finishes the screen or re-queries the order when the user
 * comes back.
 */
package com.zalsatra.ui.fragment.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringParamsRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalsatra.APP;
import com.zalsatra.R;
import com.zalsatra.common.IndianaConstants;
import com.zalsatra.common.PaySuccessEvent;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.AlipayResult;
import com.zalsatra.util.Logger;
import com.zalsatra.util.NetworkUtils;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class RechargeFragment extends BaseTitleFragment {
    private ImageView returnButton;
    private Button amountButtonOne, amountButtonTwo, amountButtonThree,
            amountButtonFour, amountButtonFive, payButton;
    private EditText customAmountInput;
    private RadioGroup paymentRadioGroup;
    private RadioButton wechatRadio, alipayRadio;

    /**
     * Set only when pay is pressed, from UserPrefs for a preset or from the typed text for a
     * custom amount; an empty value stops the payment with a prompt.
     */
    private String money;//充值金额
    /**
     * The pay branch compares this against two literal labels, and the radio listener overwrites
     * it with the checked button's text, so the radio labels must equal those literals or neither
     * payment path runs; until the selection changes, WeChat is used.
     */
    private String method = "微信支付";
    /**
     * Created and registered once in onCreateView, then used by wechatPayListener to send the
     * PayReq.
     */
    private IWXAPI wxApi;
    private String sessionId;
    /**
     * Starts empty and is filled only by the Alipay charge response. It is sent with the sign
     * request, and once non-empty it makes onStart query the order's state.
     */
    private String orderId = "";
    /**
     * Set true by any preset button or by tapping the input; while false, the pay button only
     * shows a prompt.
     */
    private boolean amountSelected = false;//是否选中金额
    /**
     * When true, pay re-reads the input at pay time, because the text stored on the tap may have
     * changed or been empty.
     */
    private boolean customAmountChosen = false;//是否选择了自定义金额
    private View rootView;
    /**
     * Built before the sign request and reused when the signature arrives, so it must stay
     * unchanged between the two requests.
     */
    private String alipayOrderInfo;//准备支付宝支付的订单信息
    /**
     * The handler is bound to the main thread that creates the fragment, so the pay thread's
     * result is shown and acted on from that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Built from the raw string that PayTask.pay returned; only its status is read
                    // below.
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(APP.context,
                                "支付成功", Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {//支付期间界面可能已关闭
                            getActivity().finish();
                        }
                        //用eventbus发送支付成功
                        EventBus.getDefault().post(new PaySuccessEvent("1"));
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(APP.context,
                                    "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(APP.context,
                                    "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;

            }
        }
    };
    /**
     * 按钮点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // One listener serves all buttons and the input; the view id picks the action.
            switch (v.getId()){
                case R.id.iv_recharge_return://返回
                    getActivity().onBackPressed();
                    break;
                // Each preset case highlights its own button and resets the other four and the
                // input to the normal background. It then saves the button's text as the amount,
                // so a button showing 50 stores "50".
                case R.id.btn_recharge_one:
                    amountSelected = true;
                    customAmountChosen = false;
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge);
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(amountButtonOne.getText().toString());
                    break;
                case R.id.btn_recharge_two:
                    amountSelected = true;
                    customAmountChosen = false;
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge);
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(amountButtonTwo.getText().toString());//保存选中的money
                    break;
                case R.id.btn_recharge_three:
                    amountSelected = true;
                    customAmountChosen = false;
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge);
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(amountButtonThree.getText().toString());
                    break;
                case R.id.btn_recharge_four:
                    amountSelected = true;
                    customAmountChosen = false;
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge);
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(amountButtonFour.getText().toString());
                    break;
                case R.id.btn_recharge_five:
                    amountSelected = true;
                    customAmountChosen = false;
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge);
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(amountButtonFive.getText().toString());
                    break;
                // Tapping the input marks it chosen but stores whatever text is there at that
                // moment, which may be empty; the pay case reads the field again for that reason.
                case R.id.et_recharge_six:
                    amountSelected = true;
                    customAmountChosen = true;
                    customAmountInput.setBackgroundResource(R.drawable.btn_recharge_check);
                    amountButtonTwo.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonOne.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonThree.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFour.setBackgroundResource(R.drawable.btn_recharge);
                    amountButtonFive.setBackgroundResource(R.drawable.btn_recharge);
                    UserPrefs.getInstance(getActivity()).setMoney(customAmountInput.getText().toString());
                    break;
                case R.id.btn_recharge_pay:
                    if (amountSelected) {
                        sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
                        String uid = UserPrefs.getInstance(getActivity()).getUid();
                        // On the preset path, the amount comes back from UserPrefs, as written by
                        // the last preset tap.
                        money = UserPrefs.getInstance(getActivity()).getMoney();
                        if (customAmountChosen) {
                            money = customAmountInput.getText().toString();
                            UserPrefs.getInstance(getActivity()).setMoney(money);//输入了金额
                        }
                        // An empty custom input reaches here as "" and gets the same prompt as no
                        // selection.
                        if (!money.equals("")) {
                            // If method matches neither label, pressing pay does nothing.
                            if (method.equals("支付宝支付")) {
                                if (NetworkUtils.isAlipayAvailable(getActivity())) {
                                    submitAlipayCharge(uid, sessionId, money);
                                } else {
                                    showMsg(getResources().getString(R.string.general_ali));
                                }
                            } else if (method.equals("微信支付")) {
                                if (NetworkUtils.isWechatAvailable(getActivity())) {//判断微信是否可用
                                    submitWechatCharge(uid, sessionId, money);
                                } else {
                                    showMsg(getResources().getString(
                                            R.string.general_wx));
                                }
                            }
                        } else {
                            showMsg("请选择要充值的金额！");
                        }

                    } else {
                        showMsg("请选择要充值的金额！");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so setup, SDK registration and the current selection happen
        // once and survive the view being re-created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recharge_fragment, container, false);
            wxApi = WXAPIFactory.createWXAPI(getActivity(), IndianaConstants.APPID);// 微信
            wxApi.registerApp(IndianaConstants.APPID);// 将该app注册到微信
            init();//初始化
            String isWechat = UserPrefs.getInstance(getActivity()).getWechatPayEnabled();//微信是否可以使用
            String isAlipay = UserPrefs.getInstance(getActivity()).getAlipayEnabled();//支付宝是否可以使用
            // A radio is shown only when its stored flag is exactly "1"; any other value leaves
            // the layout's own visibility.
            if (isWechat.equals("1")) {
                wechatRadio.setVisibility(View.VISIBLE);
            }
            if (isAlipay.equals("1")) {
                alipayRadio.setVisibility(View.VISIBLE);
            }
        }
        // A cached view may still be attached to its previous container, and it must be detached
        // before it can be returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //判断支付成功交易状态
        if (UserPrefs.getInstance(getActivity()).getPayResultFlag().equals("1")) {
            UserPrefs.getInstance(getActivity()).setPayResultFlag("0");//重置支付交易状态
            getActivity().finish();
        } else if(!orderId.equals("")){
            queryOrderState(sessionId);
        }
    }

    /**
     * 查询订单状态
     * @param sessionId 参数
     */
    public void queryOrderState(String sessionId) {
        Logger.e("参数："+orderId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id",sessionId);
        params.put("id",orderId);
        params.put("type","0");//充值为0
        // Sent through RequestManager tagged with this fragment; replies go to queryStateListener,
        // and failures go to the shared errorListener.
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/query_state_by_id", queryStateListener,errorListener,params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }
    /**
     * 查询订单状态监听
     */
    public Response.Listener<String> queryStateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.e("网页支付："+s);
            // Only a 200 result code is acted on; any other code is ignored with no message.
            if (ResponseParser.getResultCode(s).equals("200")) {
                if(!ResponseParser.getPayStatus(s).equals("1")){ //返回不等于1，未成功
                    getActivity().finish();
                }
            }
        }
    };
    public void init() {
        amountButtonOne = (Button) rootView.findViewById(R.id.btn_recharge_one);
        amountButtonTwo = (Button) rootView.findViewById(R.id.btn_recharge_two);
        amountButtonThree = (Button) rootView.findViewById(R.id.btn_recharge_three);
        amountButtonFour = (Button) rootView.findViewById(R.id.btn_recharge_four);
        amountButtonFive = (Button) rootView.findViewById(R.id.btn_recharge_five);
        customAmountInput = (EditText) rootView.findViewById(R.id.et_recharge_six);
        payButton = (Button) rootView.findViewById(R.id.btn_recharge_pay);
        paymentRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_recharge_other);
        returnButton = (ImageView) rootView.findViewById(R.id.iv_recharge_return);
        wechatRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_wechat);
        alipayRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_alipay);

        amountButtonOne.setOnClickListener(clickListener);
        amountButtonTwo.setOnClickListener(clickListener);
        amountButtonThree.setOnClickListener(clickListener);
        amountButtonFour.setOnClickListener(clickListener);
        amountButtonFive.setOnClickListener(clickListener);
        customAmountInput.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        paymentRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The checked id is read from the group rather than from checkedId. The
                        // matching radio's label text becomes method.
                        int radioButtonId = group.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) rootView
                                .findViewById(radioButtonId);
                        method = rb.getText().toString();
                    }
                });
    }
    /**
     * 支付宝充值请求
     * @param uid
     * @param sessionId
     * @param money
     */
    public void submitAlipayCharge(String uid, String sessionId, String money) {
        showLoading(getResources().getString(R.string.general_load),true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        // The amount is sent as the same string the user chose, with no conversion.
        params.put("money", money);
        params.put("origin", "Android");
        params.put("pay_type", "alipay");
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/personalCharge", chargeListener,errorListener,params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }
    /**
     * 充值请求监听
     */
    public Response.Listener<String> chargeListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.e("充值："+s);
            if (ResponseParser.getResultCode(s).equals("200")) {
                // Kept in the field because prepareAlipayOrder, requestAlipaySign and onStart all
                // read it later.
                orderId = ResponseParser.parseOrderId(s);//订单id
                dismissLoading();
                prepareAlipayOrder();
            } else {
                dismissLoading();
                showMsg(ResponseParser.getErrorMessage(s));
            }
        }
    };
    /**
     * 准备支付宝支付订单
     */
    public void prepareAlipayOrder() {
        // 拼订单信息
        String money = UserPrefs.getInstance(getActivity()).getMoney();
        // The amount is re-read from UserPrefs, which pay wrote for a custom amount and a preset
        // tap wrote otherwise, so it matches what was charged; subject and body both use
        // APP.paySubject.
        alipayOrderInfo = buildAlipayOrderInfo(APP.paySubject, APP.paySubject, money, orderId);
        String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
        // The order string is signed by the server rather than in the app, and the reply arrives
        // in alipaySignListener.
        requestAlipaySign(alipayOrderInfo, sessionId); // 充值的支付宝支付

    }
    /**
     * 对支付宝订单信息进行签名
     * @param data
     * @param sessionId
     */
    public void requestAlipaySign(String data, String sessionId) {
        showLoading(getResources().getString(R.string.general_load),false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sessionId);
        params.put("data", data);
        params.put("order_id", orderId);
        params.put("ali_balance", "0");
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/alipay_recharge_sign", alipaySignListener,errorListener,params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }
    /**
     * 支付宝订单签名监听
     */
    public Response.Listener<String> alipaySignListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.e("支付宝支付："+s);
            dismissLoading();
            if (ResponseParser.getResultCode(s).equals("200")) {
                dismissLoading();
                // The signature is taken from the response's data part and URL-encoded before it
                // is quoted into the pay string.
                String sign = ResponseParser.getSign(ResponseParser.getData(s));
                try {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // For example, an order string ending in return_url="m.alipay.com" becomes that
                // string followed by &sign="<encoded sign>"&sign_type="RSA".
                final String payInfo = alipayOrderInfo + "&sign=\"" + sign
                        + "\"&" + getSignType();

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        final PayTask alipay = new PayTask(getActivity());
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo,true);
                        // This runs off the main thread, so the result is handed to mHandler with
                        // what=1, the only case that handler handles.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                // The thread is not kept; the message is the only way its result comes back.
                payThread.start();

            } else {
                dismissLoading();
                showMsg(ResponseParser.getErrorMessage(s));
            }
        }
    };
    /**
     * 构造支付订单参数列表
     *
     * @return
     */
    private String buildAlipayOrderInfo(String subject, String body,
                                        String price, String orderId) {
        // Each value is wrapped in double quotes and pairs are joined by &, in the fixed order
        // below; for example, order id 123 gives out_trade_no="123".
        String orderInfo = "partner=" + "\"" + IndianaConstants.PARTNER + "\"";
        orderInfo += "&" + "seller_id=" + "\"" + IndianaConstants.SELLER + "\"";
        orderInfo += "&" + "out_trade_no=" + "\"" + orderId + "\"";
        orderInfo += "&" + "subject=" + "\"" + subject + "\"";
        orderInfo += "&" + "body=" + "\"" + body + "\"";
        orderInfo += "&" + "total_fee=" + "\"" + price + "\"";
        orderInfo += "&" + "notify_url=" + "\"" + APP.notifyUrl + "\"";
        orderInfo += "&" + "service=" + "\"mobile.securitypay.pay\"";
        orderInfo += "&" + "payment_type=" + "\"1\"";
        orderInfo += "&" + "_input_charset=" + "\"utf-8\"";
        orderInfo += "&" + "it_b_pay=" + "\"30m\"";
        orderInfo += "&" + "return_url=" + "\"m.alipay.com\"";

        return orderInfo;
    }
    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private String getSignType() {
        // Appended after the signature, so the pay string ends with the signature type.
        return "sign_type=" + "\"RSA\"";
    }

    /**
     * 发起微信充值请求
     * @param uid 用户
     * @param sessionId 参数
     * @param money 金额
     */
    public void submitWechatCharge(String uid, String sessionId, String money) {
        showLoading(getResources().getString(R.string.general_load),true);
        Logger.e("微信支付信息："+uid+"  "+money);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        params.put("money", money);
        params.put("origin", "Android");
        // Same charge request as the Alipay path except for the endpoint and pay_type; the WeChat
        // path never sets orderId, so onStart will not query this order.
        params.put("pay_type", "weixin");
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/wxpayCharge", wechatPayListener,errorListener,params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }

    /**
     * 微信参数监听
     */
    public Response.Listener<String> wechatPayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.e("微信支付："+s);
            dismissLoading();
            if (ResponseParser.getResultCode(s).equals("200")) {
                UserPrefs.getInstance(APP.context).setWxPayFlag("0");//重置微信支付请求状态
                ResponseParser.parseWxPayInfo(s);//从返回数据中获得数据，保存到全局变量

                dismissLoading();
                // Each PayReq field except appId and packageValue comes from the APP globals that
                // parseWxPayInfo just filled, so the parse must run first.
                PayReq request = new PayReq();
                request.appId = IndianaConstants.APPID;
                request.partnerId = APP.partnerId;
                request.prepayId = APP.prepayId;
                request.nonceStr = APP.nonceStr;
                request.timeStamp = APP.timeStamp;
                request.packageValue = "Sign=WXPay";
                request.sign = APP.sign;
                // Nothing in this fragment receives the result of sendReq; when the user comes
                // back, onStart reads the stored pay flag instead.
                wxApi.sendReq(request);
            } else {
                dismissLoading();
                showMsg(ResponseParser.getErrorMessage(s));
            }
        }
    };



}
