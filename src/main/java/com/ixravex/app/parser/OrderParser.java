/*
 * Builds a Product from one order's JSON text in a single top-down pass. Plain fields are copied
 * with opt* defaults, and each optional section, such as goods, contacts, sections, client
 * actions, pickup shop, express, coupons, messages, privileges, invoice, shipping, score and the
 * sender and receiver pair, becomes its own model object only when its key is present. Repeated
 * sections use add* methods that append, while single sections use set* methods. Two private
 * helpers build ChatUser objects from the srInfo section.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.ChatUser;
import com.ixravex.app.model.ContactInfo;
import com.ixravex.app.model.ContactInfo2;
import com.ixravex.app.model.ExchangeInfo;
import com.ixravex.app.model.KeyValue;
import com.ixravex.app.model.Location;
import com.ixravex.app.model.Message2;
import com.ixravex.app.model.OrderGoods;
import com.ixravex.app.model.PriceRecord;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ProductItem;
import com.ixravex.app.model.Promotion2;
import com.ixravex.app.model.RatingSummary;
import com.ixravex.app.model.SearchHistory;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.StatusInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser extends BaseParser {
	
	/**
	 * The entry must contain a sender object; parseOrder calls this only after checking that the
	 * key exists.
	 */
	private ChatUser parseSender(JSONObject entry) {
		JSONObject sender = entry.optJSONObject("sender");
		return new ChatUser(sender.optString("userid"),
				sender.optString("name"), sender.optString("avatar"),
				sender.optString("msg"));
	}
	
	/**
	 * Same as parseSender but reads the receiver key; the local variable keeps the name sender.
	 */
	private ChatUser parseReceiver(JSONObject entry) {
		JSONObject sender = entry.optJSONObject("receiver");
		return new ChatUser(sender.optString("userid"),
				sender.optString("name"), sender.optString("avatar"),
				sender.optString("msg"));
	}
	
	/**
	 * Order fields land in the Product members named after their keys. The has() guards check
	 * presence only, not type. A present key of the wrong type gives null from opt* and a
	 * NullPointerException, or a JSONException from get*.
	 * Fields read with opt* alone fall back to "" or 0.
	 */
	public Product parseOrder(String text) throws JSONException {
		Product product = new Product();
		JSONObject entry = new JSONObject(text);
		product.setOrderId(entry.optString("id"));
		product.setTime(entry.optString("time"));
		product.setNumber(entry.optString("number"));
		product.setOrderType(entry.optInt("orderType"));
		product.setDescUrl(entry.optString("descUrl"));
		if (entry.has("goods")) {
			ArrayList<OrderGoods> goods = new ArrayList<OrderGoods>();
			JSONArray array = entry.optJSONArray("goods");
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws a JSONException for any goods element that is not an
				// object, which aborts the whole order.
				JSONObject obj = array.getJSONObject(i);
				OrderGoods g = new OrderGoods();
				g.setId(obj.optInt("id"));
				g.setTitle(obj.optString("title"));
				g.setImg(obj.optString("img"));
				g.setCount(obj.optInt("cnt"));
				// Price and hidden flag are set only when present, so otherwise OrderGoods keeps
				// its own defaults.
				if (obj.has("price")) {
					g.setPrice(obj.optDouble("price"));
				}
				g.setDesc(obj.optString("desc"));
				if (obj.has("hide")) {
					g.setHidden(obj.optInt("hide") == 1);
				}
				goods.add(g);
			}
			product.setGoods(goods);
		}
		JSONObject contactInfo = entry.optJSONObject("contactInfo");
		if (contactInfo != null) {
			ContactInfo2 contact = new ContactInfo2();
			contact.setName(contactInfo.optString("name"));
			contact.setPhone(contactInfo.optString("phone"));
			// The contact's default flag carries isAnonymous, true only when it equals 1.
			contact.setDefaultFlag(contactInfo.optInt("isAnonymous") == 1);
			product.setContact(contact);
		}
		JSONObject consigneeInfo = entry.optJSONObject("consigneeInfo");
		if (consigneeInfo != null) {
			ContactInfo2 contact = new ContactInfo2();
			contact.setName(consigneeInfo.optString("name"));
			contact.setPhone(consigneeInfo.optString("phone"));
			contact.setAddress(consigneeInfo.optString("address"));
			contact.setRegion(consigneeInfo.optString("region"));
			product.setConsignee(contact);
		}
		if (entry.has("otherInfo")) {
			JSONObject otherInfo = entry.optJSONObject("otherInfo");
			if (otherInfo != null) {
				if (otherInfo.has("weixinAskPresent")) {
					JSONObject weixinAskPresent = otherInfo
							.optJSONObject("weixinAskPresent");
					if (weixinAskPresent != null) {
						RatingSummary rating = new RatingSummary();
						rating.setShareUrl(weixinAskPresent.optString("shareUrl"));
						rating.setShareTips(weixinAskPresent.optString("shareTips"));
						rating.setExpireAt(weixinAskPresent.optLong("expireAt"));
						rating.setShareThumbUrl(weixinAskPresent
								.optString("shareThumbUrl"));
						rating.setShareTitle(weixinAskPresent
								.optString("shareTitle"));
						JSONArray payInfo = weixinAskPresent
								.optJSONArray("payInfo");
						// Null payInfo elements are skipped, and an empty array leaves payInfo
						// unset on the rating.
						if (payInfo != null && payInfo.length() > 0) {
							ArrayList<Promotion2> payList = new ArrayList<Promotion2>();
							for (int i = 0; i < payInfo.length(); i++) {
								JSONObject p = payInfo.optJSONObject(i);
								if (p == null) {
									continue;
								}
								Promotion2 item = new Promotion2();
								// name goes to title, avatar to subtitle, ts to timestamp and
								// isSelf equal to 1 to enabled.
								item.setTitle(p.optString("name"));
								item.setSubtitle(p.optString("avatar"));
								item.setTimestamp(p.optLong("ts"));
								item.setAmount(p.optDouble("amount"));
								item.setEnabled(p.optInt("isSelf") == 1);
								payList.add(item);
							}
							rating.setPayInfo(payList);
						}
						product.setRatingSummary(rating);
					}
				}
				if (otherInfo.has("virtual")) {
					// Only presence is checked, so virtual must be an object when the key exists.
					JSONObject virtual = otherInfo.optJSONObject("virtual");
					ExchangeInfo exchange = new ExchangeInfo();
					exchange.setContent(virtual.optString("content"));
					exchange.setTitle(virtual.optString("title"));
					exchange.setUri(virtual.optString("uri"));
					exchange.setLabel(virtual.optString("label"));
					product.setVirtualInfo(exchange);
				}
			}
		}
		if (entry.has("sections")) {
			// Each section is appended with addSection in array order, and briefs are copied as
			// strings in order.
			JSONArray sections = entry.getJSONArray("sections");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject obj = sections.getJSONObject(i);
				SearchHistory section = new SearchHistory();
				section.setKeyword(obj.optString("title"));
				if (obj.has("briefs")) {
					ArrayList<String> briefs = new ArrayList<String>();
					JSONArray array = obj.getJSONArray("briefs");
					for (int j = 0; j < array.length(); j++) {
						briefs.add(array.getString(j));
					}
					section.setKeywords(briefs);
				}
				product.addSection(section);
			}
		}
		product.setTotalFee(entry.optString("totalFee"));
		product.setClientDesc(entry.optString("clientDesc"));
		if (entry.has("clientAction")) {
			JSONArray clientAction = entry.getJSONArray("clientAction");
			// Each client action keeps its id as the status and its label as the message.
			for (int i = 0; i < clientAction.length(); i++) {
				JSONObject obj = clientAction.getJSONObject(i);
				StatusInfo action = new StatusInfo();
				action.setStatus(obj.optInt("id"));
				action.setMessage(obj.optString("label"));
				product.addClientAction(action);
			}
		}
		if (entry.has("ZTInfo")) {
			JSONObject ZTInfo = entry.optJSONObject("ZTInfo");
			Shop shop = new Shop();
			shop.setId(ZTInfo.optInt("id"));
			shop.setName(ZTInfo.optString("name"));
			shop.setAddress(ZTInfo.optString("address"));
			// point is stored twice, as the shop's point and as its location.
			shop.setPoint(ZTInfo.optString("point"));
			shop.setLocation(ZTInfo.optString("point"));
			shop.setPhone(ZTInfo.optString("phone"));
			shop.setGuidance(ZTInfo.optString("guidance"));
			product.setPickupShop(shop);
		}
		if (entry.has("expressInfo")) {
			JSONObject expressInfo = entry.optJSONObject("expressInfo");
			// The tracking number goes into the phone field and the uri into the email field.
			ContactInfo express = new ContactInfo();
			express.setName(expressInfo.optString("expressName"));
			express.setPhone(expressInfo.optString("expressNo"));
			express.setEmail(expressInfo.optString("uri"));
			product.setExpress(express);
		}
		if (entry.has("couponInfo")) {
			JSONArray array = entry.optJSONArray("couponInfo");
			// Coupon entries carry only couponName and value; an empty array leaves the coupons
			// unset.
			if (array != null && array.length() > 0) {
				ArrayList<Sku> couponInfo = new ArrayList<Sku>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					Sku sku = new Sku();
					sku.setName(obj.optString("couponName"));
					sku.setValue(obj.optDouble("value"));
					couponInfo.add(sku);
				}
				product.setCoupons(couponInfo);
			}
		}
		if (entry.has("customerServiceInfo")) {
			JSONObject customerServiceInfo = entry
					.optJSONObject("customerServiceInfo");
			KeyValue serviceInfo = new KeyValue();
			// The service uri becomes the value and the title becomes the key.
			serviceInfo.setValue(customerServiceInfo.optString("uri"));
			serviceInfo.setKey(customerServiceInfo.optString("title"));
			product.setCustomerService(serviceInfo);
		}
		product.setRemark(entry.optString("remark"));
		if (entry.has("messageInfo")) {
			JSONArray array = entry.optJSONArray("messageInfo");
			if (array != null && array.length() > 0) {
				ArrayList<Message2> messages = new ArrayList<Message2>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					Message2 message = new Message2();
					message.setText(obj.optString("content"));
					message.setRead(obj.optInt("isReply") == 1);
					// The timestamp is read as an int into the message type, and isReply equal to
					// 1 marks the message as read.
					message.setType(obj.optInt("timestamp"));
					messages.add(message);
				}
				product.setMessages(messages);
			}
		}
		if (entry.has("accessoryInfo")) {
			JSONObject accessoryInfo = entry.optJSONObject("accessoryInfo");
			ProductItem item = new ProductItem();
			item.setPrice(accessoryInfo.optDouble("value"));
			JSONArray detail = accessoryInfo.optJSONArray("detail");
			// The accessory is set only when detail has entries; otherwise the item built from
			// value is dropped.
			if (detail != null && detail.length() > 0) {
				for (int i = 0; i < detail.length(); i++) {
					item.addTag(detail.optString(i));
				}
				product.setAccessory(item);
			}
		}
		// Privileges are appended with addPrivilege, separate from the single accessory set above.
		if (entry.has("privilegeInfo")) {
			JSONArray array = entry.optJSONArray("privilegeInfo");
			for (int i = 0; i < array.length(); i++) {
				ProductItem item = new ProductItem();
				JSONObject obj = array.optJSONObject(i);
				item.setCode(obj.optString("privilegeName"));
				item.setPrice(obj.optDouble("value"));
				product.addPrivilege(item);
			}
		}
		if (entry.has("invoiceInfo")) {
			JSONObject invoiceInfo = entry.optJSONObject("invoiceInfo");
			ProductItem item = new ProductItem();
			// headerName fills both code and name, and a missing value gives 0 rather than NaN.
			item.setCode(invoiceInfo.optString("headerName"));
			item.setName(invoiceInfo.optString("headerName"));
			item.setBrand(invoiceInfo.optString("name"));
			item.setSpec(invoiceInfo.optString("phone"));
			item.setPrice(invoiceInfo.optDouble("value", 0));
			item.setRemark(invoiceInfo.optString("address"));
			product.setInvoice(item);
		}
		if (entry.has("shippingInfo")) {
			JSONObject shippingInfo = entry.optJSONObject("shippingInfo");
			Location location = new Location();
			// timeInfo goes to the name, tip to the address and value to the latitude.
			location.setName(shippingInfo.optString("timeInfo"));
			location.setAddress(shippingInfo.optString("tip"));
			location.setLatitude(shippingInfo.optDouble("value"));
			product.setShipping(location);
		}
		if (entry.has("scoreInfo")) {
			JSONObject scoreInfo = entry.optJSONObject("scoreInfo");
			PriceRecord pricing = new PriceRecord();
			// The score's value becomes the amount and its integer score becomes the id.
			pricing.setAmount(scoreInfo.optDouble("value"));
			pricing.setId(scoreInfo.optInt("score"));
			product.setScoreInfo(pricing);
		}
		// Without this key the product keeps its own default total fee value.
		if (entry.has("totalFeeValue")) {
			product.setTotalFeeValue(entry.optDouble("totalFeeValue"));
		}
		// The order timestamp is read as an int, so a missing key gives 0.
		product.setOrderTimestamp(entry.optInt("orderTimestamp"));
		if (entry.has("srInfo")) {
			// Only presence is checked, so srInfo must be an object when the key exists.
			JSONObject srInfo = entry.optJSONObject("srInfo");
			// sender and receiver are each set only when their key
			// exists.
			if (srInfo.has("sender")) {
				product.setSender(parseSender(srInfo));
			}
			if (srInfo.has("receiver")) {
				product.setReceiver(parseReceiver(srInfo));
			}
		}
		return product;
	}
	
	@Override
	public Object parse(String text) throws JSONException {
		return parseOrder(text);
	}
	
}
