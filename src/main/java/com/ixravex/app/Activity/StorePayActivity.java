/*
 * Shows a checkout screen for one order and hands payment to Alipay, UnionPay or WeChat, or to a
 * friend-pays flow. onCreate reads the order from intent extras, or from a URL-encoded JSON query
 * parameter when opened by a link, then refreshView fills the summary and the option list, whose
 * adapter reads the shared payOptions list and selectedType. Each pay method first asks StoreApi
 * for the order's payment parameters, then launches the matching SDK. Results come back through
 * the handler for Alipay, onActivityResult for the "pay_result" extra or onNewIntent for WeChat,
 * and success ends in onPaySuccess. onDestroy always broadcasts a closing result.
 */
package com.ixravex.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ixravex.app.R;
import com.ixravex.app.View.MyListView;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.AlipayResult;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.WeChatShare;
import com.ixravex.app.wxapi.WXPayEntryActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class StorePayActivity extends BaseActivity {
	/**
	 * Default for the "type" extra when the caller sends none.
	 */
	private final int NO_TYPE = 0;

	private String goodsName;
	private String goodsPrice;
	private int payType;
	String TAG = "StorePayActivity";
	private String orderId = null;
	private IWXAPI wxApi;
	/**
	 * Decides the header, the analytics event, the cancel page action and whether the success page
	 * opens.
	 */
	private boolean weixinOrder = false;
	/**
	 * Replaced as a whole in refreshView; the adapter reads this field on every call, so the new
	 * list shows after notifyDataSetChanged.
	 */
	private ArrayList<PayOption> payOptions = new ArrayList<PayOption>();
	private PayOptionAdapter optionAdapter = new PayOptionAdapter();
	/**
	 * payType of the highlighted row: 9 WeChat, 1 Alipay, 3 bank card, 5 friend pays, as built in
	 * buildPayOptions. It starts at 9, so confirming before any tap takes the WeChat branch.
	 */
	private int selectedType = 9;
	/**
	 * Set by any tap on an option; onDestroy opens the cancel page only while it is still false.
	 */
	private boolean optionChosen = false;
	/**
	 * Zero hides the quantity row and its divider in refreshView.
	 */
	private int amount = 0;

	public static final String ACTION_PAY = "pay_action";
	public static final String ACTION_WXPAY = "wxpay_action";

	private boolean payClicked;

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and only posts the
	 * raw result string to the handler, which does the UI work on the main thread.
	 */
	private void payWithAlipaySdk(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(StorePayActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Friend-pays flow: hands the current orderId to ChooseVictimActivity.
	 */
	private void openChooseVictim() {
		Intent intent = new Intent(this, ChooseVictimActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
	}

	/**
	 * Records the event, sets RESULT_OK and broadcasts payRet 0. The success web page opens only
	 * for non-WeChat orders. Because finish later runs onDestroy, listeners then also receive
	 * payRet -1.
	 */
	private void onPaySuccess() {
		Analytics.onEvent(getApplicationContext(), "paySucceed");
		setResult(RESULT_OK);
		Intent intent = new Intent("com.octinn.payview");
		intent.putExtra("payRet", 0);
		sendBroadcast(intent);
		if (!weixinOrder) {
			// 打开支付成功的页面
			openPaySuccessPage();
		}
		finish();
		showToast("付款成功");
	}

	private static final int SDK_PAY_FLAG = 0;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. Any exception while reading the result is caught and printed, so a bad result string
	 * only skips the toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			try {
				String retVal = (String) msg.obj;
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// AlipayResult splits the raw SDK string; only its resultStatus decides the
					// outcome.
					AlipayResult alipayResult = new AlipayResult((String) msg.obj);
					String resultStatus = alipayResult.resultStatus;

					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						showToast("支付成功");
						onPaySuccess();
					} else {
						// “8000”表示支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							showToast("支付结果确认中");
						} else {
							// 该笔订单支付失败
							showToast("支付失败");
						}
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 选择支付方式的选项
	 * 
	 */
	class PayOption {
		int payType;
		int iconRes;
		String title;
		String subTitle;
		/**
		 * Inner class, so these colors are looked up through the enclosing activity's resources
		 * when each option is created.
		 */
		int titleColor = getResources().getColor(R.color.dark);
		int subTitleColor = getResources().getColor(R.color.grey);
	}

	/**
	 * 构造PayOption
	 */
	public ArrayList<PayOption> buildPayOptions(int... types) {
		ArrayList<PayOption> options = new ArrayList<PayOption>();
		for (int type : types) {
			PayOption option = new PayOption();
			option.payType = type;
			if (type == 9) {
				option.iconRes = R.drawable.icon_pay_weixin;
				option.title = "微信支付(推荐)";
				option.subTitle = "推荐安装微信客户端的用户使用";
			} else if (type == 1) {
				option.iconRes = R.drawable.alipay;
				option.title = "支付宝";
				option.subTitle = "使用支付宝账号即可支付";
			} else if (type == 3) {
				option.iconRes = R.drawable.icon_uni;
				option.title = "银行卡支付";
				option.subTitle = "支持银行卡信用卡，无需开通网银";
			} else if (type == 5) {
				option.iconRes = R.drawable.icon_daifu;
				option.title = "找好友代付";
				option.subTitle = "支持发送给微信好友支付";
			}
			options.add(option);
		}
		return options;
	}

	class PayOptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return payOptions.size();
		}

		@Override
		public Object getItem(int arg0) {
			return payOptions.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view arg1 is not reused, so
			// each row also gets a fresh click listener.
			View v = getLayoutInflater().inflate(R.layout.pay_item, null);
			PayOption option = payOptions.get(arg0);
			TextView titleView = (TextView) v.findViewById(R.id.title);
			TextView subTitleView = (TextView) v.findViewById(R.id.subTitle);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			ImageView check = (ImageView) v.findViewById(R.id.check);
			ImageView line = (ImageView) v.findViewById(R.id.line_long);
			// The divider is hidden only under the last row: with three options, position 2 hides
			// it.
			line.setVisibility(arg0 == payOptions.size() - 1 ? View.GONE : View.VISIBLE);
			titleView.setText(option.title);
			subTitleView.setText(option.subTitle);
			titleView.setTextColor(option.titleColor);
			subTitleView.setTextColor(option.subTitleColor);
			img.setImageResource(option.iconRes);
			// Each row compares its own type with selectedType, so after a redraw only the
			// matching row shows as checked.
			check.setBackgroundResource(option.payType == selectedType ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
			OnClickListener optionClickListener = new OptionClickListener(option);
			v.setOnClickListener(optionClickListener);
			return v;
		}
	}

	class OptionClickListener implements OnClickListener {
		PayOption option;

		OptionClickListener(PayOption option) {
			this.option = option;
		}

		@Override
		public void onClick(View arg0) {
			// Records the choice and redraws the list so the checkbox moves to the tapped row.
			optionChosen = true;
			selectedType = option.payType;
			optionAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Needs the fields set in onCreate first; it fills the summary, builds the option list and
	 * binds the confirm button.
	 */
	public void refreshView() {
		if (weixinOrder == true) {
			findViewById(R.id.weixinOrderHeader).setVisibility(View.VISIBLE);
			Analytics.onEvent(this, "wxpay");
		} else {
			Analytics.onEvent(this, "pay");
			findViewById(R.id.weixinOrderHeader).setVisibility(View.GONE);
		}
		TextView nameView = (TextView) findViewById(R.id.goodsName);
		TextView priceView = (TextView) findViewById(R.id.goodsPrice);
		TextView numView = (TextView) findViewById(R.id.goodsNum);
		// Concatenation turns the count into text; setText with a bare int would treat it as a
		// string resource id.
		numView.setText("" + amount);
		findViewById(R.id.numLayout).setVisibility(amount == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.numLine).setVisibility(amount == 0 ? View.GONE : View.VISIBLE);

		nameView.setText(goodsName);
		priceView.setText(goodsPrice);

		// Blank name or price hides that whole row instead of showing an empty value.
		if (StringUtils.isBlank(goodsName)) {
			findViewById(R.id.nameLayout).setVisibility(View.GONE);
		}
		if (StringUtils.isBlank(goodsPrice)) {
			findViewById(R.id.priceLayout).setVisibility(View.GONE);
		}

		MyListView lv = (MyListView) findViewById(R.id.listview);
		lv.setAdapter(optionAdapter);
		// The adapter is set before the list is assigned; notifyDataSetChanged makes the list view
		// ask for the new size and rows.
		payOptions = buildPayOptions(1, 3, 5);
		optionAdapter.notifyDataSetChanged();
		
		final WeChatShare wcShare = WeChatShare.getInstance(this);
		// Dispatches on selectedType at the moment of the tap; a type with no branch here does
		// nothing.
		findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (weixinOrder) {
				}
				payClicked  = true;
				if (selectedType == 1) {
					payWithAlipay();
				} else if (selectedType == 9) {
					payWithWeixin();
				} else if (selectedType == 3) {
					payWithUnionPay();
				} else if (selectedType == 5) {
					// Friend pays needs WeChat installed, checked before the choose screen opens.
					if (wcShare.isWeChatInstalled()) {
						openChooseVictim();
					} else {
						showToast("必须安装了微信才能代付！");
					}
				}
			}
		});
	}

	/**
	 * onStart shows a loading dialog; onProgress takes the server's "param" order string and
	 * passes it to the Alipay SDK, or reports an invalid order when it is empty; onComplete
	 * dismisses the loading dialog and shows the exception's message.
	 */
	public void payWithAlipay() {
		StoreApi.payBySafepay(orderId, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson result) {
				dismissLoading();
				String param = result.getValue("param");
				if (!TextUtils.isEmpty(param)) {
					payWithAlipaySdk(param);
				} else {
					showToast("无效的订单");
				}
			}

			@Override
			public void onComplete(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
			}
		});

	}

	/**
	 * Only requestCode 10 is handled. The "pay_result" extra is compared case-insensitively with
	 * success, fail and cancel; any other value, or a null intent, returns without a message.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String ret = "";
        if (requestCode == 10) {
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            ret = bundle.getString("pay_result");
            if (ret.equalsIgnoreCase("success")) {
                showToast("付款成功");
                setResult(RESULT_OK, intent);
                onPaySuccess();
            } else if (ret.equalsIgnoreCase("fail")) {
                showToast("支付失败！");
            } else if (ret.equalsIgnoreCase("cancel")) {
                showToast("用户取消了支付");
            } else {
                return;
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepay);
		findViewById(R.id.back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Extras are read first; a data URI below replaces these values.
		orderId = getIntent().getStringExtra("orderId");
		payType = getIntent().getIntExtra("type", NO_TYPE);
		goodsName = getIntent().getStringExtra("name");
		goodsPrice = getIntent().getStringExtra("price");
		amount = getIntent().getIntExtra("amount", 0);
		weixinOrder = getIntent().getBooleanExtra("weixinOrder", false);

		// The "intent" query parameter is URL-decoded and parsed as JSON. opt* calls give "" or 0
		// for missing keys, and these still replace the extras. Example:
		// {"orderId":"A1","weixinOrder":1} gives orderId "A1", weixinOrder true and amount 0. A
		// parse error is printed and keeps whatever was set before it.
		Uri data = getIntent().getData();
		if (data != null) {
			String intentJson = data.getQueryParameter("intent");
			try {
				intentJson = URLDecoder.decode(intentJson, "utf-8");
				JSONObject json = new JSONObject(intentJson);
				orderId = json.optString("orderId");
				payType = json.optInt("type");
				amount = json.optInt("amount");
				weixinOrder = json.optInt("weixinOrder") != 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An order id is required for every pay path; without one the screen shows an error and
		// finishes.
		if(TextUtils.isEmpty(orderId)){
			showToast("参数错误");
			finish();
		}
		refreshView();
	}

	@Override
	protected void onDestroy() {
		// No option was tapped, so the matching cancel action is opened via AppUtils.
		if (!optionChosen) {
			AppUtils.openPage(this, (weixinOrder ? ACTION_WXPAY : ACTION_PAY), "cancel");
		}
		Intent intent = new Intent("com.octinn.payview");
		intent.putExtra("payRet", -1);
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * A new intent whose "onWeiXinPaySuccess" extra is true is taken as a finished WeChat payment.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean weiXinPaySuccess = intent.getBooleanExtra("onWeiXinPaySuccess", false);
		if (weiXinPaySuccess) {
			onPaySuccess();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
	}

	/**
	 * Paired with onPause so the analytics page timer covers only the visible period under TAG.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
	}

	/**
	 * Same callback pattern as payWithAlipay; the returned "param" is passed to UPPayAssistEx to
	 * start the UnionPay payment screen.
	 */
	public void payWithUnionPay() {
		StoreApi.payUnionPay(orderId, 6, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson result) {
				dismissLoading();
				String param = result.getValue("param");
				if (!TextUtils.isEmpty(param)) {
					UPPayAssistEx.startPayByJAR(StorePayActivity.this, PayActivity.class, null, null, param, "00");
				} else {
					showToast("无效的订单");
				}
			}

			@Override
			public void onComplete(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
			}
		});
	}

	/**
	 * Stops early when WeChat is missing. The API object is created once and reused on later taps.
	 */
	public void payWithWeixin() {
		WeChatShare wcShare = WeChatShare.getInstance(getApplicationContext());
		if (!wcShare.isWeChatInstalled()) {
			showToast("未安装微信，请切换支付方式");
			return;
		}
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
		StoreApi.payByWeixin(orderId, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson result) {
				dismissLoading();
				// A null response shows a retry message and returns before any field is read.
				if (result == null) {
					showToast("未知错误，请重试");
					return;
				}
				String requestId = result.getValue("request_id");
				String prepayId = result.getValue("prepayid");
				String appId = result.getValue("appid");
				String partnerId = result.getValue("partnerid");
				String noncestr = result.getValue("noncestr");
				String timestamp = result.getValue("timestamp");
				String packageValue = result.getValue("package");
				String sign = result.getValue("sign");
				// The server-signed fields are copied into the PayReq unchanged, so the signature
				// still matches them.
				PayReq payRequest = new PayReq();
				payRequest.appId = appId;
				payRequest.partnerId = partnerId;
				payRequest.prepayId = prepayId;
				payRequest.nonceStr = noncestr;
				payRequest.timeStamp = timestamp;
				payRequest.packageValue = packageValue;
				payRequest.sign = sign;
				WXPayEntryActivity.payFrom = StorePayActivity.class;
				wxApi.sendReq(payRequest);
			}

			@Override
			public void onComplete(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
			}
		});
	}

	/**
	 * Opens the success page in WebBrowserActivity with orderId appended to the query string as
	 * is, without escaping.
	 */
	public void openPaySuccessPage() {
		Intent intent = new Intent();
		StringBuilder url = new StringBuilder("https://m.cakeshop.example/order/pay_success?");
		url.append("orderId=");
		url.append(orderId);
		intent.setClass(this, WebBrowserActivity.class);
		intent.putExtra("url", url.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
}
