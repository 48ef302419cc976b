/*
 * Builds each shop request from four things: a path joined onto the base address by url, a
 * parameter set from params, an HTTP verb and a parser. It hands them to the HttpManager instance,
 * which passes the parsed result to the caller's Callback. Parameters travel as text: params turns
 * each value into a string and drops pairs whose value is null. Several calls share a path and
 * differ only in extra parameters or verb. consigneeParams and orderParams hold the field sets
 * that more than one call sends. cancelAllRequests clears everything on that manager's queue.
 */
package com.ixravex.app.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.image.RequestParams;
import com.ixravex.app.model.AddressDetailList;
import com.ixravex.app.model.AreaIndex;
import com.ixravex.app.model.Attribute;
import com.ixravex.app.model.CartGoods;
import com.ixravex.app.model.CartLineList;
import com.ixravex.app.model.CartResult;
import com.ixravex.app.model.CheckableOption;
import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.CityShops;
import com.ixravex.app.model.CommentList;
import com.ixravex.app.model.Counter;
import com.ixravex.app.model.CouponList;
import com.ixravex.app.model.DeliveryOptionsResponse;
import com.ixravex.app.model.GoodsList;
import com.ixravex.app.model.GoodsListResult;
import com.ixravex.app.model.MessageGroup;
import com.ixravex.app.model.Notice;
import com.ixravex.app.model.OptionList;
import com.ixravex.app.model.Order;
import com.ixravex.app.model.Order2;
import com.ixravex.app.model.OrderDetail;
import com.ixravex.app.model.OrderLine;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ProductSelection;
import com.ixravex.app.model.Promotion;
import com.ixravex.app.model.Selection;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.ShippingAddressList;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.model.SpecGroup;
import com.ixravex.app.model.SpecIndex;
import com.ixravex.app.model.SpecOption;
import com.ixravex.app.model.SpecOptionList;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.model.SyncBatch;
import com.ixravex.app.model.WeixinProfile;
import com.ixravex.app.model.Wish;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's API client: one static method per call, each with its own path and parameters, sent
 * through HttpManager with the parser whose JSON fits the callback's payload. The base address is
 * the system property "store.api"; without it the shop's own API host is used.
 */
public class StoreApi {

	public static final String DEFAULT_BASE = "http://api.cakeshop.example/";

	/** Kinds of phone code: sign-up verification and password reset. */
	public static class VerifyType {
		/**
		 * Passed as the int "type" parameter of the phone-code calls such as sendVerifyCode,
		 * resendVerifyCode and sendVoiceCode.
		 */
		public static final int TYPE_VERIFY = 1;
		public static final int TYPE_FINDPASSWORD = 2;
	}

	/**
	 * Reads the property on every call, so a change applies to requests built afterwards. A slash
	 * is added to the base when it lacks one, so bases ending in "api" and in "api/" both join
	 * with "orders" as "api/orders".
	 */
	static String url(String path) {
		String base = System.getProperty("store.api", DEFAULT_BASE);
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return base + path;
	}

