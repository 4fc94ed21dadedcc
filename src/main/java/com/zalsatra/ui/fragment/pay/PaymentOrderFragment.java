/*
 * Runs the order payment screen: it reads the order from the fragment arguments, shows the total
 * and the account balance, and decides whether to pay from the balance alone, from the balance
 * plus a third-party channel, or from a third-party channel alone. The pay button then takes one
 * of three network paths: a personal balance payment, an Alipay signing request followed by a
 * PayTask run on a worker thread, or a WeChat signing request followed by a PayReq sent through
 * the registered IWXAPI. The fields balanceEnough, useMixedPay and method carry the choice from
 * the checkbox and radio listeners to the click handler. A successful payment posts a
 * PaySuccessEvent and closes the screen, and onStart checks a stored result flag or asks the
 * server for the order state each time the fragment starts.
 */
package com.zalsatra.ui.fragment.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.zalsatra.entity.PaymentInfo;
import com.zalsatra.ui.base.BaseTitleFragment;
import com.zalsatra.util.CountdownView;
import com.zalsatra.util.AlipayResult;
import com.zalsatra.util.Logger;
import com.zalsatra.util.NetworkUtils;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.UserPrefs;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认支付
 */
public class PaymentOrderFragment extends BaseTitleFragment {
    /**
     * Inflated once and reused by later onCreateView calls, so every view field found in init
     * stays bound to this same tree.
     */
    private View rootView;
    private PaymentInfo paymentInfo;
    private Button payButton;   // 支付按钮
    private RadioGroup otherPayGroup; // 支付方式RadioGroup
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    private ImageView returnIcon;
    private ImageView arrowIcon;
    private TextView orderNoText;
    /**
     * Holds the text of the checked payment radio button; the click handler compares it against
     * two fixed literals, so it starts at the WeChat literal and falls back to that channel until
     * the user checks another option.
     */
    private String method = "微信支付";
    /**
     * Tracks whether the order number row is shown; it flips on each tap of the order-paid row.
     */
    private boolean arrowExpanded = false;
    private CountdownView countdownView;
    private TextView payMoneyText;
    private TextView accountBalanceText, finalMoneyText;
    /**
     * Both come from paymentInfo in init, and every later comparison and difference shown on
     * screen is computed from them.
     */
    private Double balanceMoney, totalPrice; // 账户余额
    private CheckBox balanceCheckBox;
    /**
     * Together these encode three modes: balanceEnough true means pay from the balance alone,
     * useMixedPay true means balance plus a third-party channel, and both false means the whole
     * total goes through a third-party channel. The listeners never set both to true.
     */
    private boolean balanceEnough = false, useMixedPay = false; // 是否使用混合支付
    private RelativeLayout orderNoLayout, orderPaidLayout;  // 订单号
    private String sessionId;
    private IWXAPI wxApi;
    /**
     * Built by alipayPay and read again in alipaySignListener, where it is reused unchanged unless
     * mixed payment makes the listener rebuild it.
     */
    private String orderInfo;
    /**
     * Created on the main thread, so Alipay results sent from the worker thread with what 1 are
     * handled here, where toasts and finishing the activity are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The raw PayTask result string is parsed by AlipayResult, and only its status
                    // code decides which toast is shown.
                    AlipayResult result = new AlipayResult((String) msg.obj);
                    Logger.e("返回验证信息：" + result.getResult());
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(APP.context, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        PaySuccessEvent event = new PaySuccessEvent("1");
                        EventBus.getDefault().post(event);
                        if (getActivity() != null) {//支付期间界面可能已关闭
                            getActivity().finish();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(APP.context, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(APP.context, "支付失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order arrives as a Serializable under the key "payment"; init reads fields from
        // paymentInfo, so it depends on this argument being present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            paymentInfo = (PaymentInfo) bundle.getSerializable("payment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, the WeChat API registration and init all run only on the first call for
        // this fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.payment_order_fragment, container, false);
            // The API object is registered with the app id here, and wxPaySignListener later sends
            // its PayReq through the same object.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), IndianaConstants.APPID);
            wxApi.registerApp(IndianaConstants.APPID);
            init();
            sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
            String wx = UserPrefs.getInstance(getActivity()).getWechatPayEnabled();
            String alipay = UserPrefs.getInstance(getActivity()).getAlipayEnabled();
            // Each payment radio is made visible only when its stored flag is "1"; this code never
            // hides either one.
            if (wx.equals("1")) {
                wechatRadio.setVisibility(View.VISIBLE);
            }
            if (alipay.equals("1")) {
                alipayRadio.setVisibility(View.VISIBLE);
            }

        }
        // A cached rootView may still be attached to the container of an earlier view creation, so
        // it must be detached before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    public void init() {
        payButton = (Button) rootView.findViewById(R.id.btn_payment_pay);
        otherPayGroup = (RadioGroup) rootView.findViewById(R.id.rg_payment_other);
        wechatRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_wechat);
        alipayRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_alipay);
        returnIcon = (ImageView) rootView.findViewById(R.id.iv_payment_return);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_payment_arrow);
        countdownView = (CountdownView) rootView.findViewById(R.id.cv_pay_countdown);
        payMoneyText = (TextView) rootView.findViewById(R.id.tv_pay_money);
        accountBalanceText = (TextView) rootView.findViewById(R.id.tv_payment_account_balance);
        finalMoneyText = (TextView) rootView.findViewById(R.id.tv_payment_final_money);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_payment_order_no);
        balanceCheckBox = (CheckBox) rootView.findViewById(R.id.cb_payment_balance);
        orderPaidLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payment_order_paid);
        orderNoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payment_order_no);
        // Uses the order number for the label and then starts a 30-minute countdown in the view.
        orderNoText.setText(getString(R.string.payment_orderno, paymentInfo.order_num));
        // 倒计时设为30分钟
        countdownView.start(30 * 60 * 1000L);
        // Worked example: with a balance of 100 and a total of 80 the first branch pays from the
        // balance alone; with a balance of 0 the checkbox is unchecked and locked; with a balance
        // of 50 the last branch selects mixed payment and shows 30 as the remaining amount.
        balanceMoney = Double.valueOf(paymentInfo.money);
        final DecimalFormat balanceFormat = new DecimalFormat("#.##");
        totalPrice = (double)paymentInfo.total_pice;
        if (balanceMoney >= totalPrice) { // 判定按鈕使用余额是否足够
            balanceEnough = true;
            balanceCheckBox.setChecked(true);
            balanceCheckBox.setEnabled(true); // 设置为可以二次更改
            payMoneyText.setText(getString(R.string.confirm_order_total_money, totalPrice));
            accountBalanceText.setText(getString(R.string.payment_order_account_balance, balanceFormat.format(balanceMoney)));
            finalMoneyText.setVisibility(View.GONE);
            otherPayGroup.setVisibility(View.GONE);  // 隐藏支付方式
        } else if (balanceMoney == 0) {
            balanceEnough = false;
            useMixedPay = false;
            balanceCheckBox.setChecked(false); // 不使用余额支付
            balanceCheckBox.setEnabled(false); // 不可更改
            payMoneyText.setText(getString(R.string.confirm_order_total_money, totalPrice));
            accountBalanceText.setText(getString(R.string.payment_order_account_balance, balanceFormat.format(balanceMoney)));
            finalMoneyText.setText(getString(R.string.confirm_order_total_money, balanceFormat.format(totalPrice - balanceMoney)));
        } else {
            balanceEnough = false;
            useMixedPay = true;
            balanceCheckBox.setChecked(true); // 混合支付
            payMoneyText.setText(getString(R.string.confirm_order_total_money, totalPrice));
            accountBalanceText.setText(getString(R.string.payment_order_account_balance, balanceFormat.format(balanceMoney)));
            finalMoneyText.setText(getString(R.string.confirm_order_total_money, balanceFormat.format(totalPrice - balanceMoney)));
        }


        // The listeners are attached only after the initial setChecked calls above, so those calls
        // do not fire onCheckedChanged and cannot overwrite the state set by the branches.
        returnIcon.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        orderPaidLayout.setOnClickListener(clickListener);
        // 如果使用余额支付的情况下改变状态
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The remaining amount is written before the branch, so when the balance covers
                // the total it holds zero or a negative figure, but the view is then hidden.
                if (isChecked) {// 选中
                    finalMoneyText.setText(getString(R.string.confirm_order_total_money,
                            balanceFormat.format(totalPrice - balanceMoney)));
                    if (balanceMoney - totalPrice >= 0) {
                        Logger.e("余额");
                        balanceEnough = true;
                        useMixedPay = false;
                        finalMoneyText.setVisibility(View.GONE);
                        otherPayGroup.setVisibility(View.GONE);  // 隐藏支付方式
                    } else {
                        Logger.e("一起");
                        balanceEnough = false;
                        useMixedPay = true;
                        finalMoneyText.setVisibility(View.VISIBLE);
                        otherPayGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unchecking means the balance is ignored, so the amount due goes back to the
                    // full total and the channel choice is shown again.
                    Logger.e("一起");
                    balanceEnough = false;
                    useMixedPay = false;
                    finalMoneyText.setText(getString(R.string.confirm_order_total_money,
                            balanceFormat.format(totalPrice)));
                    finalMoneyText.setVisibility(View.VISIBLE);
                    otherPayGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        otherPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Reads the checked id from the group and copies the button's visible text into
                // method, so the radio labels must match the literals tested in the click handler.
                int i = radioGroup.getCheckedRadioButtonId();
                RadioButton checkedRadioButton = (RadioButton) rootView.findViewById(i);
                Logger.e(" 支付方式：" + checkedRadioButton.getText().toString());
                method = checkedRadioButton.getText().toString();
            }
        });
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_payment_return:
                    showGiveUpDialog();
                    break;
                case R.id.rl_payment_order_paid:
                    // Toggles the order number row and swaps the arrow image so that it matches
                    // the new state.
                    if (arrowExpanded) {
                        arrowIcon.setBackgroundResource(R.drawable.lower_arrow);
                        orderNoLayout.setVisibility(View.GONE);
                        arrowExpanded = false;
                    } else if (!arrowExpanded) {
                        arrowIcon.setBackgroundResource(R.drawable.up_arrow);
                        orderNoLayout.setVisibility(View.VISIBLE);
                        arrowExpanded = true;
                    }
                    break;
                case R.id.btn_payment_pay: // 支付
                    Logger.e("MEthod: "+method + "  " +balanceEnough+"  " + useMixedPay);
                    // Balance-only payment skips channel checks; otherwise the method text picks
                    // the channel, and each channel first checks that its app is available before
                    // any request is made.
                    if(balanceEnough){  // 余额足够 去请求个人支付
                        requestPersonalPay();
                    } else{
                        // A method text that matches neither literal does nothing when the button
                        // is clicked.
                        if (method.equals("支付宝支付")) { // 这里调用支付宝的相关代码
                            if(NetworkUtils.isAlipayAvailable(getActivity())){
                                alipayPay();
                            }else{
                                showMsg(getResources().getString(R.string.general_ali));
                            }

                        } else if (method.equals("微信支付")) {  // 调用微信的相关代码
                            if(NetworkUtils.isWechatAvailable(getActivity())){
                                requestWxPaySign(sessionId);
                            }else{
                                showMsg(getResources().getString(R.string.general_wx));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 个人支付 request
     */
    public void requestPersonalPay(){
        // Shows the loading indicator; balancePayListener hides it in both of its branches.
        showLoading(getResources().getString(R.string.general_load),false);
        String uid = UserPrefs.getInstance(getActivity()).getUid();
        String session_id = UserPrefs.getInstance(getActivity()).getSessionId();
        Logger.e("订单号："+paymentInfo.order_num);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("session_id", session_id);
        map.put("order_id", paymentInfo.order_id);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://api.shop.example/index.php/api/Order/personalPay", balancePayListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }
    /**
     * 个人支付 response
     */
    public Response.Listener<String> balancePayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResult(response);
        }

