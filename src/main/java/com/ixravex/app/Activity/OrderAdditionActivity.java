/*
 * Lets the user pick paid and free extras for an order item (dishware sets, candles, digit
 * candles, a chocolate message and a greeting card) and returns the choice to the caller. onCreate
 * reads an OrderNote from the "entity" extra and any earlier Selection attached to it. bindViews
 * then shows only the sections whose price or free count is non-zero and restores the earlier
 * choices. Plus/minus clicks and toggles change counters and per-item prices, and updateTotal
 * recomputes the displayed sum after each change. The back and confirm buttons both call
 * returnResult, which builds a new Selection, attaches it to the OrderNote and finishes with
 * RESULT_OK.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixravex.app.R;
import com.ixravex.app.View.AdditionNumImg;
import com.ixravex.app.View.MyGridView;
import com.ixravex.app.View.NumberPickerDialog;
import com.ixravex.app.model.DigitalCandleAccessory;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.Selection;
import com.ixravex.app.model.ShareOption;
import com.ixravex.app.model.ShippingRate;
import com.ixravex.app.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAdditionActivity extends BaseActivity implements OnClickListener {

	private final String tag = "OrderAdditionActivity";
	/**
	 * Spec passed in by the caller. bindViews reads section data from it, and returnResult sends
	 * it back with the new Selection attached.
	 */
	OrderNote orderSpec;
	/**
	 * Earlier Selection taken from the OrderNote, or null on a first visit. Only bindViews reads
	 * it, to prefill counts, digits and texts.
	 */
	private Selection orderRecord;
	String className = "OrderAdditionActivity";
	private int canjuCount;
	private TextView canjuNumTv;

	private int candleCount;
	private TextView candleNumTv;

	private int digitalCandleCount;
	private TextView digitalCandleNumTv;
	private MyGridView chargeNumGrid;
	private DigitAdapter chargeNumAdapter;
	private MyGridView freeNumGrid;
	private DigitAdapter freeNumAdapter;

	EditText chocolateMsg;
	/**
	 * Prices stay 0.0 for hidden sections, so those sections add nothing in updateTotal.
	 * chocolatePrice and cardPrice hold the full price only while their paid toggle is checked.
	 */
	private double canjuPrice = 0.0;
	private double candlePrice = 0.0;
	private double digitalCandlePrice = 0.0;
	private double chocolatePrice = 0.0;
	private double cardPrice = 0.0;

	EditText cardMsg;
	EditText cardName;
	ToggleButton chargeCardButton;
	ToggleButton chargeChocolateButton;

	// 格式化价格
	private String formatPrice(double price) {
		String priceStr;
		// The pattern 0.00 always gives two decimals, e.g. 12 becomes "12.00" and 3.5 becomes
		// "3.50".
		DecimalFormat df2 = new DecimalFormat("0.00");
		priceStr = df2.format(price);
		return priceStr;
	}

	/**
	 * A slot counts as filled only when it holds 0 to 9. DigitAdapter uses -1 for a slot the user
	 * has not picked yet.
	 */
	private boolean isValidDigit(int digit) {
		return digit >= 0 && digit <= 9;
	}

	/**
	 * Runs once from onCreate after orderSpec and orderRecord are set. Each section is shown only
	 * when its price is non-zero or, for digit candles, chocolate and card, when a free count
	 * exists. Its price is stored for updateTotal and earlier choices from orderRecord are
	 * restored.
	 */
	private void bindViews() {
		TextView tipsPanel = (TextView) findViewById(R.id.tips);
		tipsPanel.setText(orderSpec.getNote());
		tipsPanel.setVisibility(StringUtils.isBlank(orderSpec.getNote()) ? View.GONE : View.VISIBLE);
		// 收费餐具
		ShippingRate canjuInfo = orderSpec.getDishware();
		// Dishware is priced per set. The count starts at 0 unless an earlier Selection supplies
		// it.
		if (canjuInfo != null && !isZeroPrice(canjuInfo.getUnitPrice())) {

			findViewById(R.id.shoufeiCanjuLayout).setVisibility(View.VISIBLE);

			TextView canjuPriceTv = (TextView) findViewById(R.id.shoufeiCanjuPrice);
			this.canjuPrice = canjuInfo.getUnitPrice();
			canjuPriceTv.setText("￥" + formatPrice(canjuInfo.getUnitPrice()) + "/套");

			canjuNumTv = (TextView) findViewById(R.id.shoufeiCanjuNumTv);
			canjuCount = 0;
			//判断是否有订单详情
			if(this.orderRecord !=null){
				//套数
				this.canjuCount = this.orderRecord.getDishwareCount();
			}
			this.canjuNumTv.setText(this.canjuCount + "");
			
			findViewById(R.id.shoufeiCanjuMin).setOnClickListener(this);
			findViewById(R.id.shoufeiCanjuAdd).setOnClickListener(this);

		} else {
			// The same divider is hidden when either the dishware or the candle section is absent.
			findViewById(R.id.canjuLine).setVisibility(View.GONE);
			findViewById(R.id.shoufeiCanjuLayout).setVisibility(View.GONE);
		}

		// 蜡烛
		ShippingRate candle = orderSpec.getCandle();
		if (candle != null && !isZeroPrice(candle.getUnitPrice())) {

			findViewById(R.id.shoufeiCandleLayout).setVisibility(View.VISIBLE);

			TextView candlePriceTv = (TextView) findViewById(R.id.shoufeiCandlePrice);
			this.candlePrice = candle.getUnitPrice();
			candlePriceTv.setText("￥" + formatPrice(candle.getUnitPrice()));
						
			candleCount = 0;
			//判断是否有订单详情
			if(this.orderRecord !=null){
				// The candle count is restored from getCandleMode.
				this.candleCount = this.orderRecord.getCandleMode();
			}

			candleNumTv = (TextView) findViewById(R.id.shoufeiCandleNum);
			candleNumTv.setText(candleCount + "");
			findViewById(R.id.shoufeiCandleMin).setOnClickListener(this);
			findViewById(R.id.shoufeiCandleAdd).setOnClickListener(this);

		} else {
			findViewById(R.id.shoufeiCandleLayout).setVisibility(View.GONE);
			findViewById(R.id.canjuLine).setVisibility(View.GONE);
		}

		// 数字蜡烛
		final DigitalCandleAccessory digitalCandle = orderSpec.getDigitalCandle();
		final LinearLayout digitalNumLayout = (LinearLayout) findViewById(R.id.digitalNumEdit);

		// The digit-candle block appears when either a paid price or a free count exists, and each
		// of its two grids is then set up on its own.
		if (digitalCandle != null && (!isZeroPrice(digitalCandle.getPrice()) || (digitalCandle.getFreeCount() != 0))) {

			if (digitalCandle.getFreeCount() != 0) {
				findViewById(R.id.freeDigitalCandleLayout).setVisibility(View.VISIBLE);

				final int freeCount = digitalCandle.getFreeCount();
				freeNumGrid = (MyGridView) findViewById(R.id.freeNumGrid);

				// Free slots start as freeCount unset (-1) entries. With an earlier Selection the
				// saved digits are copied and padded with -1 up to freeCount, e.g. saved [3, 7]
				// with freeCount 4 gives [3, 7, -1, -1].
				freeNumAdapter = new DigitAdapter(freeCount);
				
				//判断是否有数字赠送
				if(this.orderRecord !=null){
					freeNumAdapter = new DigitAdapter(this.orderRecord.getFreeDigits(),freeCount);
				}
				
				freeNumGrid.setAdapter(freeNumAdapter);


			} else {
				findViewById(R.id.freeDigitalCandleLayout).setVisibility(View.GONE);
			}

			if (!isZeroPrice(digitalCandle.getPrice())) {
				findViewById(R.id.shoufeiDigitalCandleLayout).setVisibility(View.VISIBLE);

				TextView digitalCandlePriceTv = (TextView) findViewById(R.id.shoufeiDigitalCandlePrice);
				this.digitalCandlePrice = digitalCandle.getPrice();
				digitalCandlePriceTv.setText("￥" + formatPrice(digitalCandle.getPrice()) + "/支");

				digitalCandleCount = 0;
				digitalCandleNumTv = (TextView) findViewById(R.id.shoufeiDigitalCandleNum);

				// The digit grid layout is visible only while the paid digit-candle count is
				// non-zero. The watcher fires on every setText of the counter, so both onClick and
				// the restore below keep it in step.
				digitalCandleNumTv.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						digitalNumLayout.setVisibility(digitalCandleCount == 0 ? View.GONE : View.VISIBLE);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				chargeNumGrid = (MyGridView) findViewById(R.id.chageNumGrid);

				// digitalCandleCount is 0 here, so the paid grid starts empty. With an earlier
				// Selection the adapter instead wraps the saved paid-digit list, and the count is
				// restored before setText so the watcher sees it.
				chargeNumAdapter = new DigitAdapter(digitalCandleCount);
				
				//判断是否有数字蜡烛
				if(this.orderRecord !=null){
					//支数
					this.digitalCandleCount = this.orderRecord.getDigitCandleCount();
					//收费蜡烛已选数字
					chargeNumAdapter = new DigitAdapter(this.orderRecord.getPaidDigits());
				}
				
				chargeNumGrid.setAdapter(chargeNumAdapter);
				this.digitalCandleNumTv.setText(this.digitalCandleCount + "");

				findViewById(R.id.shoufeiDigitalCandleMin).setOnClickListener(this);
				findViewById(R.id.shoufeiDigitalCandleAdd).setOnClickListener(this);

			} else {
				findViewById(R.id.shoufeiDigitalCandleLayout).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.shoufeiDigitalCandleLayout).setVisibility(View.GONE);
			findViewById(R.id.freeDigitalCandleLayout).setVisibility(View.GONE);
			findViewById(R.id.lazhuLine).setVisibility(View.GONE);
			digitalNumLayout.setVisibility(View.GONE);
		}

		// 巧克力
		final ShareOption chocolate = orderSpec.getChocolateBrand();
		if (chocolate != null && (chocolate.getFreeCount() != 0 || (!isZeroPrice(chocolate.getPrice())))) {

			findViewById(R.id.chocolateLayout).setVisibility(View.VISIBLE);

			chargeChocolateButton = (ToggleButton) findViewById(R.id.chargeChocolateButton);
			// getMaxWords caps the message length through a LengthFilter and is also shown in the
			// hint.
			int length = chocolate.getMaxWords();

			InputFilter[] filterArrays = { new InputFilter.LengthFilter(length) };
			chocolateMsg = (EditText) findViewById(R.id.chocolateMsg);
			chocolateMsg.setFilters(filterArrays);

			String mText = String.format("在这里写下留言(%d字以内)", length);
			chocolateMsg.setHint(mText);

			// A free, unpriced chocolate shows only the free title and gets no toggle listener, so
			// chocolatePrice stays 0. Otherwise the toggle shows the message field and adds the
			// price while checked.
			if (chocolate.getFreeCount() != 0 && isZeroPrice(chocolate.getPrice())) {
				findViewById(R.id.chargeChocolateTitleLayout).setVisibility(View.GONE);
				findViewById(R.id.freeChocolateTitle).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.chargeChocolateTitleLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.freeChocolateTitle).setVisibility(View.GONE);

				chargeChocolateButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						chocolateMsg.setVisibility(arg1 ? View.VISIBLE : View.GONE);
						chocolatePrice = arg1 ? chocolate.getPrice() : 0.0;
						updateTotal();
					}
				});

				// This runs after the listener is attached, and the listener fires only when the
				// checked state actually changes.
				chargeChocolateButton.setChecked(false);
				((TextView) findViewById(R.id.chargeChocolatePrice)).setText("￥" + formatPrice(chocolate.getPrice()));

			}
			//判断订单详情
			if(orderRecord != null){
				
				//是否收费
				this.chargeChocolateButton.setChecked(orderRecord.getChocolateChosen() == 1);
				//巧克力留言
				if(StringUtils.isNotBlank(this.orderRecord.getChocolateBrand()))
					this.chocolateMsg.setText(this.orderRecord.getChocolateBrand());				
				
			}

		} else {
			findViewById(R.id.chocolateLayout).setVisibility(View.GONE);
		}

		// 卡片
		final ShareOption card = orderSpec.getCard();
		if (card != null && (card.getFreeCount() != 0 || (!isZeroPrice(card.getPrice())))) {

			findViewById(R.id.cardLayout).setVisibility(View.VISIBLE);
			cardMsg = (EditText) findViewById(R.id.cardMsg);
			cardName = (EditText) findViewById(R.id.cardName);
			chargeCardButton = (ToggleButton) findViewById(R.id.chargeCardButton);

			int length = card.getMaxWords();

			InputFilter[] filterArrays = { new InputFilter.LengthFilter(length) };
			cardMsg.setFilters(filterArrays);

			String mText = String.format("留言(%d字以内)", length);
			cardMsg.setHint(mText);

			// A free, unpriced card keeps the message and name fields visible. A priced card shows
			// them and adds cardPrice only while its toggle is checked.
			if (isZeroPrice(card.getPrice()) && card.getFreeCount() != 0) {
				findViewById(R.id.freeCardTitle).setVisibility(View.VISIBLE);
				findViewById(R.id.chargeCardLayout).setVisibility(View.GONE);
				cardMsg.setVisibility(View.VISIBLE);
				cardName.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.freeCardTitle).setVisibility(View.GONE);
				findViewById(R.id.chargeCardLayout).setVisibility(View.VISIBLE);

				TextView cardPriceTv = (TextView) findViewById(R.id.chargeCardPrice);
				cardPriceTv.setText("￥" + formatPrice(card.getPrice()));

				chargeCardButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						cardMsg.setVisibility(arg1 ? View.VISIBLE : View.GONE);
						cardName.setVisibility(arg1 ? View.VISIBLE : View.GONE);
						cardPrice = arg1 ? card.getPrice() : 0.0;
						updateTotal();
					}
				});
				chargeCardButton.setChecked(false);

			}
			
			//判断订单详情
			if(orderRecord != null){
				//留言
				if(StringUtils.isNotBlank(this.orderRecord.getCardText())){
					this.cardMsg.setText(orderRecord.getCardText());
				}
				//贺卡称呼
				if(StringUtils.isNotBlank(this.orderRecord.getCardSignature())){
					this.cardName.setText(orderRecord.getCardSignature());
				}
				
				//是否收费
				this.chargeCardButton.setChecked(orderRecord.getCardChosen() == 1);
			}

		} else {
			findViewById(R.id.cardLayout).setVisibility(View.GONE);
		}

		// After the tip is set, updateTotal draws the starting sum from the restored counts and
		// also attaches the confirm listener.
		TextView noteMsg = (TextView) findViewById(R.id.noteMsg);
		noteMsg.setText(orderSpec.getTip());

		updateTotal();
	}

	// 返回
	private void returnResult() {
		// A fresh Selection replaces any earlier one, so only what the screen currently holds is
		// returned.
		this.orderRecord = new Selection();
		
		this.orderRecord.setSupplyCount(this.orderSpec.getType());
		
		//套数
		this.orderRecord.setDishwareCount(this.canjuCount);
		this.orderRecord.setCandleMode(this.candleCount);
		//支数
		this.orderRecord.setDigitCandleCount(this.digitalCandleCount);
		
		//数字赠送
		if (freeNumAdapter != null)
			if (freeNumAdapter.getCount() != 0) {
				// Free digits are stored only when the free grid exists and has slots. Unset -1
				// entries are kept as they are.
				this.orderRecord.setFreeDigits(freeNumAdapter.getDigits());
			}
		// 收费数字蜡烛的数字没选全
		if (chargeNumAdapter != null)
			if (chargeNumAdapter.hasInvalidDigit()) {
				// Any paid slot still at -1 stops here with a toast. The activity stays open and
				// nothing is returned, whether back or confirm was pressed.
				showToast("还有收费数字蜡烛没有选择数字");
				return;
			}
		if (chargeNumAdapter != null)
			if (chargeNumAdapter.getCount() != 0 && this.digitalCandleCount != 0) {
				// Paid digits are stored only when the grid has slots and the paid count is
				// non-zero.
				this.orderRecord.setPaidDigits(chargeNumAdapter.getDigits());
			}

		// The chocolate flag follows chocolatePrice, which only the paid toggle sets, so it is 1
		// only while a priced chocolate is checked.
		this.orderRecord.setChocolateChosen(this.chocolatePrice == 0 ? 0 : 1);
		if (this.chocolateMsg != null) {
			String msg = chocolateMsg.getText().toString();
			this.orderRecord.setChocolateBrand(msg);
		}

		// cardName is non-null only when the card section was bound, and cardMsg is bound along
		// with it. The card flag is set to 1 only for a checked paid toggle.
		if (this.cardName != null) {
			
			//称呼
			String cardNamemsg = cardName.getText().toString();
			
			//留言
			String msg = this.cardMsg.getText().toString();
			
			if(this.chargeCardButton != null && this.chargeCardButton.isChecked()){
				//贺卡是否收费
				this.orderRecord.setCardChosen(1);
			}
			this.orderRecord.setCardSignature(cardNamemsg);
			this.orderRecord.setCardText(msg);
		}


		// The sum returned by updateTotal is stored as the Selection's weight. The OrderNote then
		// goes back under the same "entity" key it arrived with.
		double totalWeight = updateTotal();

		orderRecord.setWeight(totalWeight);
		orderSpec.setSelection(orderRecord);

		Intent data = new Intent();
		data.putExtra("entity", orderSpec);
		setResult(RESULT_OK, data);
		finish();

	}

	/**
	 * 更新订单总金额
	 */
	private double updateTotal() {
		// Each counter is multiplied by its unit price, and the flat chocolate and card prices are
		// added. E.g. dishware 5.00 x 2, candle 3.00 x 1, digit candles 2.00 x 3 and chocolate
		// 8.00 give 27.00, shown as "￥27.00".
		double total = this.canjuPrice * this.canjuCount + this.candlePrice * this.candleCount
				+ this.digitalCandlePrice * this.digitalCandleCount + this.chocolatePrice + this.cardPrice;

		TextView amountTv = (TextView) findViewById(R.id.tv_amount);

		amountTv.setText("￥" + formatPrice(total));

		// The confirm listener is reassigned on every call, and each listener simply calls
		// returnResult.
		findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				returnResult();
			}
		});
		return total;
	}

	public boolean isZeroPrice(double price) {

		// Any value below 1E-8 counts as zero, negatives included, so tiny rounding leftovers do
		// not reveal a section.
		if ((price - 0) < 1E-8) {
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Minus buttons clamp at 0, and only the digit-candle plus button has an upper limit.
		// Afterwards every counter view that was bound is refreshed and the total recomputed.
		int id = v.getId();
		if (id == R.id.shoufeiCanjuAdd) {
			this.canjuCount++;
		} else if (id == R.id.shoufeiCanjuMin) {
			this.canjuCount--;
			if (this.canjuCount < 0) {
				this.canjuCount = 0;
			}
		} else if (id == R.id.shoufeiCandleMin) {
			this.candleCount--;
			if (this.candleCount < 0) {
				this.candleCount = 0;
			}
		} else if (id == R.id.shoufeiCandleAdd) {
			this.candleCount++;
		} else if (id == R.id.shoufeiDigitalCandleMin) {
			// Lowering the paid digit-candle count also drops the last paid slot, so the grid size
			// follows the count.
			this.digitalCandleCount--;
			if (this.digitalCandleCount < 0) {
				this.digitalCandleCount = 0;
			}
			if (this.chargeNumAdapter != null) {
				this.chargeNumAdapter.removeDigit();
			}
		} else if (id == R.id.shoufeiDigitalCandleAdd) {
			// Adding is allowed while the count is at most 4, so the limit is 5. At 5 the toast
			// shows and nothing changes.
			if (this.digitalCandleCount <= 4) {
				this.digitalCandleCount++;
				if (this.chargeNumAdapter != null) {
					this.chargeNumAdapter.addDigit();
				}
			} else {
				showToast("最多选择5个");
			}
		}

		if (this.canjuNumTv != null)
			this.canjuNumTv.setText(this.canjuCount + "");
		if (this.candleNumTv != null)
			this.candleNumTv.setText(this.candleCount + "");
		if (this.digitalCandleNumTv != null)
			this.digitalCandleNumTv.setText(this.digitalCandleCount + "");
		updateTotal();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_addition);
		// Without the OrderNote there is nothing to bind, so the activity finishes before any view
		// setup.
		orderSpec = (OrderNote) getIntent().getSerializableExtra("entity");
		if (orderSpec == null) {
			showToast("参数错误");
			finish();
			return;
		}
		// Back also goes through returnResult, so leaving this way validates and returns the
		// current choices too.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		((TextView) findViewById(R.id.title)).setText(orderSpec.getTitle());

		// getSelection may be null, and bindViews treats null as no earlier choice.
		orderRecord = orderSpec.getSelection();

		bindViews();
	}

	/**
	 * Backs each digit grid with a list of slots, one per candle. -1 marks a slot with no digit
	 * chosen, and 0 to 9 a chosen digit.
	 */
	class DigitAdapter extends BaseAdapter {

		ArrayList<Integer> digits = new ArrayList<Integer>();

		/**
		 * Creates count unset (-1) slots.
		 */
		public DigitAdapter(int count) {
			digits.clear();
			for (int i = 0; i < count; i++) {
				digits.add(-1);
			}
		}

		/**
		 * Keeps the given list object itself, so slot edits go into that list.
		 */
		public DigitAdapter(ArrayList<Integer> digits) {
			this.digits = digits;
		}

		/**
		 * Copies the given digits and pads them with -1 up to needCount. A list longer than
		 * needCount is kept whole.
		 */
		public DigitAdapter(ArrayList<Integer> digits, int needCount) {
			this.digits.addAll(digits);

			if (digits.size() < needCount) {
				int tmpCount = needCount - this.digits.size();

				for (int i = 0; i < tmpCount; i++) {
					this.digits.add(-1);
				}
			}
		}

		public ArrayList<Integer> getDigits() {
			return digits;
		}

		public void addDigit() {
			digits.add(-1);
			notifyDataSetChanged();
		}

		/**
		 * Drops the last slot. On a list of size 0 or 1 it clears instead, so calling it on an
		 * empty grid does nothing.
		 */
		public void removeDigit() {
			if (digits.size() <= 1) {
				digits.clear();
			} else {
				digits.remove(digits.size() - 1);
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns true if any slot is outside 0 to 9, which returnResult uses to block unfinished
		 * paid digits. An empty list gives false.
		 */
		public boolean hasInvalidDigit() {
			for (Integer i : digits) {
				if (!isValidDigit(i)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			return digits.size();
		}

		@Override
		public Object getItem(int position) {
			return digits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused. Each slot
			// image gets its own listener that holds its position.
			View v = getLayoutInflater().inflate(R.layout.digitalnum_item, null);
			AdditionNumImg numImage = (AdditionNumImg) v.findViewById(R.id.digitalNum);
			numImage.setNum(digits.get(position));
			numImage.setOnClickListener(new DigitClickListener(position, numImage));
			return v;
		}

		/**
		 * Holds the slot index and image. Selecting a number writes it into that slot and redraws
		 * the grid.
		 */
		class DigitClickListener implements OnClickListener {

			int index;
			private AdditionNumImg numImage;

			public DigitClickListener(int index, AdditionNumImg numImage) {
				this.index = index;
				this.numImage = numImage;
			}

			@Override
			public void onClick(View v) {
				numImage.setBackgroundResource(R.drawable.num_focus);
				// The picker starts at the slot's digit, or at 5 when the slot is still -1.
				NumberPickerDialog dialog = new NumberPickerDialog(OrderAdditionActivity.this, isValidDigit(digits.get(index)) ? digits.get(index) : 5);

				dialog.setListener(new NumberPickerDialog.OnNumberSelectedListener() {

					@Override
					public void onNumberSelected(int number) {
						// The pick is written into the list, and notifyDataSetChanged then
						// rebuilds the slot images from the new data.
						digits.set(index, number);
						notifyDataSetChanged();
					}

					@Override
					public void onCancel2() {
						// On cancel the image is given back its own number, and the slot list
						// stays unchanged.
						numImage.setNum(numImage.getNum());

					}
				});

			}
		}
	}

}