	/**
	 * Reads kv as alternating keys and values. The loop needs both halves of a pair, so an odd
	 * trailing key is ignored. Keys and values go through String.valueOf, so numbers, booleans,
	 * JSON objects and StringBuilders are sent as their text. For example, params("page", 2, "r",
	 * null) yields only page=2.
	 */
	private static RequestParams params(Object... kv) {
		RequestParams p = new RequestParams();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// A null value drops its key entirely rather than sending the text "null", so optional
			// fields such as a missing ticket are left out of the request.
			if (kv[i + 1] != null) {
				p.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
			}
		}
		return p;
	}

	/**
	 * All calls use the instance getInstance returns, and cancelAllRequests clears that instance's
	 * queue.
	 */
	private static HttpManager http() {
		return HttpManager.getInstance();
	}

	/**
	 * Returns false when the connectivity service is missing or no network is active, and
	 * otherwise whether the active network is connected. No request is sent.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void cancelAllRequests() {
		// The filter accepts every request, so each request on the queue is cancelled, whatever
		// its tag or caller.
		http().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	// ---- account ----

	public static void login(String user, String password, Callback<LoginResult> callback) {
		// Username and password go as form fields of a POST, and LoginParser reads the reply into
		// a LoginResult.
		http().post(url("user/login"), params("username", user, "password", password),
				new LoginParser(), callback);
	}

	/**
	 * Signs in with a phone and a code instead of a password. The same LoginParser reads the
	 * reply, and a null ticket is left out.
	 */
	public static void easeLogin(String phone, String code, String ticket, Callback<LoginResult> callback) {
		http().post(url("user/login/sms"), params("phone", phone, "code", code, "ticket", ticket),
				new LoginParser(), callback);
	}

	/**
	 * The uid goes into the path unescaped, so it must be path-safe text such as the digits
	 * UserInfo.getUid returns.
	 */
	public static void getUser(String uid, Callback<LoginResult> callback) {
		http().get(url("user/" + uid), new LoginParser(), callback);
	}

	public static void getUserStatus(String type, Callback<RawJson> callback) {
		http().getWithParams(url("user/status"), params("type", type), new RawParser(), callback);
	}

	/**
	 * Both registrations read the reply with AuthTokenParser into a Counter, unlike login, which
	 * yields a LoginResult.
	 */
	public static void register(String email, String password, String code, String ticket,
			Callback<Counter> callback) {
		http().post(url("user/register/email"),
				params("email", email, "password", password, "code", code, "ticket", ticket),
				new AuthTokenParser(), callback);
	}

	public static void registerWithPhone(String phone, String code, String ticket, String password,
			Callback<Counter> callback) {
		http().post(url("user/register/phone"),
				params("phone", phone, "code", code, "ticket", ticket, "password", password),
				new AuthTokenParser(), callback);
	}

	public static void requestCode(Callback<RawJson> callback) {
		http().get(url("captcha"), new RawParser(), callback);
	}

	public static void validateCode(String code, Callback<RawJson> callback) {
		http().post(url("captcha/check"), params("code", code), new RawParser(), callback);
	}

	/**
	 * With code and ticket null, this sends the same form as the three-argument overload, because
	 * params drops null values.
	 */
	public static void sendVerifyCode(String phone, int type, String code, String ticket,
			Callback<RawJson> callback) {
		http().post(url("code/sms"), params("phone", phone, "type", type, "code", code, "ticket", ticket),
				new RawParser(), callback);
	}

	public static void sendVerifyCode(String phone, int type, Callback<RawJson> callback) {
		http().post(url("code/sms"), params("phone", phone, "type", type), new RawParser(), callback);
	}

	public static void resendVerifyCode(String phone, int type, Callback<RawJson> callback) {
		http().post(url("code/sms/resend"), params("phone", phone, "type", type), new RawParser(), callback);
	}

	/**
	 * Sends the same path and parameters as sendVoiceCodeByType.
	 */
	public static void sendVoiceCode(String phone, int type, Callback<RawJson> callback) {
		http().post(url("code/voice"), params("phone", phone, "type", type), new RawParser(), callback);
	}

	/**
	 * Builds a request identical to sendVoiceCode's.
	 */
	public static void sendVoiceCodeByType(String phone, int type, Callback<RawJson> callback) {
		http().post(url("code/voice"), params("phone", phone, "type", type), new RawParser(), callback);
	}

	public static void verifyPhone(String phone, String code, String ticket, Callback<RawJson> callback) {
		http().post(url("user/phone/verify"), params("phone", phone, "code", code, "ticket", ticket),
				new RawParser(), callback);
	}

	/**
	 * Uses PUT, while verifyPhone POSTs the same three fields to a different path.
	 */
	public static void changePhone(String phone, String code, String ticket, Callback<RawJson> callback) {
		http().put(url("user/phone"), params("phone", phone, "code", code, "ticket", ticket),
				new RawParser(), callback);
	}

	public static void resetPassword(String password, String phone, String code, String ticket,
			Callback<RawJson> callback) {
		http().post(url("user/password/reset"),
				params("password", password, "phone", phone, "code", code, "ticket", ticket),
				new RawParser(), callback);
	}

	/**
	 * Sends only the new password, as a PUT.
	 */
	public static void changePassword(String password, Callback<RawJson> callback) {
		http().put(url("user/password"), params("password", password), new RawParser(), callback);
	}

	public static void forgotPassword(String email, Callback<RawJson> callback) {
		http().post(url("user/password/email"), params("email", email), new RawParser(), callback);
	}

	public static void sendVerifyEmail(String email, Callback<RawJson> callback) {
		http().post(url("user/email/verify"), params("email", email), new RawParser(), callback);
	}

	/**
	 * The override flag goes as 1 or 0 rather than as true or false.
	 */
	public static void connectSns(int type, String openId, String accessToken, boolean override,
			Callback<RawJson> callback) {
		http().post(url("user/sns"), params("type", type, "openid", openId, "token", accessToken,
				"override", override ? 1 : 0), new RawParser(), callback);
	}

	/**
	 * Exchanges a code through the weixin/token path, and the reply comes back as RawJson.
	 */
	public static void getWeixinToken(String code, Callback<RawJson> callback) {
		http().getWithParams(url("weixin/token"), params("code", code), new RawParser(), callback);
	}

	/**
	 * Token and openId go as the access_token and openid query parameters.
	 */
	public static void getWeixinUserInfo(String token, String openId, Callback<WeixinProfile> callback) {
		http().getWithParams(url("weixin/userinfo"), params("access_token", token, "openid", openId),
				new UserInfoParser(), callback);
	}

	public static void getUploadToken(Callback<AccessToken> callback) {
		http().get(url("upload/token"), new UploadTokenParser(), callback);
	}

	/**
	 * Uses the same path as getUploadToken with a scope parameter added.
	 */
	public static void getUploadTokenByScope(String scope, Callback<AccessToken> callback) {
		http().getWithParams(url("upload/token"), params("scope", scope), new UploadTokenParser(), callback);
	}

	/**
	 * Posts the file at path to the upload address the token came with (action), the file's bytes
	 * Base64 in "file".
	 */
	public static void uploadAvatar(String action, String token, String key, String path, String type,
			Callback<UploadConfig> callback) {
		// Stays "" if opening or reading the file fails, and the post below still goes out with an
		// empty file field.
		String data = "";
		try {
			File f = new File(path);
			// The buffer takes the file's full length, cast to int, so the whole file is held in
			// memory at once.
			byte[] bytes = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				// read may return fewer bytes than asked, so the loop goes on until the buffer is
				// full or read returns -1 at end of stream. In that case the unread tail stays
				// zero.
				while (off < bytes.length) {
					int n = in.read(bytes, off, bytes.length - off);
					if (n < 0) break;
					off += n;
				}
			} finally {
				// Closed in finally so the stream is released even when a read throws.
				in.close();
			}
			// NO_WRAP keeps the Base64 on one line with no newlines, so it travels as a single
			// form value. Every 3 bytes become 4 characters, so a 3000-byte image becomes 4000
			// characters.
			data = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
		}
		// Uses action as the address only when it begins with "http". Null or any other value
		// falls back to the upload/file path.
		String target = action != null && action.startsWith("http") ? action : url("upload/file");
		// name is the last path component, so "/sdcard/a.jpg" is sent as "a.jpg". token, key and
		// type are sent as given, and null ones are dropped.
		http().post(target, params("token", token, "key", key, "type", type, "name", new File(path).getName(),
				"file", data), new UploadConfigParser(), callback);
	}

	// ---- places ----

	public static void getDivisions(Callback<SyncBatch> callback) {
		http().get(url("divisions"), new CategoryParser(), callback);
	}

	public static void reportLocation(double lat, double lng, Callback<Wish> callback) {
		// The coordinates go as decimal text from String.valueOf(double), for example 31.2 as
		// "31.2".
		http().getWithParams(url("location/city"), params("lat", lat, "lng", lng), new CityParser(), callback);
	}

	public static void getCounties(String timeStamp, Callback<AreaIndex> callback) {
		// getCountyList shares this path and parser family; this call sends only the timestamp.
		http().getWithParams(url("areas"), params("timeStamp", timeStamp), new AreaIndexParser(), callback);
	}

	public static void getCountyList(String timeStamp, Callback<Attribute> callback) {
		// Uses the same path as getCounties, adds form=list and reads the reply with AreaParser
		// into an Attribute.
		http().getWithParams(url("areas"), params("timeStamp", timeStamp, "form", "list"), new AreaParser(), callback);
	}

	public static void getConsigneeList(int cityId, Callback<ShippingAddressList> callback) {
		http().getWithParams(url("consignees"), params("cityId", cityId), new ConsigneeListParser(), callback);
	}

	/**
	 * Shared by addConsignee and updateConsignee so both send the same field names. A getter
	 * returning null drops that field.
	 */
	private static RequestParams consigneeParams(ShippingAddress c) {
		return params("name", c.getReceiverName(), "phone", c.getPhone(), "secondPhone", c.getBackupPhone(),
				"province", c.getProvince(), "city", c.getCity(), "cityId", c.getCityId(),
				"county", c.getDistrict(), "countyId", c.getCountyId(), "address", c.getDetail(),
				"coord", c.getCoord());
	}

	public static void addConsignee(ShippingAddress consignee, Callback<ShippingAddress> callback) {
		http().post(url("consignees"), consigneeParams(consignee), new ConsigneeParser(), callback);
	}

	public static void updateConsignee(ShippingAddress consignee, Callback<ShippingAddress> callback) {
		// The id goes in the path, and the body repeats every field as for addConsignee.
		http().put(url("consignees/" + consignee.getId()), consigneeParams(consignee),
				new ConsigneeParser(), callback);
	}

	public static void deleteConsignee(int id, Callback<RawJson> callback) {
		// A DELETE on the id's path with no body.
		http().delete(url("consignees/" + id), new RawParser(), callback);
	}

	public static void getContactList(int cityId, Callback<SpecOptionList> callback) {
		http().getWithParams(url("contacts"), params("cityId", cityId), new ContactListParser(), callback);
	}

	public static void addContact(SpecOption contact, Callback<RawJson> callback) {
		http().post(url("contacts"), params("name", contact.getName(), "phone", contact.getPhone()),
				new RawParser(), callback);
	}

	public static void updateContact(SpecOption contact, Callback<RawJson> callback) {
		// The contact's id goes in the path; name and phone are sent as for addContact.
		http().put(url("contacts/" + contact.getId()),
				params("name", contact.getName(), "phone", contact.getPhone()), new RawParser(), callback);
	}

	public static void deleteContact(int id, Callback<RawJson> callback) {
		http().delete(url("contacts/" + id), new RawParser(), callback);
	}

	public static void getShippingFare(int goodsId, String unitId, int cityId, int countyId, String address,
			String coord, Callback<RawJson> callback) {
		// Every argument goes through params, so a null address or coord is left out, while int
		// ids are sent even when 0.
		http().getWithParams(url("shipping/fare"), params("goodsId", goodsId, "unitId", unitId, "cityId", cityId,
				"countyId", countyId, "address", address, "coord", coord), new RawParser(), callback);
	}

	public static void getZtStores(int goodsId, int cityId, String keyword, Callback<CityShops> callback) {
		http().getWithParams(url("stores"), params("goodsId", goodsId, "cityId", cityId, "keyword", keyword),
				new CityStoresParser(), callback);
	}

	public static void searchPlaces(String address, int cityId, Callback<OptionList> callback) {
		// The search text goes as q.
		http().getWithParams(url("places"), params("q", address, "cityId", cityId), new SearchResultParser(), callback);
	}

	// ---- catalog ----

	public static void getFilterTabs(String cate, int cityId, Callback<SpecGroup> callback) {
		http().getWithParams(url("goods/sorts"), params("cate", cate, "cityId", cityId), new SortParser(), callback);
	}

	public static void getFilters(String cate, int cityId, Callback<ProductSelection> callback) {
		http().getWithParams(url("goods/filters"), params("cate", cate, "cityId", cityId), new FilterParser(), callback);
	}

	public static void searchFilteredGoods(String route, JSONObject addition, String sortKey, String sortValue,
			int sortOrder, String cate, int cityId, int page, int pageSize, ProductSelection selection,
			Callback<GoodsListResult> callback) {
		// Starts from the plain paging and sort fields. The optional addition object and the
		// filter choices from selection are added after it.
		RequestParams p = params("route", route, "sortKey", sortKey, "sortValue", sortValue, "order", sortOrder,
				"cate", cate, "cityId", cityId, "page", page, "pageSize", pageSize);
		if (addition != null) {
			// addition goes as its JSON text, for example {"a":1}.
			p.put("addition", addition.toString());
		}
		if (selection != null) {
			// cityId is put again here, after the one params added. countyId is sent only when the
			// filter's city is non-zero.
			if (selection.getCityId() != 0) { // the region picked in the filter menu (city, county)
				p.put("cityId", String.valueOf(selection.getCityId()));
				p.put("countyId", String.valueOf(selection.getAreaId()));
			}
			// Each picked filter value goes as f_ plus its key, so key "size" with value "8" gives
			// f_size=8.
			for (Map.Entry<String, String> e : selection.getSelectedValues().entrySet()) {
				p.put("f_" + e.getKey(), e.getValue());
			}
			if (selection.getSelected() != null && selection.getSelected().getOptions() != null) {
				for (SpecValue toggle : selection.getSelected().getOptions()) { // the toggle row (可预订)
					// Only toggles that are switched on are sent; a toggle that is off adds
					// nothing.
					if (toggle.isEnabled()) {
						p.put("f_" + toggle.getCode(), toggle.getValue());
					}
				}
			}
		}
		http().getWithParams(url("goods"), p, new GoodsPageParser(), callback);
	}

	public static void getProductDetail(int goodsId, int cityId, Callback<Order2> callback) {
		// The goods id goes in the path, and ProductParser2 reads the reply into an Order2.
		http().getWithParams(url("goods/" + goodsId), params("cityId", cityId), new ProductParser2(), callback);
	}

	public static void getPresaleCalendar(int goodsId, int cityId, String unitId, String referrer,
			Callback<SpecIndex> callback) {
		// referrer goes as r, and DeliveryTimeParser builds the reply into a SpecIndex.
		http().getWithParams(url("goods/" + goodsId + "/calendar"), params("cityId", cityId, "unitId", unitId,
				"r", referrer), new DeliveryTimeParser(), callback);
	}

	/** The favourite goods list (FavourListFragment). */
	public static void getPresaleCalendar(int cityId, int page, int pageSize, String type,
			Callback<GoodsListResult> callback) {
		// Told apart from the calendar overload by its argument types (int, int, int, String,
		// callback). GoodsPageParser reads the reply as a goods page.
		http().getWithParams(url("favorites/goods"), params("cityId", cityId, "page", page, "pageSize", pageSize,
				"type", type), new GoodsPageParser(), callback);
	}

	public static void getCollections(int page, int pageSize, String type, Callback<AddressDetailList> callback) {
		http().getWithParams(url("favorites"), params("page", page, "pageSize", pageSize, "type", type),
				new BannerParser(), callback);
	}

	/** Adds a goods to the user's favourites (the product detail); favoriteGoodsList removes them. */
	public static void addFavorite(int goodsId, Callback<RawJson> callback) {
		// type is fixed to "goods", and the goods id goes as id.
		http().post(url("favorites"), params("type", "goods", "id", goodsId), new RawParser(), callback);
	}

	public static void favoriteGoodsList(ArrayList<String> ids, Callback<RawJson> callback) {
		// POSTs to a delete path rather than using DELETE, carrying every id in one field.
		http().post(url("favorites/goods/delete"), params("ids", join(ids)), new RawParser(), callback);
	}

	public static void deleteCollections(ArrayList<String> ids, Callback<RawJson> callback) {
		// Uses the same comma-joined ids field as favoriteGoodsList, on the general favorites
		// path.
		http().post(url("favorites/delete"), params("ids", join(ids)), new RawParser(), callback);
	}

	/**
	 * Comma-joins the ids with no spaces, so ["3","8"] gives "3,8". A null or empty list gives "",
	 * which params still sends because it isn't null.
	 */
	private static String join(ArrayList<String> ids) {
		StringBuilder b = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				if (b.length() > 0) b.append(',');
				b.append(id);
			}
		}
		return b.toString();
	}

	public static void getGoodsComments(int goodsId, int cityId, int page, int pageSize, int onlyPic,
			Callback<CartResult> callback) {
		// onlyPic is passed through as given, and CartParser reads the reply into a CartResult.
		http().getWithParams(url("goods/" + goodsId + "/comments"), params("cityId", cityId, "page", page,
				"pageSize", pageSize, "onlyPic", onlyPic), new CartParser(), callback);
	}

	public static void getConsultations(int goodsId, int cityId, int page, int pageSize,
			Callback<CommentList> callback) {
		http().getWithParams(url("goods/" + goodsId + "/consults"), params("cityId", cityId, "page", page,
				"pageSize", pageSize), new CommentParser(), callback);
	}

	public static void addConsultation(int goodsId, int cityId, String content, String user,
			Callback<RawJson> callback) {
		// user is sent as given, and a null content or user is left out.
		http().post(url("goods/" + goodsId + "/consults"), params("cityId", cityId, "content", content,
				"user", user), new RawParser(), callback);
	}

	public static void getConsultChat(int dir, int offset, int pageSize, String goodsId,
			Callback<MessageGroup> callback) {
		// goodsId is text here and goes into the path. dir and offset pass through unchanged.
		http().getWithParams(url("goods/" + goodsId + "/chat"), params("dir", dir, "offset", offset,
				"pageSize", pageSize), new MessageListParser(), callback);
	}

	// ---- order forms and prices ----

	public static void getOrderForm(int goodsId, int cityId, String unitId, String referrer,
			Callback<Checkout> callback) {
		http().getWithParams(url("orderform"), params("goodsId", goodsId, "cityId", cityId, "unitId", unitId,
				"r", referrer), new ProductParser(), callback);
	}

	public static void getWxOrderForm(int goodsId, int cityId, String unitId, String referrer,
			Callback<Checkout> callback) {
		// Sends the same request as getOrderForm plus wx=1.
		http().getWithParams(url("orderform"), params("goodsId", goodsId, "cityId", cityId, "unitId", unitId,
				"r", referrer, "wx", 1), new ProductParser(), callback);
	}

	public static void checkProductPrice(String goodsId, String unitId, int cityId, int useScore, int payType,
			int count, int withShipping, int timeId, int dayId, Callback<RawJson> callback) {
		// count goes as cnt and withShipping as shipping. Every int is sent, even when 0.
		http().getWithParams(url("price"), params("goodsId", goodsId, "unitId", unitId, "cityId", cityId,
				"useScore", useScore, "payType", payType, "cnt", count, "shipping", withShipping,
				"timeId", timeId, "dayId", dayId), new RawParser(), callback);
	}

	public static void getProductCities(String unitId, String goodsId, Callback<DeliveryOptionsResponse> callback) {
		// DeliveryCitiesParser reads the reply. Without a cityIds array in the reply, the result's
		// ids stay unset.
		http().getWithParams(url("goods/" + goodsId + "/cities"), params("unitId", unitId),
				new DeliveryCitiesParser(), callback);
	}

	public static void getCustomPlan(int customizeId, Callback<RawJson> callback) {
		http().get(url("customize/" + customizeId), new RawParser(), callback);
	}

	public static void getInvoice(String pid, String uid, Callback<GoodsList> callback) {
		// pid and uid go as query parameters, and DeliveryFeeParser turns the reply into a
		// GoodsList.
		http().getWithParams(url("invoice/fees"), params("pid", pid, "uid", uid), new DeliveryFeeParser(), callback);
	}

	// ---- coupons ----

	public static void getCoupons(int page, int pageSize, int type, String category, Callback<SkuList> callback) {
		http().getWithParams(url("coupons"), params("page", page, "pageSize", pageSize, "type", type,
				"category", category), new CouponListParser(), callback);
	}

	public static void applyCoupon(String code, String goodsId, String unitId, Callback<SkuList> callback) {
		// Uses the same parameters and parser as checkCoupon, but POSTed to the redeem path.
		http().post(url("coupons/redeem"), params("code", code, "goodsId", goodsId, "unitId", unitId),
				new AvailableCouponParser(), callback);
	}

	public static void checkCoupon(String code, String goodsId, String unitId, Callback<SkuList> callback) {
		// A GET to coupons/check, so the code is only checked here, not redeemed.
		http().getWithParams(url("coupons/check"), params("code", code, "goodsId", goodsId, "unitId", unitId),
				new AvailableCouponParser(), callback);
	}

	// ---- orders ----

	/** The OrderLine fields carry the form under the names of its parameters (see CompleteOrderActivity). */
	private static RequestParams orderParams(OrderLine o) {
		// Every field here goes through params, so getters that return null leave their field out
		// of the form.
		RequestParams p = params("goodsId", o.getGoodsId(), "cityId", o.getCityId(), "unitId",
				o.getUnitId(), "cnt", o.getQuantity(), "couponId", o.getCouponId(), "card",
				o.getCard(), "r", o.getReferrer(), "orderType", o.getOrderType(), "customizeId",
				o.getCustomizeId(), "anonymous", o.getAnonymous(), "useScore", o.getUseScore(), "ztId",
				o.getZtId(), "payType", o.getPayType(), "timeId", o.getTimeId(), "dayId",
				o.getDayId(), "remark", o.getRemark(), "showPrice", o.getShowPrice(), "unknownGift",
				o.getUnknownGift(), "greeting", o.getGreeting());
		ShippingAddress c = o.getConsignee();
		if (c != null) {
			// The consignee is sent only by its id; its address fields are not repeated.
			p.put("consigneeId", String.valueOf(c.getId()));
		}
		SpecOption contact = o.getContact();
		if (contact != null) {
			// The contact is sent by id and also by name and phone.
			p.put("contactId", String.valueOf(contact.getId()));
			// These puts bypass params, so a null name or phone is sent as the text "null".
			p.put("contactName", String.valueOf(contact.getName()));
			p.put("contactPhone", String.valueOf(contact.getPhone()));
		}
		CartGoods invoice = o.getInvoice();
		if (invoice != null) {
			p.put("invoice", String.valueOf(invoice.getCompanyTitle())); // blank: personal
			// invoiceType carries the invoice entry's id.
			p.put("invoiceType", String.valueOf(invoice.getId()));
		}
		Selection s = o.getAccessories();
		if (s != null) {
			// Any exception while building the object drops the accessories field, and the other
			// order fields still go.
			try {
				JSONObject a = new JSONObject();
				a.put("supplies", s.getSupplyCount());
				a.put("dishware", s.getDishwareCount());
				a.put("candleMode", s.getCandleMode());
				// Both digit lists go as JSON arrays inside the accessories object.
				a.put("digits", new JSONArray(s.getPaidDigits()));
				a.put("freeDigits", new JSONArray(s.getFreeDigits()));
				a.put("card", s.getCardText());
				a.put("signature", s.getCardSignature());
				a.put("chocolateBrand", s.getChocolateBrand());
				// The whole accessories set travels as one JSON-text parameter.
				p.put("accessories", a.toString());
			} catch (Exception e) {
			}
		}
		return p;
	}

	public static void createOrder(OrderLine order, Callback<Product> callback) {
		// Sends the same form as createWxPayOrder, but posted to orders and read by OrderParser
		// into a Product.
		http().post(url("orders"), orderParams(order), new OrderParser(), callback);
	}

	public static void createWxPayOrder(OrderLine order, Callback<OrderDetail> callback) {
		// Sends the same form as createOrder, posted to wxorders and read by OrderDetailParser.
		http().post(url("wxorders"), orderParams(order), new OrderDetailParser(), callback);
	}

	public static void getOrderInfo(String orderId, int cityId, Callback<Product> callback) {
		http().getWithParams(url("orders/" + orderId), params("cityId", cityId), new OrderParser(), callback);
	}

	public static void getWxOrder(String orderId, Callback<OrderDetail> callback) {
		http().get(url("wxorders/" + orderId), new OrderDetailParser(), callback);
	}

	public static void getOrders(int page, int status, int pageSize, String cacheKey, Callback<Order> callback) {
		// cacheKey goes as r.
		http().getWithParams(url("orders"), params("page", page, "status", status, "pageSize", pageSize, "r", cacheKey),
				new OrderListParser(), callback);
	}

	public static void getWxOrders(int page, int received, int pageSize, String listType, Callback<Order> callback) {
		// received and listType go as received and type, on the wxorders path.
		http().getWithParams(url("wxorders"), params("page", page, "received", received, "pageSize", pageSize,
				"type", listType), new OrderListParser(), callback);
	}

	public static void getOrderStatus(String orderId, Callback<CouponList> callback) {
		// The order's steps, read by NoticeParser into a CouponList.
		http().get(url("orders/" + orderId + "/steps"), new NoticeParser(), callback);
	}

	public static void getOrderCount(Callback<RawJson> callback, int[] statuses) {
		// Comma-joins the statuses, so {1, 3} gives status=1,3. An empty array still sends status
		// as empty text, because the builder isn't null.
		StringBuilder b = new StringBuilder();
		for (int s : statuses) {
			if (b.length() > 0) b.append(',');
			b.append(s);
		}
		// params stores the builder's text through String.valueOf.
		http().getWithParams(url("orders/count"), params("status", b), new RawParser(), callback);
	}

	public static void getScore(Callback<RawJson> callback) {
		http().get(url("user/score"), new RawParser(), callback);
	}

	public static void cancelOrder(String orderId, Callback<RawJson> callback) {
		// An empty params set makes a POST with no form fields; the order id is carried only in
		// the path.
		http().post(url("orders/" + orderId + "/cancel"), params(), new RawParser(), callback);
	}

	public static void confirmReceipt(String orderId, Callback<RawJson> callback) {
		http().post(url("orders/" + orderId + "/receive"), params(), new RawParser(), callback);
	}

	public static void hideOrder(String orderId, Callback<RawJson> callback) {
		// Hiding an order is a DELETE on the order's path.
		http().delete(url("orders/" + orderId), new RawParser(), callback);
	}

	public static void sendOrderMessage(String orderId, String message, Callback<RawJson> callback) {
		http().post(url("orders/" + orderId + "/messages"), params("content", message), new RawParser(), callback);
	}

	public static void shareOrder(String orderId, String opinion, Callback<Notice> callback) {
		// opinion is the only field, and ShareInfoParser reads the reply into a Notice.
		http().post(url("orders/" + orderId + "/share"), params("opinion", opinion), new ShareInfoParser(), callback);
	}

	public static void getOrderComments(String orderId, Callback<CartLineList> callback) {
		http().get(url("orders/" + orderId + "/comments"), new CommentListParser(), callback);
	}

	public static void getCommentForm(String goodsId, String orderId, Callback<Promotion> callback) {
		http().getWithParams(url("comments/form"), params("goodsId", goodsId, "orderId", orderId),
				new ScoreParser(), callback);
	}

	/** The gift tab's entries for a city (GiftFragment). */
	public static void getCommentForm(int cityId, String type, Callback<ItemResult> callback) {
		// Shares its name with the comment-form call but uses a different path, parameters and
		// parser. The argument types decide which one runs.
		http().getWithParams(url("entries"), params("cityId", cityId, "type", type), new ItemResultParser(), callback);
	}

	public static void submitGoodsComment(int goodsId, String orderId, int cityId, String content, JSONObject rates,
			int anonymous, ArrayList<String> images, Callback<CheckableOption> callback) {
		// rates goes as its JSON text and is dropped if null. images goes as JSON array text, such
		// as ["a.jpg"], or "[]" when images is null.
		http().post(url("comments"), params("goodsId", goodsId, "orderId", orderId, "cityId", cityId,
				"content", content, "rate", rates, "anonymous", anonymous,
				"photos", new JSONArray(images == null ? new ArrayList<String>() : images)),
				new ShareDetailParser(), callback);
	}

	public static void updateComment(int commentId, String content, JSONObject rates, int anonymous,
			ArrayList<String> images, Callback<CheckableOption> callback) {
		// Sends the same fields as submitGoodsComment minus goodsId, orderId and cityId, as a PUT
		// to the comment's path.
		http().put(url("comments/" + commentId), params("content", content, "rate", rates, "anonymous", anonymous,
				"photos", new JSONArray(images == null ? new ArrayList<String>() : images)),
				new ShareDetailParser(), callback);
	}

	// ---- pay ----

	public static void payBySafepay(String orderId, Callback<RawJson> callback) {
		// Posts the order id to this payment path and returns the reply as RawJson.
		http().post(url("pay/alipay"), params("orderId", orderId), new RawParser(), callback);
	}

	public static void payUnionPay(String orderId, int payType, Callback<RawJson> callback) {
		// The only pay call that also sends payType.
		http().post(url("pay/unionpay"), params("orderId", orderId, "payType", payType), new RawParser(), callback);
	}

	public static void payByWeixin(String orderId, Callback<RawJson> callback) {
		// Posts only the order id, like payBySafepay, to its own pay path.
		http().post(url("pay/weixin"), params("orderId", orderId), new RawParser(), callback);
	}
}
