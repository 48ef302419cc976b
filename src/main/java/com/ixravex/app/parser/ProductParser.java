/*
 * Builds the checkout model for one product from its JSON: parseProduct reads prices, flags,
 * delivery-mode specs, the ZTInfo shop, shipping dates and times, accessories, coupons, consignee
 * and contact into a single Checkout. Shipping goes through fillShipping, which parseProduct and
 * applyPriceInfo share, so a later price response can refresh prices and shipping on a Checkout
 * that was already built. parseSpec is static and turns one spec-group object into a SkuGroup2;
 * parseProduct calls it for the ZT and SH entries. parse delegates to parseProduct.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.DigitalCandleAccessory;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.SkuGroup2;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.ShareOption;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.ShippingRate;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuGroup;
import com.ixravex.app.model.SkuSpec;
import com.ixravex.app.model.SpecOption;
import com.ixravex.app.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser extends BaseParser {
	public ProductParser() {
		super();
	}

	/**
	 * Builds one SkuGroup2 from a label, a tip and an optional items array, adding a SkuSpec per
	 * item in order; disableDatePrice becomes true only when it equals 1, and missing numeric
	 * fields read as 0.
	 */
	public static SkuGroup2 parseSpec(JSONObject json) {
		SkuGroup2 specGrp = new SkuGroup2();
		specGrp.setLabel(json.optString("label"));
		specGrp.setTip(json.optString("tip"));

		if (json.has("items")) {
			JSONArray items = json.optJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				SkuSpec spec = new SkuSpec();
				spec.setValue(item.optInt("value"));
				spec.setLabel(item.optString("label"));
				spec.setEnableCoupon(item.optInt("enableCoupon"));
				spec.setEnableDiscount(item.optInt("enableDiscount"));
				spec.setOlPayDiscountMethod(item.optInt("olPayDiscountMethod"));
				spec.setOlPayDiscountAmount(item.optString("olPayDiscountAmount"));
				spec.setDisableDatePrice(item.optInt("disableDatePrice") == 1);
				spec.setEnableScore(item.optInt("enableScore"));
				specGrp.addSpec(spec);
			}
		}

		return specGrp;
	}

	/**
	 * Copies the shipping tips and titles, the top-level time slots and each date entry into
	 * checkout; a null checkout or a null object returns with no change.
	 */
	private void fillShipping(Checkout checkout, JSONObject obj) {
		if (checkout == null || obj == null) {
			return;
		}

		checkout.setShippingTip(obj.optString("tip"));
		checkout.setShippingTitle(obj.optString("title")); //配送到家TITLE
		checkout.setZtTip(obj.optString("ztTip"));	//自提TIP
		checkout.setZtTitle(obj.optString("ztTitle"));	//自提标题

		// The top-level time array is optional; each slot adds its label and integer value through
		// addTime.
		JSONArray times = obj.optJSONArray("time");
		if(times != null){
			for (int j = 0; j < times.length(); j++) {
				JSONObject time = times.optJSONObject(j);
				checkout.addTime(time.optString("label"), time.optInt("value"));
			}
		}
		JSONArray dates = obj.optJSONArray("date");
		// Each date is registered by its label, by its description (falling back to label when
		// labelDes is blank) and with its price, which defaults to 0 when missing.
		for (int i = 0; i < dates.length(); i++) {
			JSONObject date = dates.optJSONObject(i);

            String label = date.optString("label");
            String labelDes = date.optString("labelDes");
            int labelVal = date.optInt("value");
            double price = date.optDouble("price", 0);
			checkout.addDate(label, labelVal);
            checkout.addDateDesc(StringUtils.isNotBlank(labelDes)?labelDes:label, labelVal);
			// Example: label "A", labelDes "B" and price 12.5 store A→12.5 and then B→12.5; when
			// labelDes is blank or equal to "A", only the A entry is written.
			checkout.putDatePrice(label, price);

            //价格也按labelDes记录一份
	        if(StringUtils.isNotBlank(labelDes) && !labelDes.equals(label)){
                checkout.putDatePrice(labelDes, price);
	        }

			// Per-date slots go into a LinkedHashMap so their input order is kept; a repeated slot
			// label keeps the later value.
			if (date.has("time")) {
				LinkedHashMap<String, Integer> timeMap = new LinkedHashMap<String, Integer>();
				JSONArray tarr = date.optJSONArray("time");
				int len = tarr.length();
				for (int j = 0; j < len; j++) {
					JSONObject t = tarr.optJSONObject(j);
					timeMap.put(t.optString("label"), t.optInt("value"));
				}
				// The same map object is stored under both label and labelDes, and only when at
				// least one slot was read.
				if (timeMap.size() > 0) {
                    checkout.putDateTimes(label, timeMap);
					checkout.putDateTimes(labelDes, timeMap);
				}
			}
		}
	}
	/**
	 * Missing numeric prices default to 0 and missing strings to empty, while the show flags and
	 * userScoreRatio are set only when their keys exist, so otherwise the Checkout keeps its own
	 * defaults.
	 */
	public Checkout parseProduct(String json) throws JSONException {
		Checkout p = new Checkout();
		JSONObject jobj = new JSONObject(json);

		p.setReferrer(jobj.optString("r"));
		p.setGoodsId(jobj.optInt("goodsId"));
		p.setPrice(jobj.optDouble("price",0));
		p.setOriPrice(jobj.optDouble("oriPrice",0));
		p.setSkuPrice(jobj.optDouble("skuPrice",0));
		p.setOrderType(jobj.optInt("orderType"));
		p.setNotice(jobj.optString("notice"));
		p.setProductName(jobj.optString("productName"));
		// The delivery fee and the description page, as ProductDetailParser reads them.
		p.setShippingFare(jobj.optInt("shippingFare"));
		p.setDescUrl(jobj.optString("descUrl"));
		if (jobj.has("showCoupon")) {
			p.setShowCoupon(jobj.optInt("showCoupon") == 1);
		}
		p.setUserScore(jobj.optInt("userScoreTotal"));
		if (jobj.has("userScoreRatio")){
            p.setUserScoreRatio(jobj.optDouble("userScoreRatio", 0));
        }

		p.setPic(jobj.optString("pic"));
		p.setPresale(jobj.optInt("isPresale") == 1);
		if (jobj.has("showContact")) {
			p.setShowContact(jobj.optInt("showContact") == 1);
		}
		if (jobj.has("showConsignee")) {
			p.setShowConsignee(jobj.optInt("showConsignee") == 1);
		}
		// Specs under ZT are tagged with type 1 and those under SH with type 0 after parseSpec;
		// each goes into its own slot on the Checkout.
		if(jobj.has("pdType")){
			JSONObject pdType = jobj.optJSONObject("pdType");
			p.setNonLocal(pdType.optInt("nonLocal"));
			p.setPdTypeTip(pdType.optString("tip"));
			if (pdType.has("ZT")) {
				SkuGroup2 spec = parseSpec(pdType.optJSONObject("ZT"));
				spec.setType(1);
				p.setZtSpec(spec);
			}
			if (pdType.has("SH")) {
				SkuGroup2 spec = parseSpec(pdType.optJSONObject("SH"));
				spec.setType(0);
				p.setShSpec(spec);
			}
		}
		// ZTInfo becomes a Shop with id, name, address and tip, attached through setZtInfo.
		if (jobj.has("ZTInfo")) {
			JSONObject ztInfo = jobj.optJSONObject("ZTInfo");

			Shop shop = new Shop();
			shop.setId(ztInfo.optInt("id"));
			shop.setName(ztInfo.optString("name"));
			shop.setAddress(ztInfo.optString("address"));
			shop.setTip(ztInfo.optString("tip"));

			p.setZtInfo(shop);
		}

		// Shipping data goes through fillShipping, the same path that applyPriceInfo uses.
		if (jobj.has("shipping")) {
			JSONObject shipping = jobj.optJSONObject("shipping");
			fillShipping(p, shipping);
		}

        OrderNote note;
		// Only one accessory set is read, checked in the order cakeAccessories, flowerAccessories,
		// giftAccessories; the first one present wins and gets note type 1, 2 or 3 with a fixed
		// title.
		if(jobj.has("cakeAccessories")){	//蛋糕配件
			note = new OrderNote();
			note.setTitle("餐具/蜡烛/定制语");
			note.setType(1);
			JSONObject o = jobj.optJSONObject("cakeAccessories");
			note.setNote(o.optString("note"));
			note.setTip(o.optString("tip"));

			//餐具
			if(o.has("dishware")){
				// Dishware and candle each become a ShippingRate holding a free count and a unit
				// price, with the unit price defaulting to 0.
				ShippingRate r = new ShippingRate();
				JSONObject i = o.optJSONObject("dishware");
				r.setFreeCount(i.optInt("freeCnt"));
				r.setUnitPrice(i.optDouble("unitPrice",0));
				note.setDishware(r);
			}

			//蜡烛
			if(o.has("candle")){
				ShippingRate r = new ShippingRate();
				JSONObject i = o.optJSONObject("candle");
				r.setFreeCount(i.optInt("freeCnt"));
				r.setUnitPrice(i.optDouble("unitPrice",0));
				note.setCandle(r);
			}

            // Chocolate brand and card add a word limit and a tip to the free count and unit
            // price, all held in a ShareOption.
            if(o.has("chocolateBrand")){
                ShareOption r = new ShareOption();
                JSONObject i = o.optJSONObject("chocolateBrand");
                r.setFreeCount(i.optInt("freeCnt"));
                r.setUnitPrice(i.optDouble("unitPrice",0));
                r.setMaxWords(i.optInt("maxWords"));
                r.setTip(i.optString("tip"));
                note.setChocolateBrand(r);
            }
            if(o.has("card")){
                ShareOption r = new ShareOption();
                JSONObject i = o.optJSONObject("card");
                r.setFreeCount(i.optInt("freeCnt"));
                r.setUnitPrice(i.optDouble("unitPrice", 0));
                r.setMaxWords(i.optInt("maxWords"));
                r.setTip(i.optString("tip"));
                note.setCard(r);
            }

            // The digital candle uses its own DigitalCandleAccessory type, with free count, unit
            // price and tip.
            if(o.has("digitalCandle")){
				DigitalCandleAccessory r = new DigitalCandleAccessory();
				JSONObject i = o.optJSONObject("digitalCandle");
				r.setFreeCnt(i.optInt("freeCnt"));
				r.setUnitPrice(i.optDouble("unitPrice",0));
				r.setTip(i.optString("tip"));

				note.setDigitalCandle(r);
			}

			p.setAccessories(note);

		}else if(jobj.has("flowerAccessories")){ //鲜花类目
			JSONObject arr = jobj.optJSONObject("flowerAccessories");

			note = new OrderNote();
			note.setTitle("贺卡");
			note.setType(2);
			note.setTip(arr.optString("tip"));
			// The flower and gift branches read only an optional card and leave out its tip,
			// unlike the card in the cake branch.
			if(arr.has("card")){
				JSONObject i = arr.optJSONObject("card");
				ShareOption shareOption = new ShareOption();
				shareOption.setFreeCount(i.optInt("freeCnt"));
				shareOption.setUnitPrice(i.optDouble("unitPrice",0));
				shareOption.setMaxWords(i.optInt("maxWords"));
                note.setCard(shareOption);
			}
			p.setAccessories(note);

		}else if(jobj.has("giftAccessories")) {    //增值品类目
			JSONObject arr = jobj.optJSONObject("giftAccessories");

			note = new OrderNote();
			note.setTitle("贺卡");
			note.setType(3);
			note.setTip(arr.optString("tip"));
			if(arr.has("card")){
				JSONObject i = arr.optJSONObject("card");
                ShareOption shareOption = new ShareOption();
                shareOption.setFreeCount(i.optInt("freeCnt"));
                shareOption.setUnitPrice(i.optDouble("unitPrice", 0));
                shareOption.setMaxWords(i.optInt("maxWords"));

                note.setCard(shareOption);
			}
			p.setAccessories(note);
		}

		// Each coupon item becomes a Sku; disable and exclusive become true only when equal to 1,
		// and value and minCharge default to 0.
		if(jobj.has("coupons")){ //优惠券
			JSONObject couponStr = jobj.optJSONObject("coupons");
			SkuGroup coupon = new SkuGroup();
			coupon.setTip(couponStr.optString("tip"));
			if(couponStr.has("items")){
				JSONArray items = couponStr.optJSONArray("items");
				int cnt = items.length();
				for(int k = 0; k<cnt; k++){
					JSONObject c = items.optJSONObject(k);
					Sku sp = new Sku();
					sp.setId(c.optInt("id"));
					sp.setName(c.optString("name"));
					sp.setValue(c.optDouble("value",0));
					sp.setCreateOn(c.optString("createOn"));
					sp.setExpire(c.optInt("expire"));
					sp.setExpireOn(c.optString("expireOn"));
					sp.setScope(c.optString("scope"));
					sp.setUri(c.optString("uri"));
					sp.setDisabled(c.optInt("disable")==1);
					sp.setUseStatus(c.optInt("useStatus"));
					sp.setMinCharge(c.optDouble("minCharge", 0));
					sp.setExclusive(c.optInt("exclusive")==1);
					coupon.addCoupon(sp);
				}
			}

			p.setCoupons(coupon);
		}

		p.setEnableInvoice(jobj.optInt("enableInvoice", 0));

		/* 收件人 */
		if (jobj.has("consignee")) {
			// The consignee object becomes a ShippingAddress with region names and ids, contact
			// details and a shipping fare that defaults to 0.
			JSONObject consignee = jobj.optJSONObject("consignee");
			ShippingAddress c = new ShippingAddress();
			c.setProvince(consignee.optString("province"));
			c.setCity(consignee.optString("city"));
			c.setCityId(consignee.optInt("cityId"));
			c.setId(consignee.optInt("id"));
			c.setCounty(consignee.optString("county"));
			c.setCountyId(consignee.optInt("countyId"));
			c.setAddress(consignee.optString("address"));
			c.setName(consignee.optString("name"));
			c.setPhone(consignee.optString("phone"));
			c.setShippingFare(consignee.optDouble("shippingFare", 0));
			c.setTip(consignee.optString("tip"));
			c.setSecondPhone(consignee.optString("secondPhone"));
			p.setConsignee(c);
		}
		// consigneeTip is read whether or not a consignee object exists.
		p.setConsigneeTip(jobj.optString("consigneeTip"));
		//下单人
		if (jobj.has("contact")) {
			// The contact object maps to a SpecOption with name, phone, tip and id.
			JSONObject o = jobj.optJSONObject("contact");
			SpecOption spec = new SpecOption();
			spec.setName(o.optString("name"));
			spec.setPhone(o.optString("phone"));
			spec.setTip(o.optString("tip"));
			spec.setId(o.optInt("id"));
			p.setContact(spec);
		}
		p.setRemarkPlaceholder(jobj.optString("remarkPlaceholder"));
		return p;

	}

	/**
	 * Updates prices and shipping on an existing Checkout from a later response; a null checkout
	 * or blank json returns with no change.
	 */
	public void applyPriceInfo(Checkout checkout, String json) {
		if (checkout == null || StringUtils.isBlank(json)) {
			return;
		}

		// Any exception is caught and discarded, so a failure partway leaves the fields already
		// written in place, for example prices that were set before a bad shipping block.
		try {
			JSONObject jobj = new JSONObject(json);

			checkout.setOriPrice(jobj.optDouble("oriPrice",0));
			checkout.setSkuPrice(jobj.optDouble("skuPrice",0));
			checkout.setPrice(jobj.optDouble("price",0));
			// hasPrivilege is true only when the value is exactly 1; when absent it defaults to 0,
			// which gives false.
			checkout.setHasPrivilege(jobj.optInt("hasPrivilege", 0) == 1);

			if (jobj.has("shipping")) {
				JSONObject shipping = jobj.optJSONObject("shipping");
				fillShipping(checkout, shipping);
			}
		} catch(Exception e) {

		}
	}

	@Override
	public Object parse(String json) throws JSONException {
		return parseProduct(json);
	}
}
