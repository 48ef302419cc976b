/*
 * Parses a product detail JSON object into an Order2. parseProduct first records the server time
 * "sysTime" and its offset from the device clock in seconds. Then, for each optional top-level
 * section that is present, it calls a dedicated helper that converts that section into its model
 * object and stores it on the order. The clock offset is passed into parseSkus, so every SKU
 * carries it. The helpers take already-parsed JSONObject or JSONArray values and are public, while
 * parse simply delegates to parseProduct.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Attachment;
import com.ixravex.app.model.Catalog;
import com.ixravex.app.model.Category2;
import com.ixravex.app.model.CategoryItem;
import com.ixravex.app.model.ConsultInfo;
import com.ixravex.app.model.Delivery;
import com.ixravex.app.model.FlagSet;
import com.ixravex.app.model.Item;
import com.ixravex.app.model.ItemList;
import com.ixravex.app.model.LevelItem;
import com.ixravex.app.model.Order2;
import com.ixravex.app.model.OrderDetail2;
import com.ixravex.app.model.PriceBreakdown;
import com.ixravex.app.model.Profile;
import com.ixravex.app.model.Recipient;
import com.ixravex.app.model.Review;
import com.ixravex.app.model.Section;
import com.ixravex.app.model.Section2;
import com.ixravex.app.model.SectionList;
import com.ixravex.app.model.Sku2;
import com.ixravex.app.model.TimeSlot;
import com.ixravex.app.model.TimeSlotGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser2 extends BaseParser {

	/**
	 * Maps the three link strings of "orderInfo" onto a Profile under setters of different names;
	 * for example, "orderUri" ends up as the name and "weixinPresentUri" as the email.
	 */
	private Profile parseOrderInfo(JSONObject jsonObject) {
		Profile orderInfo = new Profile();
		orderInfo.setPhone(jsonObject.optString("askPresentUri"));
		orderInfo.setName(jsonObject.optString("orderUri"));
		orderInfo.setEmail(jsonObject.optString("weixinPresentUri"));
		return orderInfo;
	}

	/**
	 * Wraps the single "uri" string of "consultInfo"; a missing uri gives an empty string.
	 */
	public ConsultInfo parseConsultInfo(JSONObject jsonObject) {
		ConsultInfo consult = new ConsultInfo();
		consult.setUri(jsonObject.optString("uri"));
		return consult;
	}

	public Order2 parseProduct(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);

		Order2 order = new Order2();
		order.setServerTime(jsonObject.optLong("sysTime"));
		// The offset is server seconds minus device seconds, because currentTimeMillis is divided
		// by 1000. For example, a sysTime of 1000 with a device reading of 995000 ms gives 1000 -
		// 995 = 5. If sysTime is absent, optLong yields 0 and the offset becomes the negated
		// device time.
		order.setClockOffset(order.getServerTime() - (System.currentTimeMillis() / 1000));
		order.setReferrer(jsonObject.optString("r"));

		// Each section is parsed only when its key is present. has() does not check the value's
		// type, and optJSONObject and optJSONArray return null for a value of another type; only
		// parseLabelGroup and parseParams accept a null argument.
		if (jsonObject.has("metadata")) {
			FlagSet flags = parseDisplayOptions(jsonObject.optJSONObject("metadata"));
			order.setFlags(flags);
		}
		if (jsonObject.has("productInfo")) {
			Delivery delivery = parseProductSummary(jsonObject.optJSONObject("productInfo"));
			order.setSummary(delivery);
		}
		if (jsonObject.has("labelInfo")) {
			ItemList itemList = parseLabels(jsonObject.optJSONArray("labelInfo"));
			order.setLabels(itemList);
		}
		if (jsonObject.has("operationInfo")) {
			TimeSlotGroup group = parseOperations(jsonObject.optJSONArray("operationInfo"));
			order.setOperations(group);
		}
		if (jsonObject.has("skuInfo")) {
			// The clock offset computed above is what parseSkus receives as version and stores on
			// each Sku2, so setClockOffset must run before this call.
			Catalog catalog = parseSkus(jsonObject.optJSONObject("skuInfo"), order.getClockOffset());
			order.setCatalog(catalog);
		}
		if (jsonObject.has("brandInfo")) {
			OrderDetail2 detail = parseBrand(jsonObject.optJSONObject("brandInfo"));
			order.setBrand(detail);
		}
		if (jsonObject.has("shippingInfo")) {
			// shippingInfo and shippingTimeInfo are both read through parseShipping.
			Recipient shipping = parseShipping(jsonObject.optJSONObject("shippingInfo"));
			order.setShippingInfo(shipping);
		}
		if (jsonObject.has("shippingTimeInfo")) {
			Recipient shippingTime = parseShipping(jsonObject.optJSONObject("shippingTimeInfo"));
			order.setShippingTimeInfo(shippingTime);
		}
		if (jsonObject.has("commentInfo")) {
			PriceBreakdown comments = parseComment(jsonObject.optJSONObject("commentInfo"));
			order.setComments(comments);
		}
		if (jsonObject.has("productDetailInfo")) {
			ArrayList<Item> items = parseDetails(jsonObject.optJSONObject("productDetailInfo"));
			order.setDetails(items);
			// detailInfoJson holds the whole productDetailInfo object as JSON text.
			order.setDetailInfoJson(jsonObject.optJSONObject("productDetailInfo").toString());
		}
		if (jsonObject.has("consultInfo")) {
			ConsultInfo consult = parseConsultInfo(jsonObject.optJSONObject("consultInfo"));
			order.setConsult(consult);
		}
		if (jsonObject.has("orderInfo")) {
			Profile orderInfo = parseOrderInfo(jsonObject.optJSONObject("orderInfo"));
			order.setOrderLinks(orderInfo);
		}
		if (jsonObject.has("promiseInfo")) {
			// parseLabelGroup returns null for a null object, so promises are set to null when
			// "promiseInfo" is present but not an object.
			Category2 labelGroup = parseLabelGroup(jsonObject.optJSONObject("promiseInfo"));
			order.setPromises(labelGroup);
		}
		if (jsonObject.has("productParamsInfo")) {
			SectionList sectionList = parseParams(jsonObject.optJSONObject("productParamsInfo"));
			order.setParams(sectionList);
		}
		
		// The shipping fare info takes label as its name and description as its phone.
		if (jsonObject.has("shippingFareInfo")) {
			JSONObject shippingInfo = jsonObject.optJSONObject("shippingFareInfo");
			Recipient shippingFare = new Recipient();
			
			shippingFare.setName(shippingInfo.optString("label"));
			shippingFare.setPhone(shippingInfo.optString("description"));
			order.setShippingFareInfo(shippingFare);
		}
		return order;
	}

	/**
	 * Turns each element of "operationInfo" into a TimeSlot. "label" becomes the name, "value" and
	 * "color" fill start and end as longs, "uri" becomes the remark, "icon" the tag and "type" the
	 * count. Slots keep array order, and an empty array gives a group with an empty list.
	 */
	public TimeSlotGroup parseOperations(JSONArray jsonArray) {
		TimeSlotGroup slots = new TimeSlotGroup();
		ArrayList<TimeSlot> operations = new ArrayList<TimeSlot>();
		for (int i = 0; i < jsonArray.length(); i++) {
			TimeSlot operation = new TimeSlot();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			operation.setName(jsonObject.optString("label"));
			operation.setStart(jsonObject.optLong("value"));
			operation.setEnd(jsonObject.optLong("color"));
			operation.setRemark(jsonObject.optString("uri"));
			operation.setTag(jsonObject.optString("icon"));
			operation.setCount(jsonObject.optInt("type"));
			operations.add(operation);
		}
		slots.setEntries(operations);
		return slots;
	}

	/**
	 * Builds a Catalog from "skuInfo": the sold and stock totals, the default unit id as the
	 * title, a map of SKUs keyed by their key in "skus", and a list of property sections from
	 * "props", each with its value items. The map and the section list are set only when their
	 * keys exist.
	 */
	public Catalog parseSkus(JSONObject jsonObject, long version) {
		Catalog catalog = new Catalog();
		catalog.setTotal(jsonObject.optInt("totalSoldCnt"));
		catalog.setCount(jsonObject.optInt("totalStockCnt"));
		catalog.setTitle(jsonObject.optString("defaultUnitId"));

		// skus
		if (jsonObject.has("skus")) {
			HashMap<String, Sku2> skus = new HashMap<String, Sku2>();
			JSONObject jsonSkus = jsonObject.optJSONObject("skus");
			Iterator<?> keys = jsonSkus.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				JSONObject jsonSku = jsonSkus.optJSONObject(key);
				Sku2 sku = new Sku2();
				sku.setCode(jsonSku.optString("unitId"));
				sku.setName(jsonSku.optString("skuDescription"));
				sku.setImage(jsonSku.optString("skuPrivilege"));
				// Prices and the promotion price fall back to 0.00 when absent, whereas optDouble
				// without a fallback yields NaN.
				sku.setPrice(jsonSku.optDouble("price", 0.00));
				sku.setUnit(jsonSku.optString("img"));
				sku.setMemberPrice(jsonSku.optDouble("oriPrice", 0.00));
				// Only an integer value of exactly 1 counts as available; 0, any other number or a
				// missing key gives false.
				sku.setAvailable(1 == jsonSku.optInt("supportCustom"));
				sku.setStock(jsonSku.optInt("stockCnt"));
				// The start time is read from "promotionExpireAt" and the end time from
				// "promotionStartAt"; both default to 0.
				sku.setStartTime(jsonSku.optLong("promotionExpireAt", 0));
				sku.setEndTime(jsonSku.optLong("promotionStartAt", 0));
				sku.setExtraInfo(jsonSku.optString("promotionExpireDescription"));
				sku.setSummary(jsonSku.optString("promotionStartDescription"));
				sku.setWeight(jsonSku.optDouble("promotionPrice", 0.00));
				sku.setVersion(version);
				// limit and minQuantity are set only when their keys exist, so an absent key
				// leaves the Sku2's own values untouched instead of writing 0.
				if (jsonSku.has("maxOrderCnt")) {
					sku.setLimit(jsonSku.optInt("maxOrderCnt"));
				}
				if (jsonSku.has("minOrderCnt")) {
					// Because has() was already checked, the fallback of 1 applies only when the
					// value is present but cannot be read as a number.
					sku.setMinQuantity(jsonSku.optInt("minOrderCnt", 1));
				}
				// The HashMap holds one SKU per key and has no defined order, so iterating the
				// result need not follow the JSON order.
				skus.put(key, sku);
			}
			catalog.setSkus(skus);
		}

		// props
		if (jsonObject.has("props")) {
			ArrayList<Section2> sections = new ArrayList<Section2>();
			JSONArray jsonProps = jsonObject.optJSONArray("props");
			for (int i = 0; i < jsonProps.length(); i++) {
				JSONObject jsonProp = jsonProps.optJSONObject(i);
				Section2 section = new Section2();
				section.setSectionId(jsonProp.optInt("propId"));
				section.setTitle(jsonProp.optString("propName"));

				// A prop without a "values" array still adds its section, but no item list is set
				// on it.
				JSONArray jsonValues = jsonProp.optJSONArray("values");
				if (null != jsonValues) {
					ArrayList<Item> entries = new ArrayList<Item>();
					for (int j = 0; j < jsonValues.length(); j++) {
						Item entry = new Item();
						JSONObject jsonValue = jsonValues.optJSONObject(j);
						entry.setItemId(jsonValue.optInt("valueId"));
						entry.setName(jsonValue.optString("valueName"));
						entries.add(entry);
					}
					section.setItems(entries);
				}
				sections.add(section);
			}
			catalog.setSections(sections);
		}
		return catalog;
	}

	/**
	 * Each label becomes an Item with its text as the name and its "color" value, read as a long,
	 * stored through setTimestamp; elements keep array order.
	 */
	public ItemList parseLabels(JSONArray jsonArray) {
		ItemList itemList = new ItemList();
		ArrayList<Item> entries = new ArrayList<Item>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Item entry = new Item();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			entry.setName(jsonObject.optString("label"));
			entry.setTimestamp(jsonObject.optLong("color"));
			entries.add(entry);
		}
		itemList.setItems(entries);
		return itemList;
	}

	/**
	 * Returns null for a null object. Otherwise it returns a Category2 with the label and the icon
	 * uri, plus items only when "items" is an array. Each item is marked selected only when
	 * "enable" equals 1, and its "content" string goes to setImageUrl.
	 */
	public Category2 parseLabelGroup(JSONObject jsonObject) {
		Category2 categoryGroup = new Category2();
		if (null == jsonObject) {
			return null;
		}
		categoryGroup.setName(jsonObject.optString("label"));
		categoryGroup.setIcon(jsonObject.optString("uri"));

		ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				CategoryItem category = new CategoryItem();
				JSONObject jsonCategory = jsonArray.optJSONObject(i);
				category.setTitle(jsonCategory.optString("label"));
				category.setUrl(jsonCategory.optString("uri"));
				category.setImageUrl(jsonCategory.optString("content"));
				category.setSelected(1 == jsonCategory.optInt("enable"));
				categories.add(category);
			}
			categoryGroup.setItems(categories);
		}
		return categoryGroup;
	}

	/**
	 * Returns null for a null object. Each entry of "items" becomes a Section whose "detail" rows
	 * are stored as LevelItems through setPhotos. A missing detail array still sets an empty list,
	 * unlike the prop values in parseSkus, which stay unset.
	 */
	public SectionList parseParams(JSONObject jsonObject) {
		System.out.println("json:" + jsonObject);
		SectionList sectionList = null;
		if (null == jsonObject) {
			return null;
		}
		sectionList = new SectionList();
		ArrayList<Section> sections = new ArrayList<Section>();
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Section section = new Section();
				JSONObject jsonSection = jsonArray.optJSONObject(i);
				section.setTitle(jsonSection.optString("title"));

				ArrayList<LevelItem> levels = new ArrayList<LevelItem>();
				JSONArray jsonLevels = jsonSection.optJSONArray("detail");
				if (null != jsonLevels) {
					for (int j = 0; j < jsonLevels.length(); j++) {
						LevelItem level = new LevelItem();
						JSONObject jsonLevel = jsonLevels.optJSONObject(j);
						level.setLevel(jsonLevel.optInt("type"));
						level.setName(jsonLevel.optString("key"));
						level.setValue(jsonLevel.optString("value"));
						levels.add(level);
					}
				}
				section.setPhotos(levels);
				sections.add(section);
			}
			sectionList.setSections(sections);
		}
		return sectionList;
	}

	/**
	 * Flattens titled groups of key/value rows into one list of Items. The group title is written
	 * only on the first row of each group, and later rows get an empty note. For example, group A
	 * with 2 rows and group B with 1 row give the notes "A", "", "B". A group with no detail rows
	 * adds nothing, so its title does not appear at all.
	 */
	public ArrayList<Item> parseDetails(JSONObject jsonObject) {
		ArrayList<Item> items = new ArrayList<Item>();
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSection = jsonArray.optJSONObject(i);
				String note = jsonSection.optString("title");

				JSONArray jsonPairs = jsonSection.optJSONArray("detail");
				if (null != jsonPairs) {
					for (int j = 0; j < jsonPairs.length(); j++) {
						JSONObject jsonPair = jsonPairs.optJSONObject(j);
						Item item = new Item();
						item.setNote(0 == j ? note : "");
						item.setCode(jsonPair.optString("key"));
						item.setDescription(jsonPair.optString("value"));
						item.setQuantity(jsonPair.optInt("type"));
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Builds the rating summary: the score as a double (NaN if absent), the count, and reviews
	 * that each carry an optional list of photo strings. setReviews is called only when "items" is
	 * an array, and setPhotos only when a review has a "photos" array.
	 */
	public PriceBreakdown parseComment(JSONObject jsonObject) {
		PriceBreakdown comments = new PriceBreakdown();
		comments.setScore(jsonObject.optDouble("score"));
		comments.setCount(jsonObject.optInt("count"));
		JSONArray jsonComments = jsonObject.optJSONArray("items");
		if (null != jsonComments) {
			ArrayList<Review> reviews = new ArrayList<Review>();
			for(int i = 0; i < jsonComments.length(); i++) {
				Review review = new Review();
				JSONObject jsonReview = jsonComments.optJSONObject(i);
				review.setId(jsonReview.optString("id"));
				review.setContent(jsonReview.optString("content"));
				review.setResponse(jsonReview.optString("response"));
				review.setAddOn(jsonReview.optString("addOn"));
				review.setAddBy(jsonReview.optString("addBy"));
				review.setAvatar(jsonReview.optString("avatar"));
				review.setRate(jsonReview.optString("rate"));
				JSONArray jsonPhotos = jsonReview.optJSONArray("photos");
				if (null != jsonPhotos) {
					ArrayList<String> photos = new ArrayList<String>();
					for (int j = 0; j < jsonPhotos.length(); j++) {
						photos.add(jsonPhotos.optString(j));
					}
					review.setPhotos(photos);
				}
				reviews.add(review);
			}
			comments.setReviews(reviews);
		}
		return comments;
	}

	/**
	 * Reads a label plus an optional "action" object into an Attachment. Here the action's "color"
	 * is read as a long with -1 when absent, while parseBrand falls back to 0.
	 */
	public Recipient parseShipping(JSONObject jsonObject) {
		Recipient person = new Recipient();
		person.setName(jsonObject.optString("label"));
		JSONObject jsonAttachment = jsonObject.optJSONObject("action");
		if (null != jsonAttachment) {
			Attachment attachment = new Attachment();
			attachment.setName(jsonAttachment.optString("label"));
			attachment.setSize(jsonAttachment.optLong("color", -1));
			attachment.setPath(jsonAttachment.optString("uri"));
			person.setAvatar(attachment);
		}
		return person;
	}

	/**
	 * Reads the brand's id, name, title and image, an optional "action" attachment, and a "grade"
	 * array of key/value pairs turned into Items. Each pair's value is read with optDouble, so a
	 * missing or non-numeric value becomes NaN.
	 */
	public OrderDetail2 parseBrand(JSONObject jsonObject) {
		OrderDetail2 order = new OrderDetail2();
		order.setCount(jsonObject.optInt("id"));
		order.setTitle(jsonObject.optString("name"));
		order.setNote(jsonObject.optString("title"));
		order.setDescription(jsonObject.optString("img"));

		JSONArray jsonCards = jsonObject.optJSONArray("grade");
		JSONObject jsonAttachment = jsonObject.optJSONObject("action");
		if (null != jsonAttachment) {
			Attachment attachment = new Attachment();
			attachment.setName(jsonAttachment.optString("label"));
			attachment.setSize(jsonAttachment.optLong("color"));
			attachment.setPath(jsonAttachment.optString("uri"));
			order.setAttachment(attachment);
		}

		if (null != jsonCards) {
			ArrayList<Item> cards = new ArrayList<Item>();
			for (int i = 0; i < jsonCards.length(); i++) {
				Item card = new Item();
				JSONObject jsonCard = jsonCards.optJSONObject(i);
				card.setCode(jsonCard.optString("key"));
				card.setPrice(jsonCard.optDouble("value"));
				cards.add(card);
			}
			order.setItems(cards);
		}
		return order;
	}

	/**
	 * Each integer switch is true only when it equals exactly 1, and the two string keys are
	 * copied as they are. The setters have different names from the keys; for example,
	 * "autoExpandBrand" sets checked and "showSimilarProduct" sets multiSelect.
	 */
	public FlagSet parseDisplayOptions(JSONObject jsonObject) {
		FlagSet flag = new FlagSet();
		flag.setChecked(1 == jsonObject.optInt("autoExpandBrand"));
		flag.setVisible(1 == jsonObject.optInt("autoExpandComment"));
		flag.setEditable(1 == jsonObject.optInt("autoExpandDetail"));
		flag.setRequired(1 == jsonObject.optInt("autoExpandSku"));
		flag.setLocked(1 == jsonObject.optInt("showPriceChart"));
		flag.setHidden(1 == jsonObject.optInt("showPriceCalendar"));
		flag.setEnabled(1 == jsonObject.optInt("showShipping"));
		flag.setLabel(jsonObject.optString("priceCalendarLabel"));
		flag.setExpanded(1 == jsonObject.optInt("weixinPresent"));
		flag.setKey(jsonObject.optString("descUrl"));
		flag.setSelectable(1 == jsonObject.optInt("askPresent"));
		flag.setReadonly(1 == jsonObject.optInt("showStrategy"));
		flag.setMultiSelect(1 == jsonObject.optInt("showSimilarProduct"));
		return flag;
	}

	/**
	 * Copies the product summary fields into a Delivery. Image URLs from "imgs" are passed to
	 * setSlots only when that key exists.
	 */
	public Delivery parseProductSummary(JSONObject jsonObject) {
		Delivery summary = new Delivery();
		summary.setDeliveryType(jsonObject.optInt("id"));
		summary.setAddress(jsonObject.optString("name"));
		summary.setZone(jsonObject.optString("title"));
		summary.setPhone(jsonObject.optString("brief"));
		summary.setZone2(jsonObject.optString("rootCate"));
		summary.setAvailable(1 == jsonObject.optInt("cartStatus"));
		if (jsonObject.has("imgs")) {
			// has() only confirms that the key exists; the loop needs "imgs" to be an array,
			// because optJSONArray returns null for any other value.
			JSONArray jsonImages = jsonObject.optJSONArray("imgs");
			ArrayList<String> photos = new ArrayList<String>();
			for (int j = 0; j < jsonImages.length(); j++) {
				photos.add(jsonImages.optString(j));
			}
			summary.setSlots(photos);
		}
		summary.setMinAmount(jsonObject.optInt("saleStatus"));
		summary.setMaxCount(jsonObject.optInt("favoCnt"));
		summary.setDistance(jsonObject.optInt("categoryId"));
		summary.setTimeRange(jsonObject.optString("mUrl"));
		summary.setInstructions(jsonObject.optString("shareDesc"));
		return summary;
	}

	@Override
	public Object parse(String json) throws JSONException {

		// A JSONException here can come only from the root text, since parseProduct and its
		// helpers read fields through opt accessors.
		return parseProduct(json);
	}

}
