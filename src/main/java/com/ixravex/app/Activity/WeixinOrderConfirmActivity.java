/*
 * Shows a gift order sent through WeChat and drives its follow-up actions. The order arrives
 * either as a serialized "entity" extra or by id, taken from an extra or a data URI, and fetched
 * with StoreApi.getWxOrder into orderCallback, which stores it in order and calls renderOrder.
 * renderOrder fills the views from the first goods item, switches sections by status type and
 * binds the friend list, the action buttons and the explain link. onClick dispatches on the status
 * code each button carries in its tag. Results from the payment and evaluation screens, and
 * share-result broadcasts, trigger a re-fetch. bindViews must run before any renderOrder call,
 * because renderOrder writes to the views it looks up.
 */
package com.ixravex.app.Activity;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.MyListView;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.FriendGift;
import com.ixravex.app.model.OrderDetail;
import com.ixravex.app.model.OrderGoods;
import com.ixravex.app.model.StatusInfo;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DateUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.WeChatShare;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WeixinOrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String shareDir = MyApplication.getInstance()
			.getFilesDir().getPath() + "/gift/share/";
	/**
	 * Set from the first goods item in renderOrder and passed on to the evaluation screen.
	 */
	private int itemId;
	/**
	 * Comes from the "cityId" extra or the URI JSON, defaulting to 0; it is only forwarded to the
	 * evaluation screen.
	 */
	private int cityId;
	/**
	 * Read from the "amount" extra (default 0) and forwarded unchanged to the payment screen.
	 */
	private int amount;
	private String itemName;
	private String imageUrl;
	/**
	 * Null until an "entity" extra is supplied or orderCallback delivers a result; each delivered
	 * entity replaces it.
	 */
	private OrderDetail order;

	private TextView acceptedView;
	private TextView expiredView;
	private TextView priceHint;
	private TextView itemNameView;
	private TextView normHint;
	private TextView totalCostView;
	private TextView actionView;
	private TextView numHint;
	private TextView expireDateView;
	private TextView sendHintView;
	private TextView titleView;
	private Button cancelButton;
	private Button payButton;
	/**
	 * Starts from the intent extra or the URI JSON, then renderOrder overwrites it with
	 * order.getOrderId(); every API call and launched screen uses it.
	 */
	private String orderId;
	private MyListView friendList;
	private ImageView hintImage, receivedIcon, expiredIcon;
	private LinearLayout buttonLayout, recipientsLayout, deadlineLayout;
	private RelativeLayout unpayLayout;
	private TextView unpayHint;
	/**
	 * Taken from the "receiver" parcelable extra; onClick notifies it after every button tap.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * When true, back navigation opens the order list and onCreate jumps straight to payment for
	 * an unpaid status.
	 */
	private boolean fromOrder;
	/**
	 * Registered in onCreate for the "com.octinn.shareresult" action. It re-fetches the order only
	 * when the "result" extra is true and "platform" is 256; missing extras default to false and
	 * 0, so nothing happens.
	 */
	BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean result = intent.getBooleanExtra("result", false);
			int platform = intent.getIntExtra("platform", 0);
			if (result && platform == 256) {
				StoreApi.getWxOrder(orderId, orderCallback);
			}
		}
	};
	private HashMap<String, String> paramMap = new HashMap<String, String>();

	/**
	 * Sends RESULT_OK with a null bundle and does nothing when no receiver was supplied.
	 */
	private void sendCancelResult() {
		if (resultReceiver != null) {
			resultReceiver.send(RESULT_OK, null);
		}
	}

	/**
	 * After the server acknowledges, the pay button is retagged 4, so a later tap reaches onClick
	 * case 4. openEvaluate also starts at once with request 4661, whose OK result reloads the
	 * order.
	 */
	private void confirmReceipt() {
		StoreApi.confirmReceipt(orderId, new Callback<RawJson>() {
			@Override
			public void onStart() {
				showLoading("确认收货...");
			}

			@Override
			public void onProgress(int progress, RawJson entity) {
				dismissLoading();
				showToast("订单已确认");
				payButton.setText("评价");
				payButton.setTag(4);
				openEvaluate();
			}

			@Override
			public void onComplete(ApiException e) {
				// Both onProgress and onComplete dismiss the loading dialog, so it closes
				// whichever callback runs.
				dismissLoading();
				showToast(e.getMessage());
			}
		});
	}

	/**
	 * Gates onClick case 8: without WeChat a toast is shown instead of sharing.
	 */
	private boolean isWeixinInstalled() {
		WeChatShare weChatShare = WeChatShare.getInstance(this);
		return weChatShare.isWeChatInstalled();
	}

	/**
	 * Does nothing when the order or its share info is absent.
	 */
	private void shareToWeixin() {
		if (order != null && order.getShareInfo() != null) {
			AppUtils.shareTextToWeChat(this, order.getShareInfo()
					.getShareText());
		}
	}

	/**
	 * On success only the button row is hidden; the order is not re-fetched, so the other views
	 * keep the previous status.
	 */
	private void cancelOrder() {
		StoreApi.cancelOrder(orderId, new Callback<RawJson>() {
			@Override
			public void onStart() {
				showLoading("取消订单...");
			}

			@Override
			public void onProgress(int progress, RawJson entity) {
				dismissLoading();
				showToast("取消订单成功");
				buttonLayout.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(ApiException e) {
				dismissLoading();
				showToast(e.getMessage());
			}
		});
	}

	/**
	 * Used by the system back key. The title-bar back button calls finish directly, so it never
	 * opens the order list, even when fromOrder is set.
	 */
	private void exitToOrderList() {
		if (fromOrder) {
			Intent intent = new Intent(getApplicationContext(),
					OrderListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("weixin", true);
			intent.putExtra("fromOrder", true);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Hides the quantity row and shows the total-cost row. It registers this activity as the
	 * listener for both buttons, so onClick reads their tags.
	 */
	private void bindViews() {
		findViewById(R.id.number_layout).setVisibility(View.GONE);
		findViewById(R.id.total_cost_layout).setVisibility(View.VISIBLE);

		totalCostView = (TextView) findViewById(R.id.totalCost);
		hintImage = (ImageView) findViewById(R.id.image_hint);
		itemNameView = (TextView) findViewById(R.id.itemName);
		normHint = (TextView) findViewById(R.id.norm_hint);
		numHint = (TextView) findViewById(R.id.num_hint);
		priceHint = (TextView) findViewById(R.id.price_hint);
		acceptedView = (TextView) findViewById(R.id.alreadyAccepted);
		expireDateView = (TextView) findViewById(R.id.expireDate);
		sendHintView = (TextView) findViewById(R.id.sendHint);

		recipientsLayout = (LinearLayout) findViewById(R.id.recipientsLayout);
		friendList = (MyListView) findViewById(R.id.lv);
		expiredView = (TextView) findViewById(R.id.expired);
		receivedIcon = (ImageView) findViewById(R.id.allReceived);
		expiredIcon = (ImageView) findViewById(R.id.alreadyExpired);

		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		cancelButton = (Button) findViewById(R.id.cancel);
		payButton = (Button) findViewById(R.id.pay);

		unpayLayout = (RelativeLayout) findViewById(R.id.unpayLayout);
		unpayHint = (TextView) findViewById(R.id.unpayHint);
		deadlineLayout = (LinearLayout) findViewById(R.id.deadlineLayout);

		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Only goods entry 0 is read, so the goods list must hold at least one item. The orderId,
	 * itemId, imageUrl and itemName set here are what openEvaluate sends later.
	 */
	private void renderOrder() {
		orderId = order.getOrderId();
		ArrayList<OrderGoods> goodsList = order.getGoodsList();
		OrderGoods goods = goodsList.get(0);
		itemId = goods.getItemId();
		imageUrl = goods.getImageUrl();
		itemName = goods.getItemName();
		// The image URL gets a fixed query suffix appended before it is displayed.
		ImageHelper.getInstance().display(imageUrl + "?imageView/2/w/640",
				hintImage, 0);
		itemNameView.setText(goods.getItemName());
		priceHint.setText("￥" + goods.getPrice());
		priceHint.setTextColor(getResources().getColor(R.color.grey));
		normHint.setText(goods.getNorm());
		numHint.setText(" X " + goods.getQuantity());
		totalCostView.setText(order.getTotalPrice() + "");

		renderPriceHints();

		// buildReceivedText returns HTML, and Html.fromHtml renders the two counts in red.
		acceptedView.setText(Html.fromHtml(buildReceivedText()));
		String expireStr = DateUtils.formatDate(order.getExpireTime());

		// The switch below sets this view's visibility again for status types 0 to 3 (shown for 0,
		// hidden for 1 to 3). The expireTime check therefore decides visibility only for other
		// status values.
		if (order.getExpireTime() == 0) {
			expireDateView.setVisibility(View.GONE);
		} else {
			expireDateView.setText("有效期至：" + expireStr);
		}
		// Each status type chooses between the send hint, the expired hint and the unpaid hint. An
		// unlisted value changes none of these views. Because renderOrder runs again after each
		// reload, a view hidden by an earlier status stays hidden unless a case here shows it.
		switch (order.getStatusType()) {
		case 0:
			unpayLayout.setVisibility(View.GONE);
			deadlineLayout.setVisibility(View.VISIBLE);
			expireDateView.setVisibility(View.VISIBLE);
			sendHintView.setVisibility(View.VISIBLE);
			// A blank or null status hint is replaced by "" rather than shown as-is.
			sendHintView.setText(StringUtils.isBlank(order.getStatusHint()) ? ""
					: order.getStatusHint());
			break;
		case 1:
			sendHintView.setVisibility(View.GONE);
			expiredView.setVisibility(View.GONE);
			expireDateView.setVisibility(View.GONE);
			deadlineLayout.setVisibility(View.VISIBLE);
			// The "all received" icon appears only when at least one gift has been received.
			receivedIcon
					.setVisibility(order.getReceivedCount() <= 0 ? View.GONE
							: View.VISIBLE);
			break;
		case 2:
			expiredIcon.setVisibility(View.VISIBLE);
			expiredView
					.setText(StringUtils.isBlank(order.getStatusHint()) ? ""
							: order.getStatusHint());
			expiredView.setVisibility(View.VISIBLE);
			expireDateView.setVisibility(View.GONE);
			deadlineLayout.setVisibility(View.VISIBLE);
			sendHintView.setVisibility(View.GONE);
			break;
		case 3:
			unpayHint
					.setText(StringUtils.isBlank(order.getStatusHint()) ? ""
							: order.getStatusHint());
			unpayLayout.setVisibility(View.VISIBLE);
			deadlineLayout.setVisibility(View.GONE);
			expireDateView.setVisibility(View.GONE);
			break;
		}
		// bindFriendList runs after the switch, so a non-empty friend list hides sendHintView even
		// though case 0 made it visible.
		bindFriendList();
		bindActionButtons();
		bindExplainLink();
	}

	/**
	 * Acts only when the explain URL is non-blank. The click handler reads order when tapped, so
	 * after a reload it opens the newest URL.
	 */
	private void bindExplainLink() {
		if (order != null && StringUtils.isNotBlank(order.getExplainUrl())) {
			actionView.setText("说明");
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(WeixinOrderConfirmActivity.this,
							WebBrowserActivity.class);
					intent.putExtra("url", order.getExplainUrl());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * For example, received 2 of 5 gives 已领取<font color='red'>2</font>个， 共<font
	 * color='red'>5</font>个礼品.
	 */
	private String buildReceivedText() {
		StringBuilder sb = new StringBuilder();
		sb.append("已领取");
		sb.append("<font color='red'>");
		sb.append(order.getReceivedCount());
		sb.append("</font>个，");
		sb.append(" 共");
		sb.append("<font color='red'>");
		sb.append(order.getTotalCount());
		sb.append("</font>");
		sb.append("个礼品");
		return sb.toString();
	}

	/**
	 * A null or empty list hides only the ListView and leaves recipientsLayout as it was. Each
	 * render builds a fresh adapter.
	 */
	private void bindFriendList() {
		ArrayList<FriendGift> friends = order.getFriendGifts();
		if (friends == null || friends.size() <= 0) {
			friendList.setVisibility(View.GONE);
			return;
		}
		FriendAdapter adapter = new FriendAdapter(friends);
		friendList.setAdapter(adapter);
		recipientsLayout.setVisibility(View.VISIBLE);
		friendList.setVisibility(View.VISIBLE);
		sendHintView.setVisibility(View.GONE);
	}

	/**
	 * With one status entry, only the pay button shows, carrying that entry. With two, the first
	 * goes to the cancel button and the second to the pay button. For example, statuses [1, 2] tag
	 * cancel with 1 (cancel dialog) and pay with 2 (payment). With more than two, only the row
	 * visibility changes and the buttons keep their earlier text and tags.
	 */
	private void bindActionButtons() {
		ArrayList<StatusInfo> statusList = order.getStatusList();
		buttonLayout
				.setVisibility(statusList == null || statusList.size() == 0 ? View.GONE
						: View.VISIBLE);
		if (statusList.size() == 1) {
			cancelButton.setVisibility(View.GONE);
			payButton.setText(statusList.get(0).getMessage());
			payButton.setTag(statusList.get(0).getStatus());
		}
		if (statusList.size() == 2) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(statusList.get(0).getMessage());
			payButton.setText(statusList.get(1).getMessage());
			cancelButton.setTag(statusList.get(0).getStatus());
			payButton.setTag(statusList.get(1).getStatus());
		}
	}

	/**
	 * "Unknown gift" takes precedence over "show price". When neither is set, the whole checkbox
	 * row is hidden and the empty placeholder is shown. A blank greeting falls back to a fixed
	 * default text.
	 */
	public void renderPriceHints() {
		CheckBox showPriceHint = (CheckBox) findViewById(R.id.showPriceHint);
		CheckBox unKnownHint = (CheckBox) findViewById(R.id.unKnownGiftHint);
		if (order.isUnknownGift()) {
			showPriceHint.setVisibility(View.GONE);
			findViewById(R.id.showPrice).setVisibility(View.GONE);

			unKnownHint.setButtonDrawable(R.drawable.checkbox_checked_grey);
			unKnownHint.setVisibility(View.VISIBLE);
			findViewById(R.id.unKnownGift).setVisibility(View.VISIBLE);
		} else if (order.isShowPrice()) {
			showPriceHint.setButtonDrawable(R.drawable.checkbox_checked_grey);
			showPriceHint.setVisibility(View.VISIBLE);
			findViewById(R.id.showPrice).setVisibility(View.VISIBLE);

			unKnownHint.setVisibility(View.GONE);
			findViewById(R.id.unKnownGift).setVisibility(View.GONE);
		} else {
			findViewById(R.id.checkLayout).setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		TextView greeting = (TextView) findViewById(R.id.greeting);
		greeting.setText(StringUtils.isBlank(order.getGreetingText()) ? "送你一份小惊喜，希望你能喜欢!"
				: order.getGreetingText());
	}

	/**
	 * Started with request code 4661, so an OK result reloads the order in onActivityResult.
	 */
	public void openEvaluate() {
		Intent intent = new Intent(getApplicationContext(),
				OrderEvaluteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("orderId", orderId);
		intent.putExtra("itemId", itemId);
		intent.putExtra("name", itemName);
		intent.putExtra("cityId", cityId);
		startActivityForResult(intent, 4661);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Log.e("OrderConfirmActivity", "requestCode->" + requestCode);
			switch (requestCode) {
			case 4660:
			case 4661:
			case 74582:
				StoreApi.getWxOrder(orderId, orderCallback);// 刷新数据
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitToOrderList();
	}

	@Override
	public void onClick(View view) {
		String message;
		AppDialog.ClickListener listener;
		// Tags are set by bindActionButtons, or by confirmReceipt for the pay button.
		int tag = (Integer) view.getTag();
		switch (tag) {
		case 1:
			message = "确定要取消吗？";
			listener = new AppDialog.ClickListener() {
				@Override
				public void onClick2(int len) {
					cancelOrder();
				}
			};
			DialogHelper.showMessageDialog(this, message, "确定", listener);
			break;
		case 2:
		case 5:
			Intent toPay = new Intent(getApplicationContext(),
					StorePayActivity.class);
			toPay.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			toPay.putExtra("orderId", orderId);
			toPay.putExtra("weixinOrder", true);
			toPay.putExtra("amount", amount);
			// The item name and the price extras are added only when the first goods entry is
			// non-null.
			if (order.getGoodsList().get(0) != null) {
				toPay.putExtra("name", order.getGoodsList().get(0)
						.getItemName());
				toPay.putExtra("price", order.getTotalPrice() + "");
			}
			startActivityForResult(toPay, 4660);
			break;
		case 3:
			message = "是否确认收货？";
			listener = new AppDialog.ClickListener() {
				@Override
				public void onClick2(int len) {
					confirmReceipt();
				}
			};
			DialogHelper.showMessageDialog(this, message, "确定", listener);
			break;
		case 4:
			openEvaluate();
			break;
		case 6:
			Intent intent = new Intent(this, OrderEvaluteActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("orderId", orderId);
			intent.putExtra("itemId", order.getGoodsList().get(0).getItemId());
			intent.putExtra("name", order.getGoodsList().get(0).getItemName());
			intent.putExtra("image", order.getGoodsList().get(0).getImageUrl());
			startActivity(intent);
			break;
		case 8:
			if (isWeixinInstalled()) {
				shareToWeixin();
			} else {
				showToast("微信未安装");
			}
			break;
		default:
			break;
		}
		// Runs for every tag, including unhandled ones and dialogs the user later dismisses.
		sendCancelResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_weixin_confirm);
		titleView = (TextView) findViewById(R.id.title);
		actionView = (TextView) findViewById(R.id.action);
		titleView.setText("送出的");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindViews();
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			cityId = intent.getIntExtra("cityId", 0);
			fromOrder = intent.getBooleanExtra("fromOrder", false);
			amount = intent.getIntExtra("amount", 0);
			order = (OrderDetail) intent.getSerializableExtra("entity");
			if (order != null) {
				renderOrder();
				// 如果支付未完成，直接进入支付流程
				for (StatusInfo status : order.getStatusList()) {
					if ((status.getStatus() == 2 || status
							.getStatus() == 5)
							&& fromOrder) {
						Intent toPay = new Intent(getApplicationContext(),
								StorePayActivity.class);
						toPay.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						toPay.putExtra("orderId", order.getOrderId());
						toPay.putExtra("name", order.getGoodsList().get(0)
								.getItemName());
						toPay.putExtra("price", order.getTotalPrice());
						toPay.putExtra("weixinOrder", true);
						toPay.putExtra("amount", amount);
						startActivityForResult(toPay, 4660);
						break;
					}
				}
			}
			resultReceiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		}
		// The URI's "intent" query parameter is URL-decoded JSON holding orderId and cityId. Any
		// exception, such as a missing parameter or bad JSON, is printed and ignored, leaving the
		// earlier values in place.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String params = uri.getQueryParameter("intent");
			try {
				params = URLDecoder.decode(params, "utf-8");
				JSONObject obj = new JSONObject(params);
				orderId = obj.optString("orderId");
				cityId = obj.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without an order, an empty orderId ends the screen with a toast; otherwise the order is
		// fetched through orderCallback.
		if (order != null) {
			renderOrder();
		} else {
			if (TextUtils.isEmpty(orderId)) {
				showToast("参数错误,没有订单号");
				finish();
			} else
				StoreApi.getWxOrder(orderId, orderCallback); // 调用接口获取订单
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.octinn.shareresult");
		// On API 33 and above the receiver is registered as not exported. Older versions instead
		// require the sender to hold the app's broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(shareReceiver, filter, MyApplication.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shareReceiver);
	}

	/**
	 * order detail listener
	 */
	Callback<OrderDetail> orderCallback = new Callback<OrderDetail>() {
		@Override
		public void onStart() {
			findViewById(R.id.orderContent).setVisibility(View.INVISIBLE);
			findViewById(R.id.buttonLayout).setVisibility(View.INVISIBLE);
			showLoading("获取订单详情");
		}

		@Override
		public void onProgress(int progress, OrderDetail entity) {
			dismissLoading();
			findViewById(R.id.orderContent).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
			order = entity;
			if (order != null) {
				renderOrder();
			}
		}

		@Override
		public void onComplete(ApiException e) {
			// Shows the exception's toString, not just its message as the other callbacks do.
			dismissLoading();
			showToast(e.toString());
		}
	};

	/**
	 * Keeps the list reference it is given; renderOrder creates a new adapter on each render.
	 */
	private class FriendAdapter extends BaseAdapter {
		ArrayList<FriendGift> friends = new ArrayList<FriendGift>();

		public FriendAdapter(ArrayList<FriendGift> friends) {
			this.friends = friends;
		}

		@Override
		public int getCount() {
			return this.friends.size();
		}

		@Override
		public Object getItem(int position) {
			return this.friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the holder stored in its tag. A gift status of 2 shows as
		 * received in green; any other value shows as declined in red.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final FriendGift friend = this.friends.get(position);
			OrderViewHolder h;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.weixin_friends_layout_item, null);
				h = new OrderViewHolder();
				h.photo = (ImageView) convertView
						.findViewById(R.id.weixin_photo);
				h.name = (TextView) convertView.findViewById(R.id.weixin_name);
				h.buyTime = (TextView) convertView.findViewById(R.id.buyTime);
				h.giftStatus = (TextView) convertView
						.findViewById(R.id.gift_status);
				h.friendMessage = (TextView) convertView
						.findViewById(R.id.friend_message);
				h.expressLink = (TextView) convertView
						.findViewById(R.id.checkExpress);
				convertView.setTag(h);
			} else {
				h = (OrderViewHolder) convertView.getTag();
			}
			ImageHelper.getInstance().display(friend.getPhotoUrl(), h.photo);
			h.name.setText(friend.getName());
			h.buyTime.setText(DateUtils.formatDateTime(friend.getBuyTime()));
			h.giftStatus.setText(friend.getGiftStatus() == 2 ? "已领取" : "已拒绝");
			h.giftStatus
					.setTextColor(Color.parseColor(friend.getGiftStatus() == 2 ? "#a3c834"
							: "#df1516"));
			final String expressLink = friend.getExpressUrl();
			h.expressLink.setVisibility(StringUtils.isNotBlank(expressLink) ? View.VISIBLE
					: View.GONE);
			// The listener is reset on every bind because rows are recycled. The express URL is
			// passed to LogisticActivity under the "orderId" key.
			h.expressLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeixinOrderConfirmActivity.this,
							LogisticActivity.class);
					intent.putExtra("orderId", expressLink);
					startActivity(intent);
				}
			});
			if (StringUtils.isBlank(friend.getFriendMessage())) {
				h.friendMessage.setVisibility(View.GONE);
			} else {
				h.friendMessage.setText(friend.getFriendMessage());
				h.friendMessage.setVisibility(View.VISIBLE);
			}
			// OR-ing with 0xff000000 forces full opacity, so 0x336699 becomes 0xff336699.
			h.friendMessage.setTextColor(friend.getMessageColor() | 0xff000000);
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	class OrderViewHolder {
		private ImageView photo;
		private TextView name, buyTime, giftStatus, friendMessage, expressLink;
	}
}
