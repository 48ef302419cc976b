/*
 * Collects either a shipping address or, when the consignee extra is false, only a contact's name
 * and phone. It then posts the entry through StoreApi for a logged-in user, or hands it straight
 * back to the caller as the "entity" result. onCreate reads the intent extras first. When there is
 * no goods id and the user is not logged in, it opens login and calls initialize only after a
 * successful return. In address mode, initialize fetches the area index, and that result (or a
 * cached or bundled fallback) fills the three-wheel picker through refreshPicker. Submitting runs
 * validateAndSubmit, which may fetch a shipping fare before save.
 */
package com.ixravex.app.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.WheelItem;
import com.ixravex.app.View.AddressPickerDialog;
import com.ixravex.app.parser.AreaIndexParser;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.SpecOption;
import com.ixravex.app.model.IndexedLabel;
import com.ixravex.app.model.FilterConfig;
import com.ixravex.app.model.AreaIndex;
import com.ixravex.app.model.StoreConfig;
import com.ixravex.app.model.Wish;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.AssetUtils;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.app.util.StringUtils;
import com.analytics.agent.Analytics;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddConsigneeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Zero means no goods. It hides the delivery-map link and, for a user who is not logged in,
	 * sends onCreate to login first.
	 */
	private int goodsId = 0;
	private String unitId;
	/**
	 * Set from the extras, the URI query, an edited address or a picker selection, whichever ran
	 * last; it is sent with the fare request and the map URL.
	 */
	private int cityId = 0;
	private String city;
	private String province;
	/**
	 * Region chosen in the picker. While it is null an address cannot be submitted, and its index
	 * becomes the consignee's county id.
	 */
	private IndexedLabel deliveryRegion;
	/**
	 * When true, validateAndSubmit saves directly without asking the server for a shipping fare.
	 */
	private boolean isWithoutFare;
	/**
	 * False switches to contact mode: the address layouts are hidden and validation stops after
	 * the phone checks.
	 */
	private boolean isConsignee = true;
	private TextView addressHint;
	private LinearLayout addContactLayout;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText streetInput;
	private EditText secondPhoneInput;
	private Button confirmButton;
	private TextView addressView;
	/**
	 * Area index from the server or a fallback; refreshPicker returns early while it is null, and
	 * every picker listener reads from it.
	 */
	private AreaIndex cityData;
	private AddressPickerDialog addressPicker;
	/**
	 * Current wheel contents; the listeners index these arrays with the wheel's new position.
	 */
	private String[] cities;
	private String[] provinces;
	private String[] districts;
	/**
	 * Set to 1 when the "data" extra carries an existing entry, which makes save call update
	 * instead of add.
	 */
	private int editMode;
	private ShippingAddress consignee;
	private SpecOption contact;
	private TextView titleView;
	private TextView nameHint;
	private TextView showMap;
	/**
	 * True offers every province in the picker; false narrows the picker and the top tip to
	 * cityIds.
	 */
	private boolean isGlobal;
	/**
	 * Request code that onActivityResult matches to re-run initialize after login, or to finish
	 * when login is cancelled.
	 */
	private final int REQUEST_LOGIN = 0x4444;

	String tag = "AddConsigneeActivity";

	private String tipTemplate = "你选择的是为[%s]提供的商品。如果要选择其他地区的礼品，请到主界面商店页点击城市切换按钮切换到相应地区。";
	/**
	 * Replaced in onCreate by the "datas" extra, which can be null; refreshPicker then falls back
	 * to a list holding only cityId.
	 */
	private ArrayList<Integer> cityIds = new ArrayList<Integer>();

	/**
	 * Checks run in a fixed order, and only the first failure is shown as a toast. The method
	 * returns true once submission has started, before any server reply arrives. In contact mode
	 * it saves right after the phone checks.
	 */
	private boolean validateAndSubmit() {
		String msg;
		String name = nameInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		String secondPhone = secondPhoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			msg = "联系人姓名不可为空";
		} else if (TextUtils.isEmpty(phone)) {
			msg = "手机号不可为空";
		} else if (!StringUtils.isMobileNumber(phone)) {
			msg = "手机号码格式错误";
		} else if (StringUtils.isNotBlank(secondPhone)
				&& !StringUtils.isMobileNumber(secondPhone)) {
			msg = "备用手机号码格式错误";
		} else if (!isConsignee) {
			save();
			return true;
		} else if (deliveryRegion == null) {
			msg = "请选择配送区域";
		} else {
			String street = streetInput.getText().toString().trim();
			if (TextUtils.isEmpty(street)) {
				msg = "请输入街道地址";
			} else {
				// An edited entry is reused rather than replaced, so its id survives into the
				// update call.
				if (consignee == null) {
					consignee = new ShippingAddress();
				}
				consignee.setProvince(province);
				consignee.setCity(city);
				consignee.setCityId(cityId);
				consignee.setStreet(street);
				consignee.setCounty(deliveryRegion.getLabel());
				consignee.setCountyId(deliveryRegion.getIndex());
				consignee.setName(name);
				consignee.setPhone(phone);
				consignee.setBackupPhone(secondPhone);
				// The fare request posts goods, unit, city, county and street. On success the
				// fare, tip and coordinates are stored on the consignee before save. On an error
				// callback a toast is shown and nothing is saved.
				if (!isWithoutFare) {
					StoreApi.getShippingFare(goodsId, unitId, cityId,
							deliveryRegion.getIndex(), street, null,
							new Callback<RawJson>() {

								@Override
								public void onStart() {
									showLoading("计算运费中...");
								}

								@Override
								public void onProgress(int progress,
										RawJson entity) {
									dismissLoading();
									try {
										// A non-numeric fare throws NumberFormatException, caught
										// below, so save is skipped; for example "12.5" becomes
										// 12.5.
										double shipping = Double.valueOf(entity.getString("shippingFare"));
										String tip = entity.getString("tip");
										String coord = entity.getString("coord");
										consignee.setShippingFare(shipping);
										consignee.setTip(tip);
										consignee.setCoord(coord);
										save();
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

				} else {
					save();
				}
				return true;
			}
		}

		// Reached only when a check failed; msg holds that check's message.
		showToast(msg);
		return false;
	}

	private void showAddressPicker() {
		addressPicker.show();
	}

	private void pickContact() {
		// The result comes back to onActivityResult under request code 0x3333.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, 0x3333);
	}

	// Returns the position of value, or the array length when it is missing
	private int indexOf(String[] array, String value) {
		// A null array gives 0, so the picker selects its first entry; otherwise a missing value
		// in ["A","B"] gives 2.
		if (array == null) {
			return 0;
		}
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return index;
			}
			index++;
		}
		return index;
	}

	/**
	 * Queries all phone rows of the picked contact. Type 2 is ContactsContract's
	 * Phone.TYPE_MOBILE, and the loop keeps going, so the last mobile number wins. Returns "" when
	 * the contact has no phone or no mobile entry.
	 */
	private String readPhoneNumber(Cursor cursor) {
		// 取得电话号码(可能存在多个号码)
		int hasPhoneNumber = cursor.getInt(cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		String phoneNumber = "";
		if (hasPhoneNumber > 0) {
			// 取得联系人ID
			String contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);
			if (phone.moveToFirst()) {
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phone.getInt(typeindex);
					String number = phone.getString(index);
					switch (phone_type) {
					case 2:
						phoneNumber = number;
						break;
					}
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return phoneNumber;
	}

	private void showPermissionRationale(Context context, List<String> permissions, final RequestExecutor executor) {
		// The longer message points to system settings when the permission was denied permanently;
		// the request is then cancelled rather than asked again.
		showToast(AndPermission.hasAlwaysDeniedPermission(this, permissions) ? "读取姓名和电话需要通讯录权限,\n请前往系统设置授予此权限" : "读取姓名和电话需要通讯录权限");
		executor.cancel();
	}

	/**
	 * Runs only after READ_CONTACTS is granted. The mobile number is extracted from the contact's
	 * phone, and an empty result leaves the field the user already typed untouched.
	 */
	private void fillPhoneFromContact(Cursor cursor, List<String> permissions) {
		String phoneNumber = readPhoneNumber(cursor);
		phoneNumber = StringUtils.extractMobileNumber(phoneNumber);
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneInput.setText(phoneNumber);
		}
	}

	private void showPermissionDenied(List<String> permissions) {
		showToast("请授予蛋糕蛋糕入去通讯录权限");
	}

	/**
	 * Each lookup below expects its key to be present in the area index map; the keys are the
	 * display names shown on the wheels.
	 */
	private String[] getCities(AreaIndex index, String provinces) {
		return index.getFilters().get(provinces).getCityNames();
	}

	private String[] getDistricts(AreaIndex index, String city) {
		return index.getStoreConfigs().get(city).getDistrictNames();
	}

	private int getCityId(AreaIndex index, String city) {
		return index.getStoreConfigs().get(city).getCityId();
	}

	/**
	 * The key is province, city and county joined with no separator, as built in
	 * onAddressSelected.
	 */
	private IndexedLabel findRegion(AreaIndex areaIndex, String key) {
		return areaIndex.getLabels().get(key);
	}

	/**
	 * Province changes reload the city wheel and show the districts of its first city, and city
	 * changes reload the districts. Only the final selection writes province, city, cityId and
	 * deliveryRegion.
	 */
	private void setupPickerListeners() {
		addressPicker
				.setProvinceListener(new AddressPickerDialog.OnWheelChangeListener() {
					@Override
					public void onWheelChanged(WheelItem wheel, int oldValue,
							int newValue) {
						addressPicker.setProvinceIndex(newValue);
						String filterKey = provinces[newValue];
						cities = getCities(cityData, filterKey);
						addressPicker.setCities(cities);
						// The city wheel is reset to its first entry, so districts follow
						// cities[0] and not the previously selected city.
						districts = getDistricts(cityData, cities[0]);
						addressPicker.setCountries(districts);
					}
				});

		addressPicker
				.setCityListener(new AddressPickerDialog.OnWheelChangeListener() {
					@Override
					public void onWheelChanged(WheelItem wheel, int oldValue,
							int newValue) {
						addressPicker.setCityIndex(newValue);
						String cityKey = cities[newValue];
						districts = getDistricts(cityData, cityKey);
						addressPicker.setCountries(districts);
					}
				});

		addressPicker
				.setCountryListener(new AddressPickerDialog.OnWheelChangeListener() {
					@Override
					public void onWheelChanged(WheelItem wheel, int oldValue,
							int newValue) {
						addressPicker.setCountryIndex(newValue);
					}
				});

		addressPicker.setSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {

			@Override
			public void onIndexSelected(int index, int cityIndex) {

			}

			@Override
			public void onAddressSelected(String province, String city,
					String country) {
				addressView
						.setText(province + " " + city + " " + country);
				AddConsigneeActivity.this.province = province;
				AddConsigneeActivity.this.city = city;
				cityId = getCityId(cityData, city);
				// For province "P", city "C" and county "D", the key is "PCD".
				deliveryRegion = findRegion(cityData,
						province + city
								+ country);
			}
		});
	}

	/**
	 * An edited address takes precedence; a contact is used only when there is no consignee. The
	 * region text uses the city field that initialize copied from the consignee.
	 */
	private void fillForm() {
		if (consignee != null) {
			nameInput.setText(consignee.getName());
			phoneInput.setText(consignee.getPhone());
			streetInput.setText(consignee.getStreet());
			secondPhoneInput.setText(consignee.getBackupPhone());
			addressView.setText(consignee.getProvince() + " "
					+ city + " "
					+ consignee.getCounty());
		} else if (contact != null) {
			nameInput.setText(contact.getName());
			phoneInput.setText(contact.getPhone());
		}
	}

	/**
	 * Must run before initialize touches any view. The address-only views are looked up only in
	 * consignee mode, so in contact mode addressView, streetInput and showMap stay null.
	 */
	private void bindViews() {
		addContactLayout = (LinearLayout) findViewById(R.id.add_name_from_contact);
		addressHint = (TextView) findViewById(R.id.addressHint);
		nameHint = (TextView) findViewById(R.id.namehint);
		nameInput = (EditText) findViewById(R.id.inputname);
		phoneInput = (EditText) findViewById(R.id.inputphone);
		secondPhoneInput = (EditText) findViewById(R.id.secondphone);
		addContactLayout.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);

		if (isConsignee) {
			addressView = (TextView) findViewById(R.id.inputaddress);
			addressView.setOnClickListener(this);
			streetInput = (EditText) findViewById(R.id.inputstreet);
			showMap = (TextView) findViewById(R.id.showMap);
			// Without a goods id there is no delivery range to show, so the link starts hidden.
			showMap.setVisibility(goodsId==0?View.GONE:View.VISIBLE);
			showMap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			streetInput.addTextChangedListener(streetWatcher);
			showMap.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put("address",cityId+"");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							WebBrowserActivity.class);
					String street = streetInput.getText().toString();
					// The map page gets cityId, goodsId and the region text shown with the street
					// appended.
					intent.putExtra("url",AppUtils.buildShippingUrl(cityId, goodsId, addressView.getText().toString()+street));
					intent.putExtra("title", "查看配送范围");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				}
			});
		} else {
			findViewById(R.id.layoutmore).setVisibility(View.GONE);
			findViewById(R.id.secondLayout).setVisibility(View.GONE);
			addressHint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the map link whenever the street is non-empty and hides it when the street is cleared,
	 * whatever goodsId is.
	 */
	private TextWatcher streetWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s.toString())){
				showMap.setVisibility(View.GONE);
			}else{
				showMap.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * A logged-in user's entry goes to the server and finishes in the callbacks. A guest's entry
	 * is returned to the caller at once, with no server id.
	 */
	private void save() {
		boolean isLoggedIn = MyApplication.getInstance().isLoggedIn();
		if (isConsignee) {
			if (isLoggedIn) {
				if (editMode == 0) {
					StoreApi.addConsignee(consignee, consigneeCallback);
				} else {
					StoreApi.updateConsignee(consignee, consigneeCallback);
				}
			} else {
				Intent data = new Intent();
				data.putExtra("entity", consignee);
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			// Contact mode rereads the fields because validateAndSubmit passed no values along.
			String name = nameInput.getText().toString().trim();
			String phone = phoneInput.getText().toString().trim();
			if (contact == null) {
				contact = new SpecOption();
			}
			contact.setName(name);
			contact.setPhone(phone);
			if (isLoggedIn) {
				if (editMode == 0) {
					StoreApi.addContact(contact, contactCallback);
				} else {
					StoreApi.updateContact(contact, contactCallback);
				}
			}else{
				finishWithResult();
			}
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("entity", contact);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Success finishes with RESULT_OK and the updated consignee. An error only shows a toast, so
	 * the form stays open for another try.
	 */
	private Callback<ShippingAddress> consigneeCallback = new Callback<ShippingAddress>() {

		@Override
		public void onStart() {
			showLoading("正在提交数据");
		}

		@Override
		public void onProgress(int progress, ShippingAddress entity) {
			dismissLoading();
			// The server's id goes with the local entry, so an order can name this address.
			consignee.setId(entity.getId());
			Intent data = new Intent();
			data.putExtra("entity", consignee);
			setResult(RESULT_OK, data);
			finish();
		}

		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			showToast(e.getMessage());
		}
	};

	/**
	 * The screen finishes with the contact as its result on success and also after an error toast,
	 * so the caller gets the local entry either way.
	 */
	private Callback<RawJson> contactCallback = new Callback<RawJson>() {

		@Override
		public void onStart() {
			showLoading("提交数据中");
		}

		@Override
		public void onProgress(int progress, RawJson obj) {
			dismissLoading();
			finishWithResult();
		}

		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			showToast(e.getMessage());
			finishWithResult();
		}
	};

	/**
	 * Order matters: views first, then the edited entry, then URI overrides, then the tip and mode
	 * setup. The address mode needs addressPicker created before getCounties can answer.
	 */
	public void initialize() {
		bindViews();
		Serializable serializable = getIntent().getSerializableExtra("data");
		if (serializable != null) {
			// Any extra under "data" counts as editing, even when it is neither type.
			editMode = 1;
			if (serializable instanceof ShippingAddress) {
				consignee = (ShippingAddress) serializable;
				cityId = consignee.getCityId();
				province = consignee.getProvince();
				city = consignee.getCity();
			} else if (serializable instanceof SpecOption) {
				contact = (SpecOption) serializable;
			}
		}
		Uri data = getIntent().getData();
		if (data != null) {
			// The "intent" query parameter holds URL-encoded JSON. Its values override the extras,
			// and a missing key overwrites the extra with 0 (or "" for unitId). If
			// parsing fails partway, fields already assigned keep their new values.
			String intentValue = data.getQueryParameter("intent");
			if (StringUtils.isNotBlank(intentValue)) {
				try {
					intentValue = URLDecoder.decode(intentValue, "utf-8");
					JSONObject obj = new JSONObject(intentValue);
					cityId = obj.optInt("cityId");
					goodsId = obj.optInt("goodsId");
					unitId = obj.optString("unitId");
					isGlobal = obj.optInt("global")==1;
					isWithoutFare = obj.optInt("withoutFare")==1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The tip is hidden for global goods or an empty cityIds. A single city shows its name,
		// and several cities show a generic notice.
		TextView tipsView = (TextView) findViewById(R.id.tophint);
		if (isGlobal) {
			tipsView.setVisibility(View.GONE);
		} else {
			if (cityIds == null || cityIds.size() == 0) {
				tipsView.setVisibility(View.GONE);
			} else {
				tipsView.setVisibility(View.VISIBLE);
				if (cityIds.size() == 1) {
					int cityId = cityIds.get(0);
					// The tip stays hidden if the city id is not found or its name is blank.
					Wish city = CityDatabase.getInstance(getApplicationContext()).findCityById(cityId);
					if (city != null) {
						String tip = "您选择的是为【" + city.getName() + "】提供的商品。如果要选择其他地区的商品，"
								+ "请到商店主页点击左上角按钮更换城市。";
						tipsView.setText(tip);
					}
					tipsView.setVisibility(city == null || StringUtils.isBlank(city.getName()) ? View.GONE
							: View.VISIBLE);
				} else {
					tipsView.setText("您选择的商品仅在部分城市提供。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
				}
			}
		}

		if (isConsignee) {
			addressPicker = new AddressPickerDialog(this,
					"选择配送区域");

			// Passes the last stored address timestamp. cityCallback stores the new timestamp and
			// raw address data for the offline fallback.
			StoreApi.getCounties(
					AppPreferences.getAddressTimeStamp(getApplicationContext()),
					cityCallback);

			if (serializable == null) {
				titleView.setText("添加收货信息");
			} else {
				titleView.setText("修改收货信息");
				// Rebuilt from the edited entry so that an unchanged region still passes
				// validation.
				deliveryRegion = new IndexedLabel(consignee.getCountyId(),
						consignee.getCounty());
				fillForm();
			}

			setupPickerListeners();
		} else {
			// Contact mode has no delivery area, so the tip is always hidden here.
			tipsView.setVisibility(View.GONE);
			nameHint.setText("联系人姓名：");
			nameInput.setHint("请填写订购人姓名");
			if (serializable == null) {
				titleView.setText("添加联系人信息");
			} else {
				titleView.setText("修改联系人信息");
				fillForm();
			}
		}
	}

	/**
	 * A non-null index is cached and drawn. A null result or an error falls back to loadCityData.
	 */
	private Callback<AreaIndex> cityCallback = new Callback<AreaIndex>() {

		@Override
		public void onStart() {
			showLoading("请稍等...");
		}

		@Override
		public void onProgress(int progress, AreaIndex entity) {
			dismissLoading();
			if (entity != null) {
				cityData = entity;
				AppPreferences.setAddressTimeStamp(
						getApplicationContext(), entity.getTimestamp());
				AppPreferences
						.setConsigneeAddressCity(getApplicationContext(),
								entity.getAddress());
				refreshPicker();
			} else {
				loadCityData();
			}
		}

		@Override
		public void onComplete(ApiException e) {
			dismissLoading();
			loadCityData();
		}
	};

	/**
	 * The global path offers every province. Otherwise only the provinces and cities of cityIds
	 * are offered. Both paths end by pushing the three arrays and their selected indexes to the
	 * picker.
	 */
	public void refreshPicker() {
		if (cityData == null)
			return;
		int selectedProvince = 0, selectedCity = 0, selectedDistrict = 0;
		// Reads the original extra again, so editing is detected even after the fields were
		// filled.
		Serializable editedAddress = getIntent().getSerializableExtra("data");
			if (isGlobal) {
				provinces = cityData.getProvinces();
				cities = getCities(cityData, provinces[0]);
				districts = getDistricts(cityData, cities[0]);
				if (editedAddress != null) {
					String countryValue = consignee.getCounty();
					// Selects the saved province, city and county; a name that is missing selects
					// an index equal to the array length.
					int toProvinceSelected = indexOf(provinces, province);
					cities = getCities(cityData,
							province);
					int toCitySelected = indexOf(cities, city);
					districts = getDistricts(cityData,
							city);
					int toCountrySelected = indexOf(districts, countryValue);
					selectedProvince = toProvinceSelected;
					selectedCity = toCitySelected;
					selectedDistrict = toCountrySelected;
				}
			} else {
				// Without an explicit list, the single cityId from the extras or the URI defines
				// the allowed area.
				if (cityIds == null || cityIds.size() == 0) {
					cityIds = new ArrayList<Integer>();
					cityIds.add(cityId);
				}

				ArrayList<String> filteredProvinces = new ArrayList<String>();
				ArrayList<String> filteredCities = new ArrayList<String>();
				for (int cityId : cityIds) {
					String author = cityData.getNameById(cityId);
					filteredCities.add(author);
				}

				// Keep only the provinces of the given cities, and only those cities in each province
				for (int cityId : cityIds) {
					// Ids missing from the index are skipped, so they add no province.
					StoreConfig store = cityData.getStoreConfigsById().get(cityId);
					if (store == null) {
						continue;
					}
					FilterConfig filter = store.getFilterConfig();
					if (filter != null && !filteredProvinces.contains(filter.getName())) {
						filteredProvinces.add(filter.getName());
						Map<String, FilterConfig> ff = cityData.getFilters();
						for (String key : ff.keySet()) {
							if (key.equals(filter.getName())) {
								FilterConfig fc = ff.get(key);
								ArrayList<String> result = new ArrayList<String>();
								for (String cityValue : fc.getCityNames()) {
									for (String caption : filteredCities) {
										// Substring match: a listed name "Alpha" keeps the entry
										// "Alpha City".
										if (cityValue.contains(caption)) {
											result.add(cityValue);
										}
									}
								}
								String[] citiesArray = new String[result.size()];
								for (int i = 0; i < result.size(); i++) {
									citiesArray[i] = result.get(i);
								}
								// This writes the narrowed list back into cityData's shared
								// filter, so later getCities calls, including the province
								// listener's, see only these cities.
								fc.setCityNames(citiesArray);
							}
						}
					}
				}
				// Provinces keep the order in which their cities first appear in cityIds.
				provinces = new String[filteredProvinces.size()];
				for (int i = 0; i < filteredProvinces.size(); i++) {
					provinces[i] = filteredProvinces.get(i);
				}
				// Needs at least one province and city; the first of each is shown by default.
				cities = getCities(cityData, provinces[0]);
				districts = getDistricts(cityData, cities[0]);
				// When editing in restricted mode, province and city stay at 0, and only the
				// county is looked up, among the first city's districts.
				if (editedAddress != null) {
					String countryValue = consignee.getCounty();
					int toCountrySelected = indexOf(districts, countryValue);
					selectedProvince = 0;
					selectedCity = 0;
					selectedDistrict = toCountrySelected;
				}
			}
			addressPicker.setProvincesAndIndex(provinces,
					selectedProvince);
			addressPicker.setCitiesAndIndex(cities, selectedCity);
			addressPicker.setCountriesAndIndex(districts,
					selectedDistrict);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x3333) {
				if (data == null)
					return;
				Uri contactData = data.getData();
				// 创建游标
				final Cursor cursor = managedQuery(contactData, null, null,
						null, null);
				if (cursor == null || cursor.getCount() == 0) {
					return;
				}
				// 游标移动到第一项
				cursor.moveToFirst();
				// 取得联系人名字
				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				final String contact = cursor.getString(nameFieldColumnIndex);
				// The permission request completes asynchronously, so the name below is set before
				// the phone.
				AndPermission.with(this).runtime().permission(Manifest.permission.READ_CONTACTS)
						.onGranted(permissions -> fillPhoneFromContact(cursor, permissions))
						.onDenied(permissions -> showPermissionDenied(permissions))
						.rationale((context, permissions, executor) -> showPermissionRationale(context, permissions, executor))
						.start();
				if (!TextUtils.isEmpty(contact)) {
					nameInput.setText(contact);
				}
			}
			if (requestCode == REQUEST_LOGIN) {
				initialize();
			}
		} else {
			if (requestCode == REQUEST_LOGIN) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_name_from_contact:
			pickContact();
			break;

		case R.id.confirm:
			validateAndSubmit();
			break;

		case R.id.inputaddress:
			showAddressPicker();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completeinfo);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		isConsignee = getIntent().getBooleanExtra("consignee", true);
		isWithoutFare = getIntent().getBooleanExtra("withoutFare", false);
		cityId = getIntent().getIntExtra("cityId", 0);
		goodsId = getIntent().getIntExtra("goodsId", 0);
		unitId = getIntent().getStringExtra("unitId");
		isGlobal = getIntent().getBooleanExtra("global",false);
		titleView = (TextView) findViewById(R.id.title);
		cityIds = getIntent().getIntegerArrayListExtra("datas");
		
		// Login is forced only when there is no goods id.
		if (goodsId == 0 && !MyApplication.getInstance().isLoggedIn()) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, REQUEST_LOGIN);
		}else{
			initialize();
		}
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// The page tag pairs with onPageStart in onResume.
		Analytics.onPageEnd(tag);
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(tag);
	}
	
	/**
	 * Prefers the cached raw address JSON. If that fails to parse, it uses the bundled asset file.
	 * If the asset also fails, it shows a toast and finishes. refreshPicker runs in every case and
	 * returns early while cityData is null.
	 */
	protected void loadCityData() {
		try {
			if(StringUtils.isNotBlank(AppPreferences.getConsigneeAddressCity(getApplicationContext()))){
				try {
					AreaIndex data = new AreaIndexParser().parseAreaIndex(AppPreferences.getConsigneeAddressCity(getApplicationContext()));
					cityData = data;
				} catch (JSONException e) {
					AreaIndex data = new AreaIndexParser().parseAreaIndex(AssetUtils.readAssetText(
							getApplicationContext(), "shopAddressCity.json"));
					cityData = data;
				}
			}else{
				
				AreaIndex data = new AreaIndexParser().parseAreaIndex(AssetUtils.readAssetText(
						getApplicationContext(), "shopAddressCity.json"));
				cityData = data;
			}
			
		} catch (JSONException e) {
			showToast("未知错误");
			finish();
		}
		refreshPicker();
	}
}
