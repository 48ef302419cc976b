/*
 * Lets the user pick either a shipping address or a contact entry from a server list, returning
 * the chosen one to the caller as the "entity" extra, and lets them add, edit or delete entries.
 * onCreate reads its settings from intent extras and an optional URI JSON parameter, then either
 * opens login (request 85) or calls setupViews. setupViews wires the listeners and calls loadList,
 * whose callback installs a new ItemAdapter. The editing flag is shared by row binding, tap
 * handling and back handling. pendingDeletePosition carries the confirmed row from the delete
 * dialog to deleteCallback.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.View.MyListView;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.ShippingAddressList;
import com.ixravex.app.model.SpecOption;
import com.ixravex.app.model.SpecOptionList;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.DrawableUtils;
import com.ixravex.app.util.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class PickConsigneeActivity extends BaseActivity {
	/**
	 * consigneeMode picks the ShippingAddress list over the SpecOption list. fromCenter makes row
	 * taps do nothing.
	 */
	private boolean consigneeMode, global, withoutFare, fromCenter;
	private MyListView listView;
	private TextView cancelView, titleView,actionBarTitle;
	private RelativeLayout homeBackLayout;
	private ImageView backArrow;
	private LinearLayout editLayout, addAddressLayout;
	/**
	 * While true, rows show their delete buttons, a tap opens the entry for editing, and both back
	 * paths leave edit mode instead of closing.
	 */
	private boolean editing;
	/**
	 * -1 means no delete is pending. The confirm dialog sets it before deleteEntry runs, and
	 * deleteCallback reads it and resets it.
	 */
	private int pendingDeletePosition = -1;
	private int goodsId;
	private String unitId;
	private int cityId;
	/**
	 * onCreate replaces this list with the "data" extra, so it may become null. Null or empty
	 * means no city restriction.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	String pageName = "PickConsigneeActivity";
	/**
	 * Used by both delete requests in deleteEntry.
	 */
	private Callback<RawJson> deleteCallback=new Callback<RawJson>() {

		@Override
		public void onStart() {
			showLoading("正在删除");
		}

		@Override
		public void onProgress(int progress, RawJson data) {
			dismissLoading();
			@SuppressWarnings("unchecked")
			ItemAdapter<Object> adapter = (ItemAdapter<Object>) listView
					.getAdapter();
			// Removes the row from the adapter's own list, so the view updates without fetching
			// the list again.
			adapter.removeItem(pendingDeletePosition);

			pendingDeletePosition = -1;
		}
		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			showToast(e.getMessage());
		}
	};

	/**
	 * Marks which addresses are selectable for the current city restriction, then shows them.
	 */
	private Callback<ShippingAddressList> consigneeListCallback = new Callback<ShippingAddressList>() {
		@Override public void onStart() {
			showLoading("请稍候...");
		}

		@Override
		public void onProgress(int progress, ShippingAddressList data) {
			dismissLoading();

			for (ShippingAddress item : data.getItems()) {
				// When selectedIds is null or empty, every address is selectable. Otherwise only
				// addresses whose getCityId() value is in the list are selectable.
				item.setSelected(selectedIds == null
						|| selectedIds.size() == 0
						|| selectedIds.contains(item.getCityId()));
			}

			// A new adapter is built on every load and replaces the previous one. Edit mode
			// carries over because getView reads the activity's editing flag.
			ItemAdapter<ShippingAddress> adapter = new ItemAdapter<ShippingAddress>(
					PickConsigneeActivity.this, data.getItems());
			listView.setAdapter(adapter);
		}
		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			showToast(e.getMessage());

		}
	};
	/**
	 * Used for contact lists. Unlike the address callback, it does no selectability marking.
	 */
	private Callback<SpecOptionList> addressListCallback = new Callback<SpecOptionList>() {
		@Override
		public void onStart() {
			showLoading("请稍候...");
		}

		@Override
		public void onProgress(int progress, SpecOptionList data) {
			dismissLoading();

			ItemAdapter<SpecOption> adapter = new ItemAdapter<SpecOption>(
					PickConsigneeActivity.this, data.getOptions());
			listView.setAdapter(adapter);
		}

		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			showToast(e.getMessage());
		}
	};

	/**
	 * getView casts items to ShippingAddress whenever consigneeMode is true, so T must match the
	 * current mode.
	 */
	class ItemAdapter<T> extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<T> items;

		public ItemAdapter(PickConsigneeActivity context, ArrayList<T> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public void removeItem(int position) {
			// Positions at or past the end are ignored, so the list is left unchanged.
			if (position < items.size()) {
				items.remove(position);

				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View contentView;
			TextView tv, hint;
			View divider;
			LinearLayout delete;
			ImageView arrowHint;
			RelativeLayout layoutAddress;
			// A new row is inflated on every call, and convertView is not used.
			contentView = inflater.inflate(R.layout.consignee_item, null);
			tv = (TextView) contentView.findViewById(R.id.tv_address);
			hint = (TextView) contentView.findViewById(R.id.name_phone);
			divider = contentView.findViewById(R.id.divider);
			delete = (LinearLayout) contentView.findViewById(R.id.delete);
			arrowHint = (ImageView) contentView.findViewById(R.id.arrowHint);
			layoutAddress = (RelativeLayout) contentView.findViewById(R.id.layout_address);
			if (editing) {
				delete.setVisibility(View.VISIBLE);
				arrowHint.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
				arrowHint.setVisibility(View.GONE);
			}
			// The captured position is from this binding. notifyDataSetChanged rebinds every row
			// after a removal, so later rows get their new positions.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!editing)
						return;

					DialogHelper.showConfirmDialog(
							PickConsigneeActivity.this
							, "确定删除这条记录吗？",
							new AppDialog.ClickListener() {
								@Override
								public void onClick2(int which) {
									// The item is read from the adapter when the user confirms,
									// not when the row was bound.
									@SuppressWarnings("unchecked")
									Serializable item = (Serializable) listView
											.getAdapter().getItem(position);
									// Set before the request starts so that deleteCallback knows
									// which row to drop once it succeeds.
									pendingDeletePosition = position;
									deleteEntry(item);
								}
							});

				}
			});

			// Address rows show receiver info and address text. Rows not marked selectable are
			// drawn grey.
			if (consigneeMode) {
				tv.setVisibility(View.VISIBLE);
				
				@SuppressWarnings("unchecked")
				ShippingAddress item = (ShippingAddress) items.get(position);

				hint.setText(item.getReceiverInfo());
				tv.setText(item.getAddressText());

				boolean isEnabled = item.isSelected();
				hint.setTextColor(getResources().getColor(
						isEnabled ? R.color.dark : R.color.grey));
				tv.setTextColor(getResources().getColor(
						isEnabled ? R.color.dark : R.color.grey));
			} else {
				
				((LinearLayout.LayoutParams)layoutAddress.getLayoutParams()).height=AppUtils.dpToPx(PickConsigneeActivity.this, 55);
				
				tv.setVisibility(View.GONE);

				hint.setText(items.get(position).toString());
			}

			// Only the last row hides its divider. For example, with 3 items, position 2 has none.
			if (position == items.size() - 1)
				divider.setVisibility(View.GONE);
			else
				divider.setVisibility(View.VISIBLE);

			return contentView;
		}
	}

	/**
	 * Picks the delete endpoint from the item's runtime type. Any other type sends no request.
	 */
	private void deleteEntry(Serializable item) {

		if (item instanceof ShippingAddress) {
			ShippingAddress m = (ShippingAddress) item;
			StoreApi.deleteConsignee(
					m.getId(), deleteCallback);
		} else if (item instanceof SpecOption) {
			SpecOption m = (SpecOption) item;
			StoreApi.deleteContact(
					m.getId(), deleteCallback);
		}

	}

	/**
	 * Address mode calls getConsigneeList with 0, and contact mode passes cityId. Each mode also
	 * sets its own titles. Runs on setup and after result codes 68 and 51.
	 */
	private void loadList() {
		if (consigneeMode){
			StoreApi.getConsigneeList(0, consigneeListCallback);
		titleView.setText("添加收货信息");
		actionBarTitle.setText("收货地址信息");
		
		} else {
			StoreApi
			.getContactList(cityId, addressListCallback);
			titleView.setText("添加订购人信息");
			actionBarTitle.setText("管理订购人信息");
		}
	}

	/**
	 * Does nothing until an adapter is set. notifyDataSetChanged makes getView run again, so the
	 * delete buttons appear.
	 */
	private void enterEditMode() {
		if (listView.getAdapter() == null)
			return;
		editLayout.setVisibility(View.GONE);
		cancelView.setVisibility(View.VISIBLE);
		addAddressLayout.setVisibility(View.GONE);
		editing = true;

		((ItemAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * editing only becomes true after enterEditMode has found an adapter, and adapters are only
	 * ever replaced with new ones. So an adapter is present whenever cancel or back calls this.
	 */
	private void exitEditMode() {
		editLayout.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.GONE);
		addAddressLayout.setVisibility(View.VISIBLE);
		editing = false;

		((ItemAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Runs from onCreate, or again after a successful login result (85). It re-registers every
	 * listener and reloads the list.
	 */
	public void setupViews() {
		homeBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back button is ignored while editing. Cancel or the system back key
				// leaves edit mode.
				if (!editing) {
					finish();
				}

			}
		});

		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterEditMode();

			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});

		TextView hint = (TextView) findViewById(R.id.hint);
		View marginView = findViewById(R.id.marginView);
		// The restriction banner shows only when global is false and there is at least one
		// selected city id. With exactly one id, it names that city.
		if (global || selectedIds == null || selectedIds.size() == 0) {
			hint.setVisibility(View.GONE);
			marginView.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.VISIBLE);
			marginView.setVisibility(View.GONE);
			if (selectedIds.size() == 1) {
				Wish w = CityDatabase.getInstance(getApplicationContext())
						.findCityById(selectedIds.get(0));
				if (w != null) {
					hint.setText("您选择的是为【" + w.getName()
							+ "】提供的商品。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
				}
				// The banner is hidden again if the city is not in the database or its name is
				// blank.
				hint.setVisibility((w != null && !StringUtils.isBlank(w.getName())) ? View.VISIBLE : View.GONE);
			} else {

				hint.setText("您选择的商品仅在部分城市提供。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
			}
		}
		

		loadList();

		View.OnClickListener action = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PickConsigneeActivity.this,
						AddConsigneeActivity.class);
				intent.putExtra("consignee", consigneeMode);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("unitId", unitId);
				intent.putExtra("datas", selectedIds);
				// A cityId of 0 is sent as 131.
				intent.putExtra("cityId",cityId!=0?cityId:131);
				intent.putExtra("global", global);
				intent.putExtra("withoutFare", withoutFare);
				// The request code decides what happens on return. 34 forwards the new entry to
				// this activity's caller and finishes, while 68 only reloads the list.
				if(withoutFare) startActivityForResult(intent, 68);
				else startActivityForResult(intent, 34);
			}
		};
		addAddressLayout.setOnClickListener(action);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only taps are blocked here. A long press still enters edit mode.
				if(fromCenter) return;
				
				// In edit mode, a tap opens the entry for editing under request 51. The
				// "consignee" flag comes from the entry's runtime type.
				if (editing) {
					Serializable entry = (Serializable) listView.getAdapter()
							.getItem(position);
					Intent intent = new Intent(PickConsigneeActivity.this,
							AddConsigneeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("data", entry);
					intent.putExtra("cityId", cityId);
					intent.putExtra("goodsId", goodsId);
					intent.putExtra("withoutFare", withoutFare);
					intent.putExtra("global", global);
					if (entry instanceof ShippingAddress)
						intent.putExtra("consignee", true);
					else if (entry instanceof SpecOption)
						intent.putExtra("consignee", false);

					startActivityForResult(intent, 51);
					return;
				}
				
				@SuppressWarnings("unchecked")
				Serializable item = (Serializable) parent.getAdapter().getItem(
						position);
				if (item instanceof ShippingAddress) {

					final ShippingAddress m = (ShippingAddress) item;

					boolean enabled = m.isSelected();
					// An address outside the restriction gives a toast naming its city, and
					// nothing is returned.
					if (!enabled) {

						String name = CityDatabase.getInstance(getApplicationContext()).getCityName(m.getCityId());
						showToast(String.format("该商品在【%s】不提供", name));
						return;
					}

					// With withoutFare, the address is returned at once. Otherwise the shipping
					// fare is fetched first and copied onto the address through setShippingFare,
					// setTip and setCoord before it is returned under "entity".
					if (withoutFare) {
						Intent data = new Intent();
						data.putExtra("entity", item);
						setResult(RESULT_OK, data);
						finish();
					} else {
					StoreApi
							.getShippingFare(
									goodsId, unitId, m.getCityId(), m.getCountyId(),
											m.getDetail(), m.getCoord(),
									new Callback<RawJson>() {

										@Override
										public void onStart() {
											showLoading("计算运费中...");
										}

										@Override
										public void onProgress(int progress,
												RawJson data) {
											dismissLoading();

											try {
												// If shippingFare cannot be parsed as a number, the
												// catch below shows a toast and the activity stays
												// open with the address unchanged.
												double point = Double.valueOf(data
														.getValue("shippingFare"));
												String tip=data.getValue("tip");
												String coord=data.getValue("coord");
												
												m.setShippingFare(point);
												m.setTip(tip);
												m.setCoord(coord);
												
												Intent data1 = new Intent();
												data1.putExtra("entity", m);
												setResult(RESULT_OK, data1);
												finish();
											} catch (NumberFormatException e) {
												
												showToast("获取运费信息异常");
											}
										}

										@Override
										public void onComplete(ApiException e) {
											dismissLoading();

											showToast(e.getMessage());
										}
									});
					}
				} else {

					// Contact entries need no fare and are returned directly.
					Intent data = new Intent();
					data.putExtra("entity", item);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				enterEditMode();

				// Returns true, so the long press is reported as consumed.
				return true;
			}
		});
	}

	/**
	 * Ignores results that are not RESULT_OK, except login (85), where any other result closes
	 * this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The added entry's data is passed straight to this activity's caller.
			case 34:
				setResult(RESULT_OK, data);
				finish();
				break;
			case 68:
			case 51:
				loadList();
				break;
			// Login succeeded, so the setup that onCreate skipped now runs.
			case 85:
				setupViews();
				return;
				
			default:
				return;
			}
		} else if(requestCode == 85) finish();
	}

	@Override
	public void onBackPressed() {
		// The first back press while editing only leaves edit mode.
		if (editing) {
			exitEditMode();
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist);
		listView = (MyListView) findViewById(R.id.list);
		
		 ImageView plus=(ImageView) findViewById(R.id.icon_plus);
		  plus.setImageBitmap(DrawableUtils.createTintedBitmap(getApplicationContext(), R.drawable.icon_plus, getResources().getColor(R.color.red)));
		titleView = (TextView) findViewById(R.id.add_address);
		addAddressLayout = (LinearLayout) findViewById(R.id.addAddressLayout);
		homeBackLayout = (RelativeLayout) findViewById(R.id.homeBack);
		backArrow = (ImageView) findViewById(R.id.backArrow);
		editLayout = (LinearLayout) findViewById(R.id.edit);
		cancelView = (TextView) findViewById(R.id.cancel);
		actionBarTitle =(TextView) findViewById(R.id.actionBarTitle);
		// The URI JSON uses 1 for true in global and withoutFare. Any other number means false.
		Intent i = getIntent();
		// Intent extras are read first. A JSON object in the data URI's "intent" query parameter
		// then overrides cityId, goodsId, unitId, global and withoutFare. If that JSON parses,
		// a missing key becomes 0, "" (unitId) or false. If decoding or parsing fails, the extras
		// stay.
		cityId=i.getIntExtra("cityId", 0);
		goodsId=i.getIntExtra("goodsId", 0);
		unitId=i.getStringExtra("unitId");
		global = i.getBooleanExtra("global",false);
		withoutFare = i.getBooleanExtra("withoutFare", false);
		fromCenter=i.getBooleanExtra("fromCenter", false);
		// Defaults to address mode when the extra is absent.
		consigneeMode = i.getBooleanExtra("pickConsignee", true);
		// Returns null when the extra is absent, which the null checks elsewhere allow for.
		selectedIds = i.getIntegerArrayListExtra("data");

		Uri uri = getIntent().getData();
		if (uri != null) {
			String param = uri.getQueryParameter("intent");
			if (StringUtils.isNotBlank(param)) {
				try {
					String decode = URLDecoder.decode(param, "utf-8");

					JSONObject json = new JSONObject(decode);
					cityId = json.optInt("cityId");
					goodsId = json.optInt("goodsId");
					unitId= json.optString("unitId");
					global = json.optInt("global") == 1;
					withoutFare = (json.optInt("withoutFare") == 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Login is asked for only when the user is not logged in and no goods id was given. With a
		// goods id, the list loads directly.
		if (!isLoggedIn()&&goodsId==0) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 85);
		} else
			setupViews();
	
	}

	
	@Override
    public void onPause(){
		
		super.onPause();
		// Pairs with onPageStart in onResume, so each visible period is reported as one page view.
		Analytics.onPageEnd(pageName);
	}
	  
	@Override
	public void onResume(){
		super.onResume();
		Analytics.onPageStart(pageName); 
	 } 

}
