/*
 * Builds and submits a WeChat gift order for a single goods unit in one city. onCreate takes the
 * goods, city and unit from intent extras or from a deep-link JSON parameter, then requests the
 * order form; orderCallback stores the returned Checkout. Checkout drives bindOrderInfo,
 * refreshPriceView, refreshScoreView and autoSelectCoupon. The activity keeps the price state in
 * shared fields (unitPrice, promotionDiscount, couponDiscount, scoreDiscount, accessoryPrice,
 * giftCard), and refreshPriceView recomputes the total from them after every change. Confirming
 * needs a bound WeChat account and a login before submitOrder posts an OrderLine, and binding runs
 * from auth request through broadcast code, token, connectSns and profile load.
 */
package com.ixravex.app.Activity;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixravex.app.R;
import com.ixravex.app.View.CircleImageView;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.model.PriceRange;
import com.ixravex.app.model.OrderLine;
import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.SkuSpec;
import com.ixravex.app.model.SkuGroup2;
import com.ixravex.app.model.SnsAccount;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.WeixinProfile;
import com.ixravex.app.model.OrderDetail;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.Recipient;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.util.AppDialog.ClickListener;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.parser.Callback;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WeiXinOrderActivity extends BaseActivity {
    private final int sourceType = 1;

	/**
	 * onCreate fills this with the city name to build noticeText, which the deliverHint dialog
	 * shows; when the city lookup is blank, the dialog uses a shorter fixed message instead.
	 */
	private final String deliveryNotice = "「若多出实际运费，客服将自动退还」\n您选择的是[%s]的商品，请确保收礼人的地址在配送范围内，若需要订购其他城市，返回首页切换城市。";
	
    /**
     * submitOrder sends the first entry when the greeting box is blank, and the changeWords button
     * cycles with wordIndex % 6, so that modulus must stay equal to the six entries here.
     */
    private final String[] greetingWords = {
    		"我为你精心准备了礼物，快来看看你喜不喜欢，希望你能收下！",
    		"想念的话，说也说不完，关怀的心，永远不改变。送你一份小礼物，希望你喜欢！",
    		"难忘是你我纯洁的友情，可贵是永远不变的真情！送你一份小礼物，愿友谊长存！",
    		"你加了一岁，加了一份魅力，加了一份成熟，加了一份智慧，送你礼物祝你多加一份快乐！",
    		"看到它的时候我就觉得你会很喜欢，所以买来送给你，你喜欢吗？",
    		"有事没事常联系，送份礼物表心意！"
    };
    private IWXAPI wxApi;
    private Recipient shippingInfo;
    private OrderLine orderForm;
    private Checkout checkout;
    SkuSpec promotion;
    private Sku selectedCoupon;
    private PriceRange giftCard;
    private UserInfo userAccount;
    private SnsAccount boundWeixin;
    private int goodsId;
    private int cityId;
    private String unitId;
    private String unitName;
    private String goodsName;
    private int amount;
    private int maxNum = 0;
    /**
     * refreshPriceView overwrites this from the server's shipping fare on its first line, before
     * any total is shown; the fee is charged per item, multiplied by amount.
     */
    private int deliverFee = 30;
    private String cityName = "";
    private double unitPrice;
    private double payPrice;
    /**
     * Money off for the whole quantity, not per unit; refreshPriceView recomputes it only while
     * couponFlag is false and otherwise keeps its last value.
     */
    double promotionDiscount = 0;
    /**
     * Yuan taken off by points, set by refreshScoreView; it is zero whenever the points toggle is
     * off.
     */
    private double scoreDiscount = 0;
    private double couponDiscount = 0;
    /**
     * Per-item price of the chosen accessory option; the total adds it amount times.
     */
    private double accessoryPrice;
    private OrderNote accessory;
    private String mapUri;
    /**
     * Usually the selected coupon's id, but submitAfterLogin replaces it with the id that
     * applyCoupon returns, so it can differ from selectedCoupon.getId().
     */
    private int selectedCouponId;
    /**
     * Zero means no default coupon, and findDefaultCoupon then returns null straight away.
     */
    private int defaultCouponId;
    /**
     * Sent as the order's referrer; onCreate builds it, and orderCallback then replaces it with
     * the server's referrer.
     */
    private String requestTag;
    private String weixinAvatar = "";
    private CircleImageView weixinPhoto;
    private ImageView goodsImage;
    private TextView itemNameText;
    private TextView normHintText;
    private TextView numHintText;
    private TextView priceHintText;
    private TextView minNumText;
    private TextView addNumText;
    private TextView showNumText;
    private TextView deliverNumText;
    private TextView deliverPriceText;
    private TextView cityNameText;
    private TextView deliverHintText;
    private LinearLayout couponLayout;
    private LinearLayout weixinLayout;
    private TextView couponText;
    private TextView amountText;
    private TextView scoreText;
    private TextView weixinNameText;
    private TextView totalHint;
    private TextView accessoryPriceText;
    private TextView accessoryNumText;
    private TextView ecardHintText;
    private EditText greetingEdit;
    private TextView changeWordsText;
    private TextView actionButtonText;
    private Button confirmButton;
    private ToggleButton scoreToggle;
    private CheckBox showPriceBox;
    private CheckBox unknownGiftBox;
    private LinearLayout additionLayout;
    private TextView additionText;
    private String noticeText = "";
    /**
     * Raised before each use, so the first press of changeWords shows entry 1 rather than entry 0.
     */
    private int wordIndex = 0;
    private final String orderSource = "weixinorder";
    /**
     * Receives the authorization code and hands it to loadWeixinToken; abortBroadcast stops an
     * ordered broadcast from reaching lower-priority receivers once this screen has taken the
     * code.
     */
    private final BroadcastReceiver wxCodeReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent == null) {
    			return;
    		}
    		String code = intent.getStringExtra("code");
    		loadWeixinToken(code);
    		abortBroadcast();
    	}
    }; 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		// Result of openCouponSelect. An OK result with no coupon in the extras keeps the
    		// current selection and only redraws the totals.
    		if (requestCode == 30583) {
    			if (data == null || data.getSerializableExtra("data") == null) {
    				refreshPriceView();
    			} else {
    				selectedCoupon = (Sku) data.getSerializableExtra("data");
    				selectedCouponId = selectedCoupon.getId();
    				couponText.setText(selectedCoupon.getName());
    		 		couponDiscount = selectedCoupon.getValue();
    		 		// An exclusive coupon sets couponFlag, which makes refreshPriceView price from
    		 		// the original price and skip the promotion.
    		 		couponFlag = selectedCoupon.isExclusive();
    				refreshPriceView();
    			}
    		}
    		// Return from the login screen started by checkLoginAndSubmit; submission continues
    		// with the coupon exchange step.
    		if (requestCode == 17476) {
    			submitAfterLogin();
    		} 
    		if (requestCode == 21845) {
    			// The card's maxValue is subtracted from the total by refreshPriceView.
    			giftCard = (PriceRange) data.getSerializableExtra("card");
    			refreshPriceView();
    		}
    	}
    	
    	// The accessory picker from bindOrderInfo uses request code 1; unlike the codes above, its
    	// result is handled whatever the result code, as long as data came back.
    	if (requestCode == 1 && data != null) {
    		accessory = (OrderNote) data.getSerializableExtra("entity");
    		if (accessory != null) {
    			additionText.setText(accessory.getDescription());
 		        if (accessory.getSelection() != null) {
 		        // The price is per item, so the label shows it with " x amount", and
 		        // refreshPriceView adds amount times it to the total.
 		        accessoryPrice = accessory.getSelection().getPrice();
 		        if (accessoryPrice > 0) {
 		        	accessoryPriceText.setText("￥" + accessoryPrice);
 		        	accessoryPriceText.setTextColor(getResources().getColor(R.color.red));
 		        	accessoryNumText.setText(" x " + amount);
 		        	
 		        } else {
 		        	accessoryPriceText.setText("默认");
 		        	accessoryPriceText.setTextColor(getResources().getColor(R.color.dark));
 		        	accessoryNumText.setText(" x " +  amount);
 		        
 		        }
 		        refreshPriceView();
 		        }
    		}
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.order_weixin);
    	actionButtonText = (TextView) findViewById(R.id.actionButton);
    	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

    		public void onClick(View view) {
    			finish();
    		}
    	});
    	Intent intent = getIntent();
    	
    	// The -1 defaults are the sentinels that the validation below checks; a missing unitId is
    	// caught by the blank check there.
    	goodsId = intent.getIntExtra("goodsId", -1);
    	cityId = intent.getIntExtra("cityId", -1);
    	unitId = intent.getStringExtra("unitId");
    	unitName = intent.getStringExtra("unitName");
    	amount = intent.getIntExtra("amount", 1);
    	goodsName = intent.getStringExtra("goodsName");
    	requestTag = intent.getStringExtra("r");
    	// Upper bound that the addNum button clamps to.
    	maxNum = intent.getIntExtra("maxNum", 0);
    	defaultCouponId = intent.getIntExtra("defaultCouponId", 0);
    	shippingInfo = (Recipient) intent.getSerializableExtra("shipping");
    	weixinPhoto = (CircleImageView) findViewById(R.id.weixin_photo);
    	additionLayout = (LinearLayout) findViewById(R.id.layout_addition);
    	additionText = (TextView) findViewById(R.id.tv_addition);
    	accessoryPriceText = (TextView) findViewById(R.id.accessoryPrice);
    	accessoryNumText = (TextView) findViewById(R.id.accessoryNum);
    	ecardHintText = (TextView) findViewById(R.id.ecardHint);
    	orderForm = new OrderLine();
    	// hasBoundWeixin reads this cached profile, and bindWeixinAccount appends the new account
    	// to it and saves it.
    	userAccount = MyApplication.getInstance().getUserProfile();
    	// 微信API
    	wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
    	// 处理通过链接跳转传入的参数
    	Uri uri = intent.getData();	
    	// Every field below is overwritten from the link's JSON, and keys absent from it get
    	// optInt's 0 or optString's empty string rather than the extra values. A decode or parse
    	// exception leaves the extras in place, but requestTag has already taken the link's "r".
    	if (uri != null) {
            String params = uri.getQueryParameter("intent");
            requestTag = uri.getQueryParameter("r");
            try {
                final String p = URLDecoder.decode(params, "utf-8");
                JSONObject param = new JSONObject(p);
                goodsId = param.optInt("goodsId");
            	cityId = param.optInt("cityId");
            	unitId = param.optString("unitId");
            	unitName = param.optString("unitName");
            	amount = param.optInt("amount", 1);
            	goodsName = param.optString("goodsName");
            	maxNum = param.optInt("maxNum");
            	mapUri = param.optString("mapUri");
            		            
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}

        // A blank tag becomes just the source name, while a tag such as "home" becomes
        // "home...weixinorder".
        requestTag = StringUtils.isBlank(requestTag) ? orderSource : requestTag + "..." + orderSource;
    	// Views are bound before validation so the name, unit and quantity labels fill at once; on
    	// the error path the screen still closes right after.
    	bindViews();
    	
    	if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
    		showToast("请求参数错误");
    		finish();
    	} else {
    		// The city name feeds both the shipping notice here and the city label that
    		// refreshPriceView shows when shipping is charged.
    		cityName = CityDatabase.getInstance(this).getCityName(cityId);
    		if (StringUtils.isNotBlank(cityName)) {
    			noticeText = String.format(deliveryNotice, cityName);
    		}
    		// orderCallback is what first sets checkout, and every method that reads checkout
    		// depends on that response having arrived.
    		StoreApi.getWxOrderForm(goodsId, cityId, unitId, requestTag, orderCallback);
    	}
    	
    	// Registration runs on every path, including after finish() above, so the unregister in
    	// onDestroy always has a matching registration. From API 33 the receiver is kept
    	// unexported, and older versions restrict senders with a permission instead.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(wxCodeReceiver, new IntentFilter("com.octinn.weixin"), Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(wxCodeReceiver, new IntentFilter("com.octinn.weixin"), MyApplication.BROADCAST_PERMISSION, null);
    	}

		}
    
	@Override
	protected void onDestroy() {
		unregisterReceiver(wxCodeReceiver);
		super.onDestroy();
	}

    /**
     * Asks the WeChat app for a user-info authorization; the code this screen uses arrives through
     * wxCodeReceiver, which passes it to loadWeixinToken.
     */
    private void requestWeixinAuth() {
    	SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";	
		req.state = "bond";
		wxApi.sendReq(req);	
	}
    
    /**
     * Checks only the cached userAccount, not the server, and as a side effect stores the matching
     * account in boundWeixin.
     */
    private boolean hasBoundWeixin() {
    	ArrayList<SnsAccount> accounts = userAccount.getSnsAccounts();
		boundWeixin = findWeixinByType(SnsAccount.TYPE_WEIXIN, accounts);
		if (boundWeixin != null) {
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * Called after quantity changes so the " x amount" label follows amount; a non-positive price
     * shows the default label in the dark colour.
     */
    private void refreshAccessoryView() {
    	if (accessoryPrice > 0) {
    		accessoryPriceText.setText("￥" + accessoryPrice);
    		accessoryPriceText.setTextColor(getResources().getColor(R.color.red));
            accessoryNumText.setText(" x " + amount);
		  } else {
			  accessoryPriceText.setText("默认");
			  accessoryPriceText.setTextColor(getResources().getColor(R.color.dark));
			  accessoryNumText.setText(" x " +  amount);
		 }
    }
    /**
     * When no user is logged in, the login screen's OK result reaches onActivityResult, which
     * continues with submitAfterLogin rather than submitting directly.
     */
    private void checkLoginAndSubmit() {
		if (MyApplication.getInstance().isLoggedIn()) {
			submitOrder();
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);	
			startActivityForResult(intent, 17476);				
		}	
	}
    
    /**
     * 提交订单
     */
    private void submitOrder() {
		// payPrice + couponDiscount is the total before the coupon, the same base that
		// openCouponSelect and autoSelectCoupon compare with getMinCharge. For example, a coupon
		// that needs 100 against a 90 pre-coupon total opens this dialog, which lets the user
		// reselect or drop the coupon and resubmit.
		int couponId  = selectedCoupon != null ? selectedCouponId : 0;
		if (couponId != 0 && selectedCoupon != null 
				&& selectedCoupon.getMinCharge() > payPrice + couponDiscount) {
			DialogHelper.showTwoButtonDialog(this, "",
					"您所选择的优惠券不能用于此物品", "重新选择",new ClickListener() {
						
						public void onClick2(int n) {
							openCouponSelect();
							
						}
					}, "不用优惠券下单",new ClickListener() {
						
						public void onClick2(int n) {
							selectedCouponId = 0;
							selectedCoupon = null;
							couponFlag = false;
							refreshPriceView();
							submitOrder();
							
						}
					});
			return;
		}
    
    	orderForm.setGoodsId(goodsId);
    	orderForm.setQuantity(amount);	
    	orderForm.setCityId(cityId);
    	orderForm.setUnitId(unitId);
    	if (promotion != null) {
    		// The payment type comes from the first promotion spec's sort order, and the field is
    		// left unset when there is no promotion.
    		orderForm.setPayType(promotion.getSortOrder());
    	}
    	if (giftCard != null) {
    		orderForm.setCard(giftCard.getLabel());
    	}
    	if (selectedCoupon != null) {
    		orderForm.setCouponId(selectedCouponId);
        }
    	orderForm.setReferrer(requestTag);
    	// The server takes these checkboxes as 1 or 0, and checking the unknown-gift box has
    	// already forced show-price off.
    	orderForm.setShowPrice(showPriceBox.isChecked() ? 1 : 0);
    	orderForm.setUnknownGift(unknownGiftBox.isChecked() ? 1 : 0);
    	String greeting = greetingEdit.getText().toString().trim();
    	greeting = StringUtils.isBlank(greeting) ? greetingWords[0] : greeting;
    	orderForm.setGreeting(greeting);
    	// When points are on, the whole balance from checkout is sent, not the capped
    	// scoreDiscount that refreshScoreView computed.
    	if (scoreToggle.isChecked()) {
    		orderForm.setUseScore(checkout.getUserScore()); 
    	} else {
    		orderForm.setUseScore(0);
    	}

    	StoreApi.createWxPayOrder(orderForm, new Callback<OrderDetail>() {
			
			public void onStart() {
				showLoading("提交订单...");
			}
			
			// The order was created. The activity announces the change with a broadcast and copies
			// the locally computed payPrice into the detail as text before handing it to the
			// confirmation screen, then closes itself.
			public void onProgress(int progress, OrderDetail detail) {
				dismissLoading();
				Intent intent = new Intent("com.gift.notice.changed");
	    		sendBroadcast(intent);
	    		Analytics.onEvent(getApplicationContext(), "wxPostOrderForm");
	    		detail.setPayPrice(payPrice + "");
				Intent orderIntent = new Intent(getApplicationContext(), WeixinOrderConfirmActivity.class);
	    		orderIntent.putExtra("fromOrder", true);
	    		orderIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    		orderIntent.putExtra("amount", amount);
				orderIntent.putExtra("entity", detail);
				startActivity(orderIntent);
				finish();
			}
			
			// Retry calls submitOrder again, which re-runs the coupon minimum check before
			// posting.
			public void onComplete(ApiException e) {
				dismissLoading();
				DialogHelper.showTwoButtonDialog(WeiXinOrderActivity.this, "提示", e.getMessage(), "重试", new ClickListener() {
					public void onClick2(int n) {
						submitOrder();
			
					}
				}, "退出", new ClickListener() {
					public void onClick2(int n) {
						finish();
					}
					
				});
				
			}
		});
    }
    
    /**
     * Needs checkout loaded, since it passes the server coupon list along with the pre-coupon
     * total as "price"; the result returns to onActivityResult.
     */
    private void openCouponSelect() {
    	Intent intent = new Intent();
    	intent.setClass(WeiXinOrderActivity.this, ExchangeCouponsActivity.class);
    	int selectedId = selectedCoupon == null ? 0 : selectedCoupon.getId();
    	intent.putExtra("selected", selectedId);
    	intent.putExtra("price", payPrice + couponDiscount);
    	intent.putExtra("goodsId", "" + goodsId);
    	intent.putExtra("unitId", unitId);
    	intent.putExtra("couponResp", checkout.getCoupons());
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	// FragmentActivity takes request codes of 16 bits only (489335 threw).
    	startActivityForResult(intent, 30583);
    }
    
    /**
     * True while an exclusive coupon is chosen; refreshPriceView then uses the original price and
     * leaves promotionDiscount as it was.
     */
    private boolean couponFlag = false;
	/**
	 * Recomputes the total from the shared price fields. The order matters: shipping, unit price
	 * and promotion first, then a pre-accessory total for the coupon check, then points, then the
	 * final total with accessories and gift card.
	 */
	private void refreshPriceView() {
    	deliverFee = checkout.getShippingFare();
		// A zero fare shows the nationwide free-shipping text and hides the fee and the
		// multiplier.
		if (deliverFee == 0) {
	 		deliverPriceText.setText("");
	 		cityNameText.setText("全国包邮");
	 		deliverNumText.setText("");
	 	} else {
	 		deliverPriceText.setText("￥" + deliverFee);
	 		cityNameText.setText(cityName);
	 		deliverNumText.setText(" x " +  amount);
	 	}
		
		if (!couponFlag) {
			unitPrice = checkout.getPrice();
			priceHintText.setText("￥" + unitPrice);
		 	if (promotion != null ) {
		 		// The spec's getPrice holds the promotion type and getUnit its parameter, and a
		 		// blank parameter leaves promotionDiscount unchanged.
		 		int promotionType = promotion.getPrice();
		 		String promotionParam = promotion.getUnit();
		 		if (StringUtils.isNotBlank(promotionParam)) {
		 			// 0: 直减金额，1: 折扣，2: 按数量阶梯直减，3: 按数量阶梯折扣
		 			if (promotionType == 0 ) {
		 				promotionDiscount = Double.valueOf(promotionParam);
		 			} else if (promotionType == 1) {
		 				double discount = Double.valueOf(promotionParam);
		 				// The parameter is a price multiplier, so 0.8 at unit price 100 with
		 				// amount 2 gives (1 - 0.8) * 100 * 2 = 40 off; a multiplier of 0 counts as
		 				// no promotion.
		 				promotionDiscount = (1 - discount) *unitPrice * amount;
		 				if (discount == 0) {
		 					promotionDiscount = 0;
		 				} 		 					
		 			} else if (promotionType == 2) {
		 				// Tiered money off, so "2:5;5:15" with amount 3 gives 5 off.
		 				promotionDiscount = calcPromotionDiscount(promotionParam, amount);	
		 			} else if (promotionType == 3) {
		 				// Tiered multiplier; when no tier is reached calcPromotionDiscount returns
		 				// 0, which the check below turns into no discount.
		 				double discount = calcPromotionDiscount(promotionParam, amount);
		 				promotionDiscount = (1 - discount) *unitPrice * amount;
		 				if (discount == 0) {
		 					promotionDiscount = 0;
		 				}
		 			}
		 		}
		 	}
		} else {
			unitPrice = checkout.getOriPrice();
			priceHintText.setText("￥" + unitPrice);
		}
	 	
	 	// The first pass leaves out accessories and uses the previous scoreDiscount; it only
	 	// serves the coupon minimum check below.
	 	payPrice = unitPrice * amount + deliverFee * amount - scoreDiscount - couponDiscount - promotionDiscount;

	 	if (selectedCoupon != null) {
	 		// Adding couponDiscount back gives the pre-coupon total; if it falls below the minimum
	 		// charge, the coupon is dropped and its label reset.
	 		if (selectedCoupon.getMinCharge() > payPrice + couponDiscount) {
	 			couponDiscount = 0;
	 			couponText.setText("未使用");
	 			selectedCoupon = null;
	 		} else {
	 			couponDiscount = selectedCoupon.getValue();
	 		} 
	 		
	 	} else {
	 		couponDiscount = 0;
	 		couponText.setText("未使用");
	 	}

	 	// Runs between the passes so points are capped against the coupon- and promotion-reduced
	 	// base, and the next line uses the new scoreDiscount.
	 	refreshScoreView();
	 	
	 	// For example, unit price 100, amount 2 and fee 10 with an accessory of 5 and no discounts
	 	// give 200 + 20 + 10 = 230.
	 	payPrice = unitPrice * amount + deliverFee * amount - scoreDiscount - couponDiscount - promotionDiscount + amount * accessoryPrice;
	 	
	 	// The hint shows how much of the card is used: a 150 total with a 100 card shows 100 and
	 	// leaves 50 to pay, while a 200 card shows 150 and leaves 0.
	 	if (giftCard != null) {
	 		double cardAvailable = giftCard.getMaxValue();
	 		ecardHintText.setText("￥" + Math.min(payPrice, giftCard.getMaxValue()));
	 		// 储值卡额度大于总价时应付为0，否则扣除储值卡额度。
	 		payPrice = cardAvailable > payPrice ? 0 :  payPrice - cardAvailable;
	 	} else {
	 		ecardHintText.setText("未使用");
	 	}
	 	
	 	// Discounts can exceed the price, so the total never goes below zero.
	 	if (payPrice < 0) {
	 		payPrice = 0;
	 	}
	 	amountText.setText("￥" + formatPrice(payPrice));
	 	totalHint.setText(String.format("共%d件， 总金额: ", amount));
	 	numHintText.setText(" x " + amount);
    }
    
    private void previewGoodsImage() {
		// Without a picture there is nothing to preview. The gallery gets the image's screen
		// position and size, along with the same size suffix that bindOrderInfo uses to show it.
		if (TextUtils.isEmpty(checkout.getPic())) {
			return;
		}
		int[] location = new int[2];
		ArrayList<String> list = new ArrayList<String>();
		String suffix = "?imageView/2/w/640";
		list.add(checkout.getPic() + suffix);
    	goodsImage.getLocationOnScreen(location);
    	Intent intent = new Intent(this, GalleryActivity.class);
    	intent.putStringArrayListExtra("urls", list);
    	int[] scales = {goodsImage.getWidth(), goodsImage.getHeight()};
    	intent.putExtra("scales", scales);
    	intent.putExtra("position", 0);
    	intent.putExtra("locations", location);
    	intent.putExtra("suffix", suffix);		
    	startActivity(intent);
	}
    
    /**
     * Shown by the back key. "Continue" asks for the form again only if it never loaded, and
     * "later" closes the screen.
     */
    private void confirmLeave() {
    	DialogHelper.showTwoButtonDialog(
				this, 
				"提示","\n 确定要放弃填写订单吗？\n",
				"继续填写",new ClickListener() {
					
					public void onClick2(int n) {
						if (checkout == null) {
							StoreApi.getWxOrderForm(goodsId, cityId, unitId, requestTag, orderCallback);
						}
					}
				}, "稍后再订", new ClickListener() {
					
					public void onClick2(int n) {
						finish();
					}
				}, null);
    }
    
    /**
     * Always two decimals, so 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private String formatPrice(double price) {
    	DecimalFormat decimalFormat = new DecimalFormat("0.00");
    	return decimalFormat.format(price);
    }
    /**
     * Retry repeats the form request, whose result again goes through orderCallback.
     */
    private void showRetryDialog(String message) {
    	DialogHelper.showTwoButtonDialog(this, message, "重试", new ClickListener() {
			
			public void onClick2(int n) {

				StoreApi.getWxOrderForm(goodsId, cityId, unitId, requestTag, orderCallback);
			}
		}, "返回", new ClickListener() {
			
			public void onClick2(int n) {
			
				finish();
			}
		});
    }
    
    private Callback<Checkout> orderCallback = new Callback<Checkout>() {

		public void onStart() {
			// The form and action bar stay hidden until a Checkout arrives, so nothing can be
			// tapped against a null checkout.
			findViewById(R.id.container).setVisibility(View.INVISIBLE);
			findViewById(R.id.action).setVisibility(View.INVISIBLE);
			showLoading("正在生成订单");
		}

		public void onProgress(int progress, Checkout resp) {
			// Ignores a response that comes back after the screen has started closing.
			if (isFinishing()) {
				return;
			}
			dismissLoading();
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.action).setVisibility(View.VISIBLE);
			checkout = resp;
			// The server's referrer replaces the local tag and is the one submitOrder sends.
			requestTag = checkout.getReferrer();
			bindOrderInfo();
			// The header button becomes "说明" only when the server supplies a description URL,
			// which then opens in WebBrowserActivity.
			if (checkout != null && StringUtils.isNotBlank(checkout.getDescUrl())) {
				actionButtonText.setText("说明");
				actionButtonText.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(WeiXinOrderActivity.this, WebBrowserActivity.class);
						intent.putExtra("url", checkout.getDescUrl());
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					
				});
			}
		}

		public void onComplete(ApiException e) {
			dismissLoading();
			showRetryDialog(e.getMessage());

		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.image_hint:
				previewGoodsImage();
				break;
			case R.id.deliverHint:
				DialogHelper.showMessageDialog(WeiXinOrderActivity.this, "运费提示", StringUtils.isNotBlank(noticeText) ? noticeText : "若有多出的实际运费，客服将自动退还", "知道了");
				break;
			case R.id.couponselect:
				openCouponSelect();	
				break;
			case R.id.confirm:

				// Ordering requires a bound WeChat account first, then a login.
				if (hasBoundWeixin()) {
					checkLoginAndSubmit();	
				} else {
					showToast("微信送礼必须先绑定微信！");
				}
				
				break;		
			case R.id.minNum:
				// Quantity never drops below 1; the totals and the accessory multiplier are
				// redrawn for the new amount.
				amount--;
				amount = amount <= 0 ? 1 : amount;
				showNumText.setText("" + amount);
				refreshPriceView(); 
				refreshAccessoryView();
				break;
			case R.id.addNum:
				amount++;
				// Going past maxNum snaps back to it and tells the user the limit was reached.
				if (amount > maxNum) {
					amount = maxNum;
					showToast("超过了此规格最大购买限度");
				}
				refreshPriceView(); 
				showNumText.setText("" + amount);
				refreshAccessoryView();
				break;
			case R.id.weixinLayout:
				requestWeixinAuth();
				break;
			case R.id.changeWords:
				wordIndex++;
				// With six greetings, presses 1 to 6 show entries 1, 2, 3, 4, 5, 0.
				greetingEdit.setText(greetingWords[wordIndex % 6]);
				break;
			default:
				break;
			}
		}
		
	};
	
 /**
  * Runs once per loaded form. It sets the price and image, picks the first promotion spec and
  * computes totals before autoSelectCoupon, because that method compares the coupon minimum
  * against payPrice.
  */
 private void bindOrderInfo() {
 	unitPrice = checkout.getPrice();

 	priceHintText.setText("￥" + unitPrice);
     ImageHelper.getInstance().display(
     		checkout.getPic() + "?imageView/2/w/640", goodsImage, 0);
     
     refreshNotice();
     SkuGroup2 promotionGroup = checkout.getShSpec();
     if (promotionGroup != null && promotionGroup.getSpecs() != null) {
     	// Only the first spec in the group is used as the promotion here and in refreshScoreView.
     	promotion = promotionGroup.getSpecs().get(0);
     }
     refreshPriceView();
		
     if (checkout.getAccessories() != null) {
     	accessory = checkout.getAccessories();
  	    additionLayout.setVisibility(View.VISIBLE);             
        additionText.setText(accessory.getDescription());
        additionLayout.setOnClickListener(new View.OnClickListener() {
      	public void onClick(View view) {
            Intent addIntent = new Intent(getApplicationContext(), OrderAdditionActivity.class);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            addIntent.putExtra("entity", accessory);
            startActivityForResult(addIntent, 1);
          }
        });
        TextView title = (TextView) findViewById(R.id.accessoryTitle);
        int type = accessory.getType();
        // Accessory type 1 is titled tableware/candles/card and types 2 and 3 just card; any other
        // type keeps the layout's title.
        if (type == 1) {
        	title.setText("餐具/蜡烛/贺卡");
        } else if (type == 2 || type == 3) {
        	title.setText("贺卡");
        }
      } else {
     	 additionLayout.setVisibility(View.GONE);
      }
      autoSelectCoupon();
}
 
 
 /**
  * Selects the default coupon only when the promotion allows coupons (position 1), the coupon is
  * in the server list and not disabled, and its minimum charge is met by the pre-coupon total.
  */
 private void autoSelectCoupon() {
	SkuGroup2 group = checkout.getShSpec();
 	if (group == null || group.getSpecs() == null) {
 		return;
 	}
 	promotion = group.getSpecs().get(0);
 	if (promotion.getPosition() != 1) {
 		return;
 	}
 	Sku coupon = findDefaultCoupon();
  	 
 	if (coupon != null && !coupon.isDisabled() && coupon.getMinCharge() <= payPrice + couponDiscount) {
   		selectedCoupon = coupon;
   		// findDefaultCoupon matched on defaultCouponId, so this equals the coupon's own id.
   		selectedCouponId = defaultCouponId;
   		couponFlag = selectedCoupon.isExclusive();
  		couponText.setText(selectedCoupon.getName());
    	couponDiscount = selectedCoupon.getValue();
    	refreshPriceView();
   	}
 }
    
    
    /**
     * The notice is hidden when blank; text of more than one line is left-aligned, otherwise
     * centred.
     */
    private void refreshNotice() {
    	TextView amount = (TextView) findViewById(R.id.notice);
    	String notice = checkout.getNotice();
    	amount.setVisibility(StringUtils.isNotBlank(notice) ? View.VISIBLE : View.GONE);
        amount.setText(notice);
        amount.setGravity(amount.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
    }
    
 	/**
 	 * Sets scoreDiscount and the coupon and points labels. With no promotion spec, both coupons
 	 * and points are turned off.
 	 */
 	private void refreshScoreView() {
 		SkuGroup2 group = checkout.getShSpec();
 	 	if (group == null || group.getSpecs() == null) {
 	 		couponLayout.setClickable(false);
 	 		couponText.setText("本商品不支持优惠券");
 	 		scoreToggle.setClickable(false);
 	 		scoreText.setText("本商品不支持积分兑换");
 	 		return;
 	 	}
 	 	promotion = group.getSpecs().get(0);
 	 	// Position 1 is what enables coupons for this goods.
 	 	if (promotion.getPosition() != 1) {
 	 		couponLayout.setClickable(false);
 	 		couponText.setText("本商品不支持优惠券"); 	
 	 	}
 	 	// Quantity 1 on the spec enables points, and any other value hides the points row.
 	 	if (promotion.getQuantity() != 1) {
 	 		scoreToggle.setClickable(false);
 	 		scoreText.setText("本商品不支持积分兑换");
 	 		findViewById(R.id.scoreLayout).setVisibility(View.GONE);
 	 		findViewById(R.id.scoreLayoutDivider).setVisibility(View.GONE);

 	 	} else {
 	 		// Below 100 points there is nothing to redeem, since every branch below converts 100
 	 		// points to 1 yuan.
 	 		if (checkout.getUserScore() == 0 || checkout.getUserScore() < 100) {
 		 		scoreToggle.setClickable(false);
 		 		scoreText.setText("无可用积分");
 		 		findViewById(R.id.scoreLayout).setVisibility(View.GONE);
 		 		findViewById(R.id.scoreLayoutDivider).setVisibility(View.GONE);
 		 		return;
 		 	}
 	 		// discountRatio == -1 的情况为 不受比例限制 的积分抵扣
 	 		if (checkout.getUserScoreRatio() != -1) {
 	 			// The cap is a share of the reduced total in whole yuan, written as points. A 230
 	 			// base at ratio 0.1 allows floor(23) * 100 = 2300 points, so a 1500-point balance
 	 			// gives floor(min(23, 15)) = 15 yuan off.
 	 			double maxScore = Math.floor((unitPrice * amount + deliverFee * amount + amount * accessoryPrice - couponDiscount - promotionDiscount) * checkout.getUserScoreRatio()) * 100 ;
 	 			double maxDiscount = checkout.getUserScore() * 1.0;
 	 			scoreDiscount = Math.floor(Math.min(maxScore / 100, maxDiscount / 100));
 	 			scoreText.setText("" + String.format("可用%s积分抵%s元", "" + Math.min(maxDiscount, maxScore), 
 		 				Math.floor(Math.min(maxDiscount, maxScore) / 100 )));
 	 		} else {
 	 			// A ratio of -1 lets the whole balance count, at 100 points per yuan.
 	 			scoreDiscount = checkout.getUserScore() / 100;
 	 			scoreText.setText(String.format("可用%s积分抵%s元", "" +checkout.getUserScore(), 
 	 				formatPrice(Math.floor(checkout.getUserScore() / 100))));
 	 		}
 	 		// The label still shows what could be redeemed, but the discount counts only while the
 	 		// toggle is on.
 	 		if (!scoreToggle.isChecked()) {
 	 			scoreDiscount = 0;
 	 		}
 	 	}
 	}
    
    /**
     * Returns null when no default id is set or the server list is null or empty, and otherwise
     * the first coupon whose id matches.
     */
    private Sku findDefaultCoupon() {
    	if (defaultCouponId == 0 || checkout.getCoupons() == null 
    			|| checkout.getCoupons().getCoupons() == null
    			|| checkout.getCoupons().getCoupons().size() == 0) {
    		return null;
    	}
    	
    	for (Sku itr : checkout.getCoupons().getCoupons()) {
    		if (itr.getId() == defaultCouponId) {
    			return itr;
    		}
    	}
   	return null;
    }
    
	private void bindViews() {
		goodsImage = (ImageView) findViewById(R.id.image_hint);
		itemNameText = (TextView) findViewById(R.id.itemName);
		normHintText = (TextView) findViewById(R.id.norm_hint);
		numHintText = (TextView) findViewById(R.id.num_hint);
		priceHintText = (TextView) findViewById(R.id.price_hint);
		minNumText = (TextView) findViewById(R.id.minNum);
		showNumText = (TextView) findViewById(R.id.showNum);
		addNumText = (TextView) findViewById(R.id.addNum);
		deliverPriceText = (TextView) findViewById(R.id.deliverPrice);
		deliverNumText = (TextView) findViewById(R.id.deliverNum);
		cityNameText = (TextView) findViewById(R.id.cityName);
		deliverHintText = (TextView) findViewById(R.id.deliverHint);
		couponLayout = (LinearLayout) findViewById(R.id.couponselect);
		couponText = (TextView) findViewById(R.id.tv_coupon);	
		scoreText = (TextView) findViewById(R.id.tv_score);
		scoreToggle = (ToggleButton) findViewById(R.id.toggle);
		weixinNameText = (TextView)findViewById(R.id.tv_weixinName);
		amountText = (TextView) findViewById(R.id.tv_amount);
		totalHint = (TextView) findViewById(R.id.amountHint);
		confirmButton = (Button) findViewById(R.id.confirm);
		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		greetingEdit = (EditText) findViewById(R.id.greeting);
		changeWordsText = (TextView) findViewById(R.id.changeWords);
		// Underlines the "换句词儿" link.
		changeWordsText.setText(Html.fromHtml("<u>换句词儿</u>"));
		numHintText.setText(" x " + amount);
		itemNameText.setText(goodsName);
		normHintText.setText(String.format("规格：%s", unitName));
		showNumText.setText(String.format("%d", amount));
		showPriceBox = (CheckBox) findViewById(R.id.showPricetoggle);
        unknownGiftBox = (CheckBox) findViewById(R.id.unKnownGiftHint);
        // Checking the unknown-gift box clears and locks show-price; unchecking it unlocks
        // show-price but leaves it unchecked.
        unknownGiftBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		public void onCheckedChanged(CompoundButton button, boolean checked) {
    			if (checked) {
    				showPriceBox.setChecked(false);
    				showPriceBox.setClickable(false);
    			} else {
    				showPriceBox.setClickable(true);
    			}
    		}
    	});
		
		goodsImage.setOnClickListener(clickListener);
		minNumText.setOnClickListener(clickListener);
		addNumText.setOnClickListener(clickListener);
		deliverHintText.setOnClickListener(clickListener);
		couponLayout.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		weixinLayout.setOnClickListener(clickListener);
		changeWordsText.setOnClickListener(clickListener);
		
		// The points toggle only triggers a recompute, since refreshScoreView reads the toggle
		// state itself.
		scoreToggle.setOnCheckedChangeListener(checkListener);

    	refreshAccessoryView();
    	refreshWeixinBinding();
    	
	}
	
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			refreshPriceView();
		}
	};

    /**
     * Also called after a profile load, which hides the bind row once the new account is cached.
     */
    private void refreshWeixinBinding() {
    	if (hasBoundWeixin()) {
    		weixinLayout.setVisibility(View.GONE);
    	} else {
    		weixinLayout.setVisibility(View.VISIBLE);
    		weixinLayout.setClickable(true);
    		weixinNameText.setText(Html.fromHtml("<u>点击绑定微信<u>"));
    	}
    }

	/**
	 * A visible coupon with a scope is first exchanged through applyCoupon, and the first returned
	 * id replaces selectedCouponId before submitting; otherwise it submits at once.
	 */
	public void submitAfterLogin() {
		if (selectedCoupon != null && selectedCoupon.isVisible() 
				&& StringUtils.isNotBlank(selectedCoupon.getScope())) {
			StoreApi.applyCoupon(selectedCoupon.getScope(), goodsId + "", unitId, new Callback<SkuList>() {
				public void onStart() {
				}

				public void onProgress(int resultCode, SkuList list) {
					// An empty result leaves the order unsent and only shows an unknown-error
					// toast.
					if (list != null && list.getSkus() != null && list.getSkus().size() != 0) {
						selectedCouponId = list.getSkus().get(0).getId();
						submitOrder();
					} else {
						showToast("未知错误");
					}
				}

				// On failure the coupon is labelled expired and its discount zeroed, but it stays
				// selected.
				public void onComplete(ApiException e) {
					showToast(e.getMessage());
					couponText.setText("优惠券已过期");
					couponDiscount = 0;
				}
			});
		} else {
			submitOrder();
		}
	}

	/**
	 * Parses "threshold:value" pairs split by ";" and returns the value of the highest threshold
	 * not above amount. For example, "2:5;5:15" gives 0 for amount 1, 5 for 3 and 15 for 6.
	 */
	public double calcPromotionDiscount(String salesRule, int amount) {
		LinkedHashMap<Integer,Double> map = new LinkedHashMap<Integer, Double>();
		String[] itemArr = salesRule.split(";");
		ArrayList<Integer> numList = new ArrayList<Integer>();
		for (String item : itemArr) {
		    if (item.contains(":")) {
		        String[] itemChildArr = item.split(":");
		        // Items without ":" or with nothing after it are skipped, while non-numeric parts
		        // throw NumberFormatException.
		        if (itemChildArr.length > 1) {
		            int n = Integer.valueOf(itemChildArr[0]);
		            double dis = Double.valueOf(itemChildArr[1]);
		            numList.add(n);
		            // A repeated threshold keeps its later value in the map, and the duplicate in
		            // numList then reads that same value.
		            map.put(n, dis);
		        }
		    }
		}
		if (numList.size() != 0) {
		    double maxDiscount = 0;
		    Collections.sort(numList);
		    for (int num : numList) {
		        double discount = map.get(num);
		        // Thresholds are sorted ascending, so the first one above amount ends the scan.
		        if (num > amount) {
		        	break;
		        }
		        maxDiscount = discount;
		    }
		    return maxDiscount;
		}
		return 0;
	}
	

	/**
	 * Returns the first account of the given type, or null for a null or empty list.
	 */
	public SnsAccount findWeixinByType(int type, ArrayList<SnsAccount> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		for (SnsAccount obj : list) {
			if (obj.getType() == type) {
				return obj;
			}
		}
		return null;
	}
	
	/**
	 * Links the WeChat identity to the user's account on the server. On success it records the
	 * account locally and loads the WeChat profile.
	 */
	public void bindWeixinAccount(final int type, final String openId, final String accessToken, boolean override) {
		StoreApi.connectSns(type, openId, accessToken, override, new Callback<RawJson>() {

			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int arg0, RawJson arg1) {
				dismissLoading();
				SnsAccount account = new SnsAccount();
				account.setType(type);
				account.setOpenId(openId + "");
				// The cached profile is saved so hasBoundWeixin sees the binding without another
				// request.
				userAccount.addSnsAccount(account);
				AppPreferences.saveUser(getApplicationContext(), userAccount);
				loadWeixinProfile(accessToken, openId);
			}

			@Override
			public void onComplete(ApiException e) {
				dismissLoading();
				// A 409 lets the user retry with override set to true; any other error closes the
				// loading dialog and shows nothing.
				if (e.getCode() == 409) {
					DialogHelper.showTwoButtonDialog(WeiXinOrderActivity.this, "", e.getMessage(), "修改", new ClickListener() {
						@Override
						public void onClick2(int n) {
							bindWeixinAccount(type, openId, accessToken, true);
							
						}
					}, "取消", null);
					
				}
				
			}
		});
	}
	
	/**
	 * Exchanges the authorization code for an access token and open id.
	 */
	public void loadWeixinToken(String code) {
		StoreApi.getWeixinToken(code,new Callback<RawJson>() {

			public void onStart() {
			}

			@Override
			public void onProgress(int arg0, RawJson arg1) {
				if (arg1 == null) {
					return;
				}
				String accessToken = arg1.getValue("access_token");
				String openId = arg1.getValue("openid");
				// Binding starts only when both values are present.
				if (!StringUtils.isBlank(accessToken) && !StringUtils.isBlank(openId)) {
					bindWeixinAccount(SnsAccount.TYPE_WEIXIN, openId, accessToken, false);
					
				}
			}

			@Override
			public void onComplete(ApiException e) {
			}
		});
	}
	
	/**
	 * Shows the WeChat avatar and then re-checks the binding, which hides the bind row.
	 */
	public void loadWeixinProfile(final String token, final String openId) {
		StoreApi.getWeixinUserInfo(token, openId, new Callback<WeixinProfile>() {
			public void onStart() {
			}

			@Override
			public void onProgress(int arg0, WeixinProfile profile) {
				weixinAvatar = profile.getAvatar();
				ImageHelper.getInstance().display(profile.getPhotoUrl(), weixinPhoto);
				refreshWeixinBinding();
			}
			
			@Override
			public void onComplete(ApiException e) {
				WeiXinOrderActivity.this.showToast("获取微信呢称失败");	
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the leave confirmation instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmLeave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name.
		Analytics.onPageEnd(this.getLocalClassName());		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this.getLocalClassName());
	}
}