        // A "200" code is treated as success: it posts the same PaySuccessEvent as the Alipay path
        // and then leaves through onBackPressed rather than finish.
        public void handleResult(String result) {
            Logger.e("余额支付："+result);
            String code = ResponseParser.getResultCode(result);
            if(code.equals("200")){
                dismissLoading();
                PaySuccessEvent event = new PaySuccessEvent("1");
                EventBus.getDefault().post(event);
                getActivity().onBackPressed();
            }else{
                dismissLoading();
                String msg = ResponseParser.getErrorMessage(result);
                showMsg(msg);
            }
        }
    };

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing back, so the user must pick
     * one of the two buttons.
     */
    public void showGiveUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.payment_give_up);
        builder.setCancelable(false);   // 设置为不可取消
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // Only this button leaves the screen; the positive button's empty listener just closes the
        // dialog.
        builder.setNegativeButton(R.string.dialog_determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().onBackPressed();
            }
        });
        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 支付结果标记为"1"时关闭页面，否则查询订单状态
        if (UserPrefs.getInstance(getActivity()).getPayResultFlag().equals("1")) {
                // The flag is reset before finishing so that a later opening of this screen is not
                // closed at once by the same stored value.
                UserPrefs.getInstance(getActivity()).setPayResultFlag("0");
                getActivity().finish();
        } else {
            // Runs on every start without a stored success, including a return from another app,
            // so the order state is checked again each time.
            queryOrderState(sessionId);
        }
    }
    /**
    * 支付宝支付
    */
    public void alipayPay() {
        // Drops the last three characters of the displayed amount text, so the amount string
        // depends on the format of confirm_order_total_money ending in exactly three characters
        // after the number; for example, a 9-character text keeps its first 6.
        String money = finalMoneyText.getText().toString();
        money = money.substring(0, money.length() - 3);
        Logger.e("金额：" + finalMoneyText.getText().toString() + "   " + money);
        // The first order string uses the local order number and the amount shown on screen; the
        // server signs this string in requestAlipaySign.
        orderInfo = buildAlipayOrder("示例商城", "示例商城", money,
                paymentInfo.order_num);
        String sessionId = UserPrefs.getInstance(getActivity()).getSessionId();
        Logger.e("订单信息：" + orderInfo + "  订单号："+paymentInfo.order_num);
        requestAlipaySign(orderInfo,sessionId);
    }

    /**
     * 支付宝签名接口
     */
    public void requestAlipaySign(String data, String session_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("session_id", session_id);
        map.put("data", data);
        map.put("order_id", paymentInfo.order_num);
        map.put("origin", "Android");
        // Tells the server whether part of the order is paid from the balance; the WeChat request
        // sends the same flag.
        if (useMixedPay) {
                map.put("ali_balance","1");
        } else {
                map.put("ali_balance","0");
        }
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://api.shop.example/index.php/api/Order/alipaySign", alipaySignListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> alipaySignListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            handleResult(response);
        }

        public void handleResult(String response) {
            Logger.e(" 　 " + response);
            String code = ResponseParser.getResultCode(response);
            // On success the signed data block supplies the signature and, for mixed payment, the
            // amount and trade number to use.
            if (code.equals("200")) {
                String body = ResponseParser.getData(response);
                String sign = ResponseParser.getSign(body);
                Logger.e("SIGN签名: " + sign);
                try {
                    // The signature is URL-encoded before it is quoted and appended; if encoding
                    // fails, the unencoded signature is used.
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // 使用混合支付时 'out_trade_no'参数要改变
                String price = ResponseParser.getPrice(body);
                Logger.e("金额1：" + price);
                String outTradeNo = ResponseParser.getOutTradeNo(body);
                String orderInfos = "";

                // In mixed mode the order string is rebuilt from the server's price and
                // out_trade_no, so the string submitted to Alipay differs from the one sent in
                // requestAlipaySign.
                if (useMixedPay) {
                    orderInfo = buildAlipayOrder("示例商城", "示例商城", price,
                            outTradeNo);
                    Logger.e("签名之后订单信息：" + orderInfo);
                    orderInfos = orderInfo + "&sign=\"" + sign + "\"&"
                            + getSignType();
                } else {
                    orderInfos = orderInfo + "&sign=\"" + sign + "\"&"
                            + getSignType();
                }
                Logger.e("提交支付宝：" + orderInfos);
                final String payInfo = orderInfos;
                // PayTask.pay blocks until the user finishes in Alipay, so it runs on a new
                // thread, and its result goes back through mHandler with what 1.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(getActivity());
                        String result = alipay.pay(payInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                String msg = ResponseParser.getErrorMessage(response);
                showMsg(msg);
            }
        }

    };

    /**
     * Appended after the signature to form the last parameter of the Alipay pay string.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildAlipayOrder(String subject, String body, String price,
                                    String outTradeNo) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + IndianaConstants.PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + IndianaConstants.SELLER
                + "\"";

        //订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo
                + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额

        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + APP.notifyUrl
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付完成后跳转页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result is a chain of key="value" pairs joined by "&", holding the partner and seller
        // ids from constants, the given trade number, subject, body and fee, the notify URL from
        // APP and fixed service settings.
        return orderInfo;
    }

    public void requestWxPaySign(String sessionId) {
        // The loading indicator is hidden as soon as the signing response arrives, before the
        // WeChat app opens.
        showLoading(getResources().getString(R.string.general_load),true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("session_id", sessionId);
        map.put("order_id", paymentInfo.order_num);
        map.put("origin", "Android");

        if (useMixedPay) {
            Logger.e("s1");
            map.put("ali_balance","1");
        } else {
            Logger.e("s2");
            map.put("ali_balance","0");
        }
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://api.shop.example/index.php/api/Order/wxpaySign", wxPaySignListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> wxPaySignListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            handleResult(response);
        }

        public void handleResult(String response) {
            dismissLoading();
            Logger.e("微信支付："+response);
            String code = ResponseParser.getResultCode(response);
            if(code.equals("200")){
                // The WeChat pay flag is reset to "0" before the request is sent, so any value
                // left by an earlier attempt is cleared.
                UserPrefs.getInstance(APP.context).setWxPayFlag("0");
                // 解析并保存微信支付参数
                ResponseParser.parseWxPayInfo(response);
                dismissLoading();
                PayReq req = new PayReq();
                req.appId = IndianaConstants.APPID;
                req.partnerId = APP.partnerId;
                req.prepayId = APP.prepayId;
                req.nonceStr = APP.nonceStr;
                req.timeStamp = APP.timeStamp;
                req.packageValue = "Sign=WXPay";
                req.sign = APP.sign;
                wxApi.sendReq(req);

            }else {

                String msg = ResponseParser.getErrorMessage(response);
                showMsg(msg);
            }
        }
    };

    /**
     * 网页支付查询订单状态
     */
    public void queryOrderState(String sessionId){
        // Queries the order by order_id with type "1"; webPayListener handles the answer.
        Logger.e("参数："+paymentInfo.order_id);
        Map<String, String> map = new HashMap<String, String>();
        map.put("session_id", sessionId);
        map.put("id", paymentInfo.order_id);
        map.put("type", "1");
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://api.shop.example/index.php/api/Order/query_state_by_id", webPayListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }
    /**
     * 网页端支付 response
     */
    public Response.Listener<String> webPayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResult(response);
        }

        public void handleResult(String result) {
            Logger.e("网页支付："+result);
            String code = ResponseParser.getResultCode(result);
            if(code.equals("200")){
                // The screen is closed when the server reports a pay status other than "1", and it
                // stays open when the status is "1" or when the response code is not "200".
                String pay = ResponseParser.getPayStatus(result);
                if(!pay.equals("1")){
                    getActivity().finish();
                }
            }
        }
    };

}
