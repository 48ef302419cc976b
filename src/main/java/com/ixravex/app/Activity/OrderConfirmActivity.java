/*
 * Shows one store order's details and runs the follow-up actions on it, such as cancel, pay,
 * confirm receipt, evaluate and view the pickup store. The order either arrives serialized in the
 * launching intent under "entity" or is fetched with StoreApi.getOrderInfo, using an orderId and
 * cityId taken from extras or from a deep link's "intent" query JSON. orderCallback stores the
 * result in the shared `order` field. bindOrderDetail then fills the views, and bindActionButtons
 * maps the server's client actions onto the two bottom buttons as integer tags. onClick dispatches
 * on those tags, and results from the pay and evaluate screens come back through onActivityResult,
 * which updates the hint and, after payment, refetches the order.
 */
package com.ixravex.app.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.ContactInfo;
import com.ixravex.app.model.ContactInfo2;
import com.ixravex.app.model.ExchangeInfo;
import com.ixravex.app.model.KeyValue;
import com.ixravex.app.model.Location;
import com.ixravex.app.model.Message2;
import com.ixravex.app.model.OrderGoods;
import com.ixravex.app.model.PriceRange;
import com.ixravex.app.model.PriceRecord;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ProductItem;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.StatusInfo;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog.CancelCallback;
import com.ixravex.app.util.AppDialog.ClickListener;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DateUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements OnClickListener {

	/**
	 * Any result other than RESULT_OK returns at once, so a cancelled payment or evaluation leaves
	 * the page as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK)
			return;
		Log.e("OrderConfirmActivity", "requestCode->" + requestCode);
		// 0x1234 is the request code used to start the pay screen and 0x1235 the evaluation
		// screen; 0x12356 gets the same handling as 0x1235.
		switch (requestCode) {
		case 0x1234: // 支付
			confirmButton.setVisibility(View.GONE);
			titleHint.setText("已付款，请等待客服确认。");
			// Refetches the order after a one-second delay so the new client actions and
			// description get bound; the isFinishing check drops the request if the page closed
			// during the wait.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing())
						return;
					StoreApi.getOrderInfo(orderId, cityId, orderCallback);
				}
			}, 1000);
			break;
		case 0x1235: // 评价
		case 0x12356:
			confirmButton.setVisibility(View.GONE);
			titleHint.setText("订单已经完成。");
			break;
		default:
			break;
		}
	}

	/**
	 * Click handler for the title-bar action text. Action 0 opens the order's description page,
	 * action 1 opens the customer-service menu, and any other value does nothing; bindOrderDetail
	 * only creates it with 0 or 1.
	 */
	class ActionClickListener implements OnClickListener{
		public ActionClickListener(int action) {
			super();
			this.action = action;
		}
		int action;
		@Override
		public void onClick(View v) {
			if (action == 0) {
				openWebBrowser();
			} else if (action == 1) {
				showServiceMenu();
			}
		}
	}
	
	/**
	 * Needs `order` to be set, since the "url" extra is its description URL. With
	 * FLAG_ACTIVITY_SINGLE_TOP, an existing WebBrowserActivity already at the top of the task is
	 * reused instead of a second one being stacked.
	 */
	private void openWebBrowser(){
		Intent intent = new Intent();
		intent.setClass(OrderConfirmActivity.this, WebBrowserActivity.class);
		intent.putExtra("url", order.getDescUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		OrderConfirmActivity.this.startActivity(intent);
	}
	
	/**
	 * Maps the server's client actions onto the cancel (left) and confirm (right) buttons, storing
	 * each action's status code as the button's tag for onClick. The order type is read from the
	 * `order` field and everything else from order2; both callers pass that same object.
	 */
	private void bindActionButtons(Product order2) {
		// Type 3 orders skip the action flow and show a single button that opens the main screen.
		// Because its listener replaces the activity's own, onClick and its sendResult never run
		// for this button.
		if (order.getOrderType() == 3) {
			findViewById(R.id.btnlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel).setVisibility(View.GONE);
			confirmButton.setText("我也要送礼");
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderConfirmActivity.this,
							MainFrameActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			return;
		}
		// itemId comes from the first goods entry; the consult screen and the evaluation screen
		// both use it. With no goods it keeps its previous value, which starts at 0.
		if (order2.getGoods().size() > 0) {
			itemId = order2.getGoods().get(0).getItemId();
		}
		phone = order2.getNumber();
		confirmButton.setVisibility(View.VISIBLE);
		// Zero actions hide the button bar. With one action: status 1 goes on the left button, and
		// the right becomes a store button (tag 7) if there is a pickup shop; any other status
		// goes on the right, and the left becomes the store button. With two or more, the first
		// two entries fill left and right, and the rest are ignored.
		ArrayList<StatusInfo> btns = order2.getClientActions();
		if (btns.size() == 0)
			findViewById(R.id.btnlayout).setVisibility(View.GONE);
		else if (btns.size() == 1) {
			if(btns.get(0).getStatus() == 1){
				cancelButton.setText(btns.get(0).getMessage());
				cancelButton.setTag(btns.get(0).getStatus());	
				// With no pickup shop there is no store button to pair with the cancel action, so
				// the confirm button is hidden and binding stops here.
				if(order2.getPickupShop() == null){
					confirmButton.setVisibility(View.GONE);
					return;
				}
				confirmButton.setText("查看门店");
				confirmButton.setTag(7);
			}else{
				confirmButton.setText(btns.get(0).getMessage());
				confirmButton.setTag(btns.get(0).getStatus());	
				
				if(order2.getPickupShop() == null){
					cancelButton.setVisibility(View.GONE);
					return;
				}
				cancelButton.setText("查看门店");
				cancelButton.setTag(7);
			}
			
		} else{
			// When the page was opened with fromOrder, the first action is not offered, and only
			// the second action appears, on the right button.
			if(fromOrder){
				cancelButton.setVisibility(View.GONE);
			}else{
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setTag(btns.get(0).getStatus());
				cancelButton.setText(btns.get(0).getMessage());
			}
			confirmButton.setTag(btns.get(1).getStatus());
			confirmButton.setText(btns.get(1).getMessage());
		}
	}


	/**
	 * Page name that onResume and onPause report to Analytics as start and end.
	 */
	String pageName = "OrderConfirmActivity";
	private Product order;
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleHint;
	private String orderId;
	private int cityId;
	private boolean fromOrder;
	private String orderInfoKey = "orderInfo";
	private String goodsName;
	private TextView actionText;

	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread; it
	 * is used to delay the refetch after payment.
	 */
	private Handler handler = new Handler() {
	};
	/**
	 * Optional receiver from the "receiver" extra, notified by sendResult; stays null when the
	 * extra is absent.
	 */
	private ResultReceiver resultReceiver;
	/**
	 * Payment amount from the extras or the deep link, forwarded unchanged to the pay screen.
	 */
	private int amount;
	private String phone;
	private int itemId;

	/**
	 * Shared by every getOrderInfo call: the first load, retry, the refresh after payment and the
	 * refresh after leaving a message. onStart hides the content and the button bar until an order
	 * arrives.
	 */
	Callback<Product> orderCallback = new Callback<Product>() {

		@Override
		public void onStart() {
			findViewById(R.id.btnlayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.content).setVisibility(View.INVISIBLE);
			showLoading("获取订单详情");
		}

		@Override
		public void onProgress(int progress, Product data) {
			if (isFinishing()) {
				return;
			}

			dismissLoading();
			findViewById(R.id.btnlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.content).setVisibility(View.VISIBLE);
			order = data;
			bindOrderDetail();
			if (order.getGoods() != null && order.getGoods().size() != 0)
				goodsName = order.getGoods().get(0).getName();
			bindActionButtons(data);
		}

		@Override
		public void onComplete(ApiException e) {
			if (isFinishing()) {
				return;
			}

			dismissLoading();
			showRetryDialog(e.getMessage());
		}

	};

	/**
	 * Retry reissues the same request with the same callback, so onStart shows loading again; the
	 * other button finishes the page.
	 */
	private void showRetryDialog(String string) {
		if (isFinishing())
			return;
		DialogHelper.showTwoButtonDialog(this, string, "重试",
				new ClickListener() {
					@Override
					public void onClick2(int which) {
						StoreApi.getOrderInfo(orderId, cityId, orderCallback);
					}
				}, "返回", new ClickListener() {
					@Override
					public void onClick2(int which) {
						finish();
					}
				});

	}

	/**
	 * Fills the detail sections from `order`. Most optional sections are shown when their data is
	 * present and hidden when it is not, so binding again after a refetch updates visibility. The
	 * coupon list, the extra-info list and the sender/receiver card are cleared with
	 * removeAllViews before refilling, so rebinding does not duplicate rows.
	 */
	private void bindOrderDetail() {
		TextView orderIdText = (TextView) findViewById(R.id.orderId);
		LinearLayout courierLayout = (LinearLayout) findViewById(R.id.courierLayout);
		TextView courierIdText = (TextView) findViewById(R.id.courierId);
		TextView courierName = (TextView) findViewById(R.id.courierName);
		View courierDivider = findViewById(R.id.courierDivider);
		titleHint = (TextView) findViewById(R.id.titleHint);
		TextView addressTitle = (TextView) findViewById(R.id.addressTitle);
		TextView shippingTime = (TextView) findViewById(R.id.shippingTime);
		TextView timeTitle = (TextView) findViewById(R.id.timeType);
		TextView consignee = (TextView) findViewById(R.id.name);
		TextView consigneeAddress = (TextView) findViewById(R.id.addressDetail);
		TextView anonymous = (TextView) findViewById(R.id.anonymous);
		TextView contactName = (TextView) findViewById(R.id.contactName);
		TextView customInfo = (TextView) findViewById(R.id.customInfo);
		ImageView goodsImage = (ImageView) findViewById(R.id.goodsImage);
		TextView goodsName = (TextView) findViewById(R.id.goodsName);
		TextView specifications = (TextView) findViewById(R.id.specifications);

		TextView priceNum = (TextView) findViewById(R.id.priceNum);
		TextView salePrice = (TextView) findViewById(R.id.salePrice);
		TextView service = (TextView) findViewById(R.id.service);
		LinearLayout couponsLayout = (LinearLayout) findViewById(R.id.couponsLayout);
		TextView pointPrice = (TextView) findViewById(R.id.pointPrice);
		TextView deliveryPrice = (TextView) findViewById(R.id.deliveryPrice);
		TextView attachmentsPrice = (TextView) findViewById(R.id.attachmentPrice);
		TextView finalPrice = (TextView) findViewById(R.id.finalPrice);

		LinearLayout extraInfoLayout = (LinearLayout) findViewById(R.id.extraInfoLayout);
		LinearLayout exchangeInfoLayout = (LinearLayout) findViewById(R.id.exchangeLayout);
		TextView exchangeTitle = (TextView) findViewById(R.id.exchangeTitle);
		TextView exchangeNum = (TextView) findViewById(R.id.exchangeNum);

		TextView action = (TextView) findViewById(R.id.duihuan);

		orderIdText.setText(order.getOrderId());
		// The server's description replaces the hint only when non-empty; otherwise the hint keeps
		// whatever text it already had.
		if (!TextUtils.isEmpty(order.getClientDesc())) {
			titleHint.setText(order.getClientDesc());
		}
		// Courier section: it shows the ContactInfo name and phone. Its email value is treated as
		// a link, opened on tap through AppUtils.openLink, and the arrow shows only when that
		// value is non-empty. Exceptions from opening the link are caught and ignored.
		if (order.getExpress() != null) {
			courierLayout.setVisibility(View.VISIBLE);
			courierDivider.setVisibility(View.VISIBLE);
			final ContactInfo refund = order.getExpress();
			courierName.setText(refund.getName());
			courierIdText.setText(refund.getPhone());
			findViewById(R.id.courierArrow).setVisibility(
					TextUtils.isEmpty(refund.getEmail()) ? View.GONE
							: View.VISIBLE);
			if (!TextUtils.isEmpty(refund.getEmail())) {
				courierLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AppUtils.openLink(refund.getEmail(),
									OrderConfirmActivity.this);
						} catch (Exception e) {
						}
					}
				});
			}
		} else {
			courierLayout.setVisibility(View.GONE);
			courierDivider.setVisibility(View.GONE);
		}
		// The exchange section shows a title and a number. Tapping the layout or the optional
		// action text opens the exchange URL, and a blank URL makes the tap do nothing. The action
		// text is hidden when its text is blank.
		if (order.getVirtualInfo() != null) {
			exchangeInfoLayout.setVisibility(View.VISIBLE);
			final ExchangeInfo exchange = order.getVirtualInfo();
			exchangeTitle.setText(exchange.getTitle());
			exchangeNum.setText(exchange.getNumber());
			exchangeInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isBlank(exchange.getUrl()))
						return;
					AppUtils.openLink(exchange.getUrl(),
							OrderConfirmActivity.this);
				}
			});
			if (StringUtils.isNotBlank(exchange.getActionText())) {
				action.setText(exchange.getActionText());
				action.setVisibility(View.VISIBLE);
				action.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (StringUtils.isBlank(exchange.getUrl()))
							return;
						AppUtils.openLink(exchange.getUrl(),
								OrderConfirmActivity.this);
					}
				});
			} else
				action.setVisibility(View.GONE);
		} else {
			exchangeInfoLayout.setVisibility(View.GONE);
		}
		// A pickup shop takes precedence over a consignee: the labels switch to pickup wording and
		// the shop's name, phone and address are shown. With neither, the consignee section is
		// hidden.
		if (order.getPickupShop() != null) {
			addressTitle.setText("自提信息");
			timeTitle.setText("自提时间");
			Shop category = order.getPickupShop();
			consignee.setText(category.getName() + "  " + category.getPhone());
			String address = category.getAddress();
			consigneeAddress.setText(address);
		} else if (order.getConsignee() == null) {
			findViewById(R.id.consigneeLayout).setVisibility(View.GONE);
		} else {
			addressTitle.setText("收货人");
			timeTitle.setText("送达时间");
			ContactInfo2 address = order.getConsignee();
			if (address != null) {
				// The consignee name goes through StringUtils.truncate with a limit of 5 before
				// the phone is appended; the address line is the region and address separated by a
				// space.
				consignee.setText(StringUtils.truncate(5, address.getName())
						+ "  " + address.getPhone());
				String addressTmp = address.getRegion() + " "
						+ address.getAddress();
				consigneeAddress.setText(addressTmp);
			}
		}
		ContactInfo2 info = order.getContact();
		if (info != null) {
			contactName.setText(StringUtils.truncate(5, info.getName()));
			customInfo.setText(info.getPhone());
			findViewById(R.id.contactLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.contactLayout).setVisibility(View.GONE);
		}
		// Only the first goods entry is displayed. A secret gift hides the image, specification
		// and prices, shows the gift drawable and uses a fixed name instead of the real one.
		if (order.getGoods().size() > 0
				&& order.getGoods().get(0) != null) {
			OrderGoods comment = order.getGoods().get(0);
			if (comment.isSecret()) {
				goodsImage.setBackgroundResource(R.drawable.gift_secret);
				goodsImage.setImageBitmap(null);
				findViewById(R.id.specifications).setVisibility(View.GONE);
				findViewById(R.id.salePrice).setVisibility(View.GONE);
				findViewById(R.id.priceLayout).setVisibility(View.GONE);
			} else {
				goodsImage.setBackgroundResource(0);
				findViewById(R.id.specifications).setVisibility(
						StringUtils.isNotBlank(comment.getSpecifications()) ? View.VISIBLE
								: View.GONE);
				ImageHelper.getInstance().display(comment.getImage(), goodsImage);
				specifications.setText(comment.getSpecifications());
				salePrice.setText("售价：￥" + comment.getPrice() + " x" + comment.getCount());
				// A price of -1.0 hides both the unit-price line and the line total.
				salePrice
						.setVisibility(comment.getPrice() == -1.0 ? View.GONE : View.VISIBLE);	
				priceNum.setVisibility(comment.getPrice() == -1.0 ? View.GONE : View.VISIBLE);	
				
				// Drops the decimal part when the total is whole. For example, 12.5 × 2 = 25.0
				// shows "￥25", while 12.5 × 1 shows "￥12.5".
				double priceTemp = comment.getPrice() * comment.getCount();
				int priceTempInt = (int)priceTemp;
				priceNum.setText(priceTempInt == priceTemp ?"￥" + priceTempInt: "￥" + priceTemp);
			}
			goodsName.setText(comment.isSecret() ? "神秘礼物" : comment.getName()
					);
		}
		// Customer service is a KeyValue: the key is the label and the value is a link opened on
		// tap. When it is absent, the view is GONE if the first goods entry has no specification,
		// and INVISIBLE otherwise, which keeps its space in the layout.
		final KeyValue freight = order.getCustomerService();
		if (freight == null) {
			int visiable = order.getGoods().size() == 0
					|| order.getGoods().get(0) == null
					|| StringUtils.isBlank(order.getGoods().get(0).getSpecifications()) ? View.GONE
					: View.INVISIBLE;
			service.setVisibility(visiable);
		} else {
			service.setVisibility(View.VISIBLE);
			service.setText(freight.getKey());
			service.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isBlank(freight.getValue()))
						return;
					AppUtils.openLink(freight.getValue(),
							OrderConfirmActivity.this);
				}
			});
		}
		anonymous.setVisibility(order.getContact() != null
				&& order.getContact().isAnonymous() ? View.VISIBLE : View.GONE);
		// Privileges (code, price) and coupons (name, value) share couponsLayout. Each one becomes
		// a row inflated from order_detail_item with a negative amount.
		ArrayList<ProductItem> privileges = order.getPrivileges();
		couponsLayout.removeAllViews();
		if (privileges != null && privileges.size() > 0) {
			for (ProductItem privilege : privileges) {
				View itemLayout = getLayoutInflater().inflate(
						R.layout.order_detail_item, null);
				TextView couponName = (TextView) itemLayout
						.findViewById(R.id.couponName);
                TextView couponPrice = (TextView) itemLayout
                        .findViewById(R.id.couponPrice);

				couponName.setText(privilege.getCode());
				couponPrice.setText("-￥" + privilege.getPrice());
				couponsLayout.addView(itemLayout);
			}
		}
        ArrayList<Sku> coupons = order.getCoupons();
        if (coupons != null && coupons.size() > 0) {
            for (Sku coupon : coupons) {
                View itemLayout = getLayoutInflater().inflate(
                        R.layout.order_detail_item, null);
                TextView couponName = (TextView) itemLayout
                        .findViewById(R.id.couponName);
                TextView couponPrice = (TextView) itemLayout
                        .findViewById(R.id.couponPrice);

                couponName.setText(coupon.getName());
                couponPrice.setText("-￥" + coupon.getValue());
                couponsLayout.addView(itemLayout);
            }
        }
		// The points deduction row is shown only when score info exists, with its amount as a
		// negative figure.
		PriceRecord scoreInfo = order.getScoreInfo();
		if(scoreInfo != null){
			pointPrice.setText("-￥" + scoreInfo.getAmount());
			findViewById(R.id.pointLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.pointLayout).setVisibility(View.GONE);
		}
		
		// A total fee of -1 hides the amount-paid row. Otherwise whole values lose their decimal,
		// so 99.0 shows "￥99" and 99.5 shows "￥99.5".
		double receivableAmount = order.getTotalFeeValue();// 应收款
		String receivableText;
		if (receivableAmount != -1) {
			int receivableAmountInt = (int)receivableAmount;
			receivableText = receivableAmountInt == receivableAmount ? "￥" + receivableAmountInt : "￥" + receivableAmount;
			finalPrice.setText(receivableText);
		}else{
			findViewById(R.id.shifukuanLayout).setVisibility(View.GONE);
		}		
	
		// The shipping Location's latitude is shown as the delivery fee, and a latitude of 0 hides
		// that row. Its name is shown as the delivery time, and its address becomes the delivery
		// note added below. With no shipping, all three rows are hidden.
		Location delivery = order.getShipping();
		if (delivery == null) {
			deliveryPrice.setText(("￥0"));
			shippingTime.setVisibility(View.GONE);
			findViewById(R.id.shippingTimeLayout).setVisibility(View.GONE);
			findViewById(R.id.deliveryLayout).setVisibility(View.GONE);
		} else {
			if (delivery.getLatitude() != 0) {
				deliveryPrice.setText("￥" + delivery.getLatitude());
				deliveryPrice.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.deliveryLayout).setVisibility(View.GONE);
			}
			if (StringUtils.isNotBlank(delivery.getName())) {
				shippingTime.setVisibility(View.VISIBLE);
				shippingTime.setText(delivery.getName());
				findViewById(R.id.shippingTimeLayout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.shippingTimeLayout).setVisibility(View.GONE);
				shippingTime.setVisibility(View.GONE);
			}
		}
		
		// The accessory price row shows only for a non-zero price; the accessory's tags are listed
		// separately in the extra info.
		if (order.getAccessory() == null) {
			findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
		} else {
			if (order.getAccessory().getPrice() != 0) {
				findViewById(R.id.attachmentsLayout)
						.setVisibility(View.VISIBLE);
				attachmentsPrice.setText("￥" + order.getAccessory().getPrice());
			} else {
				findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
			}
		}

		// titles/details and acceptTitles/acceptDetails are parallel lists. Each pair must be added
		// together, or the index loops below read mismatched or missing entries.
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> details = new ArrayList<String>();

		ArrayList<String> acceptTitles = new ArrayList<String>();
		ArrayList<String> acceptDetails = new ArrayList<String>();

		extraInfoLayout.removeAllViews();
		// A timestamp of 0 is taken to mean no creation time, so no row is added.
		if (order.getOrderTimestamp() != 0) {
			titles.add("创建时间");
			details.add(DateUtils.formatDateTime(order.getOrderTimestamp()));
		}
		if (order.getAccessory() != null
				&& order.getAccessory().getTags().size() > 0) {
			titles.add("附件产品");
			ArrayList<String> attachments = order.getAccessory().getTags();
			// Joins the tags with newlines and no trailing one, so ["A","B"] becomes "A\nB".
			StringBuilder sb = new StringBuilder();
			int size = attachments.size();
			for (int i = 0; i < size; i++) {
				sb.append(attachments.get(i));
				if (i != size - 1) {
					sb.append("\n");
				}
			}
			details.add(sb.toString());
		}
		if(delivery != null){
		    String addressTemp = delivery.getAddress();
			if(StringUtils.isNotBlank(addressTemp)){
				titles.add("配送说明");
			    details.add(addressTemp);
			}
		}
		// Invoice text: the title line is always present. The region and address line is added
		// when either value is non-blank, followed by the remark; the invoice price goes in its
		// own layout.
		if (order.getInvoice() != null) {
			findViewById(R.id.invoceLayout).setVisibility(View.VISIBLE);
			titles.add("发票信息");
			StringBuilder sb = new StringBuilder();

			sb.append("发票抬头：" + order.getInvoice().getTitle() + "\n");
			if (StringUtils.isNotBlank(order.getInvoice().getRegion())
					|| StringUtils.isNotBlank(order.getInvoice().getAddress())) {
				sb.append("发票收货地址："
						+ order.getInvoice().getRegion()
						+ " "
						+ order.getInvoice().getAddress() + "\n");
			}
			if (StringUtils.isNotBlank(order.getInvoice().getRemark())) {
				sb.append(order.getInvoice().getRemark());
			}
			
			double invoicePriceDouble = order.getInvoice().getPrice();
			((TextView)findViewById(R.id.invoicePrice)).setText("￥" + invoicePriceDouble);
			
			details.add(sb.toString());
		} else
			findViewById(R.id.invoceLayout).setVisibility(View.GONE);

		if (StringUtils.isNotBlank(order.getRemark())) {
			titles.add("备注");
			details.add(order.getRemark());
		}
		// 留言
		if (order.getMessages() != null && order.getMessages().size() > 0) {
			// Messages add a header row with an empty detail to the main list. Each message then
			// adds to the secondary lists a date row when its getType value is non-zero, formatted
			// as the date for the title and the time for the detail, then a row labelled by isRead
			// with the text.
			titles.add("留言及回复");
			details.add("");
			for (Message2 message : order.getMessages()) {
				int time = message.getType();
				if (time != 0) {
					acceptTitles.add(DateUtils.formatDateDot(time));
					acceptDetails.add(DateUtils.formatTime(time));
				}
				acceptTitles.add(message.isRead() ? "客户的回复" : "我的留言");
				acceptDetails.add(message.getText());
			}
		}
		// Main rows get a 3dp bottom padding, converted to pixels by AppUtils.dpToPx.
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			String detail = details.get(i);
			View itemLayout = getLayoutInflater().inflate(
					R.layout.order_detail_note_item, null);
			itemLayout.setPadding(0, 0, 0, AppUtils.dpToPx(this, 3.0F));
			TextView titleText = (TextView) itemLayout
					.findViewById(R.id.title);
			TextView detailText = (TextView) itemLayout
					.findViewById(R.id.detail);

			titleText.setText(title);
			detailText.setText(detail);
			extraInfoLayout.addView(itemLayout);
		}

		// Message rows are added after all main rows, in grey, so they appear under the message
		// header, which is always the last main row.
		for (int i = 0; i < acceptTitles.size(); i++) {
			String title = acceptTitles.get(i);
			String detail = acceptDetails.get(i);
			View itemLayout = getLayoutInflater().inflate(
					R.layout.order_detail_note_item, null);
			TextView titleText = (TextView) itemLayout
					.findViewById(R.id.title);
			TextView detailText = (TextView) itemLayout
					.findViewById(R.id.detail);
			titleText.setTextColor(getResources().getColor(R.color.grey));
			detailText.setTextColor(getResources().getColor(R.color.grey));

			titleText.setText(title);
			detailText.setText(detail);
			extraInfoLayout.addView(itemLayout);
		}
		LinearLayout ecardLayout = (LinearLayout) findViewById(R.id.ecardLayout);
		TextView ecardPrice = (TextView) findViewById(R.id.ecardPrice);
		// The gift-card deduction shows its minimum value as a negative amount; with no deduction
		// the row is hidden.
		PriceRange seller = order.getGiftCardDeduction();
		ecardLayout.setVisibility(seller == null ? View.GONE : View.VISIBLE);
		if (seller != null) {
			ecardPrice.setText("-￥" + seller.getMinValue());
		}
		// The sender/receiver card is built only when both are present. Avatars fall back to
		// default_avator, and the sender name is truncated with a limit of 15.
		if (order.getSender() != null && order.getReceiver() != null) {
			LinearLayout srLayout = (LinearLayout) findViewById(R.id.srContainer);
			srLayout.removeAllViews();
			View itemLayout = getLayoutInflater().inflate(
					R.layout.layout_receive_sender, null);

			ImageView senderImage = (ImageView) itemLayout
					.findViewById(R.id.senderImage);
			TextView senderName = (TextView) itemLayout
					.findViewById(R.id.senderName);
			TextView greeting = (TextView) itemLayout
					.findViewById(R.id.greeting);

			ImageView receiverImage = (ImageView) itemLayout
					.findViewById(R.id.receiverImage);
			TextView thanks = (TextView) itemLayout
					.findViewById(R.id.thanks);

			ImageHelper.getInstance().display(
					order.getSender().getAvatar(), senderImage,
					R.drawable.default_avator);
			senderName.setText(StringUtils.truncate(15, order.getSender()
					.getName()));
			greeting.setText(order.getSender().getMessage());

			ImageHelper.getInstance().display(
					order.getReceiver().getAvatar(),
					receiverImage, R.drawable.default_avator);
			thanks.setText(order.getReceiver().getMessage());
			srLayout.addView(itemLayout);
		}

		// For type 3 orders the title action opens the description page when its URL is non-blank;
		// otherwise the action text is hidden. Every other type gets the customer-service action
		// and returns before the hide.
		if (order.getOrderType() == 3) {
			if (StringUtils.isNotBlank(order.getDescUrl())) {
				actionText.setText("说明");
				actionText.setOnClickListener(new ActionClickListener(0));
				return;
			}
		}else{
			actionText.setText("联系客服");
			actionText.setOnClickListener(new ActionClickListener(1));
			return;
		}
		actionText.setVisibility(View.GONE);
	}
	
	/**
	 * With customer service there are four entries: index 2 opens the after-sales link and index 3
	 * dials. Without it there are three, and index 2 dials. hasService is captured when the menu
	 * is built, so the indexes match the shown list.
	 */
	private void showServiceMenu(){
		final KeyValue freight = order.getCustomerService();
		final boolean hasService = freight != null;
		
		String[] menu = hasService ? new String[]{ "商品常见问题", "订单留言（推荐）",
				"售后问题", "拨打客服电话（400-000-0000）" } : new String[]{ "商品常见问题", "订单留言（推荐）",
				"拨打客服电话（400-000-0000）" };
		DialogHelper.showListDialog(this, "", menu, new ClickListener() {
			
			@Override
			public void onClick2(int which) {
				// Index 0 opens the consult screen with the goods item id, city and order id.
				if (which == 0) {
					Intent intent = new Intent();
					intent.setClass(OrderConfirmActivity.this,
							ShopConsultActivity.class);
					intent.putExtra("goodsId", itemId);
					intent.putExtra("cityId", cityId);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}else if(which == 1){
					// Index 1 opens the message dialog, which posts a message on the order and
					// refreshes it on success.
					showLeaveMessageDialog();
				} else if (which == 2) {
					if(hasService){
						if (StringUtils.isBlank(order.getCustomerService().getValue()))
							return;
						AppUtils.openLink(order.getCustomerService().getValue(),
								OrderConfirmActivity.this);
						return;
					}
					dialService();
				} else if(which == 3){
					dialService();
				}
			}
		});
	}

	/**
	 * Builds a "tel:" URI from the order's number and opens the dialer with ACTION_DIAL. That
	 * intent only fills in the number and does not place the call. Without an order, the URI is
	 * just the prefix.
	 */
	private void dialService() {
		StringBuilder phoneUrl = new StringBuilder();
		phoneUrl.append("tel:");
		if(order != null){
			phoneUrl.append(order.getNumber());
		}
		if (!TextUtils.isEmpty(phoneUrl.toString())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(phoneUrl.toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Builds a free-text EditText for the message dialog. The later setMinHeight call sets the
	 * final minimum of 70dp, and the 10-unit margins are in pixels.
	 */
	private void showLeaveMessageDialog() {
		final EditText input = new EditText(this);
		input.setMinHeight(AppUtils.dpToPx(getApplicationContext(), 40.0F));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.bottomMargin = 10;
		input.setMinHeight(AppUtils.dpToPx(getApplicationContext(), 70.0F));
		input.setGravity(Gravity.TOP | Gravity.LEFT);
		input.setHint("点击输入内容");

		input.setLayoutParams(lp);
		input.setTextColor(getResources().getColor(R.color.dark_light));
		input.setBackgroundResource(R.drawable.sms_item_bg);
		DialogHelper.showViewDialog(this, "留言", input, "确定",new ClickListener() {							// positive
													// button
									@Override
									public void onClick2(int which) {
										// positive
										// button
										// click
										// listener
										final String message = input
												.getText().toString()
												.trim();
										// An input that is empty after trimming shows a toast and
										// opens a new, empty dialog instead of sending.
										if (TextUtils.isEmpty(message)) {
											showToast("请输入留言内容");
											showLeaveMessageDialog();
											return;
										}
										// On success the order is refetched with orderCallback so
										// the new message appears in the message rows; on failure
										// the error message is toasted.
										StoreApi.sendOrderMessage(orderId,
												message,
												new Callback<RawJson>() {

													@Override
													public void onStart() {
														showLoading("请稍候..");
													}

													@Override
													public void onProgress(
															int progress,
															RawJson data) {
														dismissLoading();
														showToast("留言成功");
														StoreApi.getOrderInfo(
																orderId,
																cityId,
																orderCallback);
													}

													@Override
													public void onComplete(
															ApiException e) {
														dismissLoading();
														showToast(e
																.getMessage());
													}
												});
									}
								}, "取消", null,new CancelCallback() {


									@Override
									public void onCancel3(
											DialogInterface dialog) {

									}
								});
	}

	/**
	 * Sends RESULT_OK with no data to the caller's receiver; does nothing when no receiver was
	 * passed.
	 */
	private void sendResult() {
		if (resultReceiver != null)
			resultReceiver.send(Activity.RESULT_OK, null);
	}

	/**
	 * Routes the system back key through goBack, so pages opened with fromOrder return to the
	 * order list. The on-screen back button only calls finish.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Order of steps: find the views, read the extras, let the deep link override the ids, then
	 * bind a preloaded order or fetch one by orderId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confim);
		
		actionText = (TextView) findViewById(R.id.action);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelButton = (Button) findViewById(R.id.cancel);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		titleHint = (TextView) findViewById(R.id.titleHint);
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			cityId = intent.getIntExtra("cityId", 0);
			fromOrder = intent.getBooleanExtra("fromOrder", false);
			amount = intent.getIntExtra("amount", 0);
			order = (Product) intent
					.getSerializableExtra("entity");
			// For a preloaded order, scans the client actions for status 2 (pay) or 5
			// (supplementary payment, which also changes the hint). With fromOrder, the first such
			// action starts the pay screen at once, and break stops the scan so it starts only
			// once.
			if (order != null) {
				ArrayList<StatusInfo> gifts = order.getClientActions();
				for (StatusInfo info : gifts) {
					if (info.getStatus() != 2 && info.getStatus() != 5)
						continue;
                    if (info.getStatus() == 5)
                        titleHint.setText("补款：");
					if (fromOrder) {
						Intent intentTemp = new Intent(getApplicationContext(),StorePayActivity.class);
					    intentTemp.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intentTemp.putExtra("orderId", order.getOrderId());
						// Reads the first goods entry's name, so a preloaded order is expected to
						// carry at least one goods entry.
						intentTemp.putExtra("name", order.getGoods().get(0).getName());
						intentTemp.putExtra("price", order.getTotalFee());
						intentTemp.putExtra("weixinOrder", false);
						intentTemp.putExtra("amount", amount);
						startActivityForResult(intentTemp, 0x1234);
						break;
					}
				}
			}
			resultReceiver = intent.getParcelableExtra("receiver");
		}

		// Deep-link form: the "intent" query parameter holds URL-encoded JSON with orderId, cityId
		// and amount, and these replace the extras' values. Any exception from decoding or parsing
		// is printed and ignored, which leaves the earlier values in place.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String paramValue = uri.getQueryParameter("intent");
			try {
				paramValue = URLDecoder.decode(paramValue, "utf-8");
				JSONObject object = new JSONObject(paramValue);
				orderId = object.optString("orderId");
				cityId = object.optInt("cityId");
				amount = object.optInt("amount");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A preloaded order wins, and orderId is taken from it. Without one, a missing orderId
		// shows a toast and closes the page; otherwise the order is fetched.
		if (order != null) {
			bindOrderDetail();
			if (order.getGoods() != null && order.getGoods().size() != 0)
				goodsName = order.getGoods().get(0).getName();
			bindActionButtons(order);
			orderId = order.getOrderId();
		} else {
			if (TextUtils.isEmpty(orderId)) {
				showToast("参数错误,没有订单号");
				finish();
				return;
			}
			StoreApi.getOrderInfo(orderId, cityId, orderCallback);
		}
	}

	/**
	 * Dispatches on the button's Integer tag, set by bindActionButtons or confirmReceipt, so a tag
	 * must be set before the button is clicked. sendResult runs after every tag, including the
	 * default one, and before any confirmation dialog is answered.
	 */
	@Override
	public void onClick(final View v) {
		switch ((Integer) v.getTag()) {
		case 1: {
			DialogHelper.showMessageDialog(this, "确定要取消吗？", "确定", new ClickListener() {

						@Override
						public void onClick2(int which) {
							cancelOrder();
						}
					});
			break;
		}
		// Tags 2 (pay) and 5 (supplementary payment) start the same pay screen with the same
		// extras under request code 0x1234, which onActivityResult handles.
		case 2: {
			Intent intent = new Intent(getApplicationContext(),StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("name",order.getGoods().get(0).getName());
			intent.putExtra("price", order.getTotalFee());
			intent.putExtra("weixinOrder", false);
			intent.putExtra("amount", amount);
			startActivityForResult(intent, 0x1234);
			break;
		}
		case 3: {
			DialogHelper.showMessageDialog(this, "是否确认收货？", "确定", new ClickListener() {

						@Override
						public void onClick2(int which) {
							confirmReceipt();
						}
					});
			break;
		}
		// Tag 4 opens the evaluation screen under request code 0x1235, so returning OK marks the
		// order complete.
		case 4: {
			Intent intent = new Intent(getApplicationContext(),OrderEvaluteActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("itemId", itemId);
			intent.putExtra("name", goodsName);
			intent.putExtra("cityId", cityId);
			startActivityForResult(intent, 0x1235);
			break;
		}
		case 5: {
			Intent intent = new Intent(getApplicationContext(),StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("name",order.getGoods().get(0).getName());
			intent.putExtra("price", order.getTotalFee());
			intent.putExtra("weixinOrder", false);
			intent.putExtra("amount", amount);
			startActivityForResult(intent, 0x1234);
			break;
		}
		// Tag 6 edits an existing evaluation. It is started without a request code, so
		// onActivityResult does not run for it.
		case 6: {
			// 修改评价
			Intent intent = new Intent(OrderConfirmActivity.this,
					OrderEvaluteActivity.class);
			intent.putExtra("update", true);
			intent.putExtra("orderId", orderId);					
			intent.putExtra("itemId", order.getGoods().get(0).getItemId());
			intent.putExtra("name", order.getGoods().get(0).getName());
			intent.putExtra("image", order.getGoods().get(0).getImage());
			startActivity(intent);
			break;
		}
		// Tag 7 opens the pickup shop's details, passing the shop as "entity".
		case 7: {
			// 去门店
			Intent intent = new Intent(getApplicationContext(),CoopStoreDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("entity", order.getPickupShop());
			intent.putExtra("orderId", order.getOrderId());
			startActivity(intent);
			break;
		}
		default:
			break;
		}

		sendResult();
	}

	/**
	 * With fromOrder, the order list is started with fromOrder set before this page finishes;
	 * otherwise the page simply finishes.
	 */
	private void goBack() {
		if (fromOrder) {
			// 订单列表
			Intent intent = new Intent(getApplicationContext(),OrderListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fromOrder", true);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * On success hides the whole button bar and shows the cancelled hint without refetching. On
	 * failure only the error message is toasted and the buttons stay as they were.
	 */
	private void cancelOrder() {
		StoreApi.cancelOrder(orderId, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("取消订单...");
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				dismissLoading();
				showToast("取消订单成功");
				findViewById(R.id.btnlayout).setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				titleHint.setText("此订单已取消。如有退款，将在三个工作日内完成。");
			}

			@Override
			public void onComplete(ApiException e) {
				dismissLoading();
				showToast(e.getMessage());
			}

		});
	}

	/**
	 * On success turns the confirm button into the evaluate action (tag 4) without refetching,
	 * leaving the cancel button unchanged. On failure the error message is toasted.
	 */
	private void confirmReceipt() {
		StoreApi.confirmReceipt(orderId, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("确认收货...");
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				dismissLoading();
				showToast("订单已确认");
				confirmButton.setText("评价");
				confirmButton.setTag(4);
				titleHint.setText("订单已经完成，请评价以帮助我们提高服务质量。");
			}

			@Override
			public void onComplete(ApiException e) {
				dismissLoading();
				showToast(e.getMessage());
			}

		});

	}

	/**
	 * Ends the Analytics page started in onResume, using the same pageName.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(pageName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(pageName);
	}
}
