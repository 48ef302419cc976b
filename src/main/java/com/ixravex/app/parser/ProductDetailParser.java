/*
 * Parses a product detail JSON response into a Checkout: prices, flags and tips, up to two
 * service-type groups under "pdType", a shop from "ZTInfo", at most one accessories note, and a
 * coupon group. parseServiceType is static and shared by both service-type keys, and the caller
 * then marks each resulting group with a count. Accessories are chosen by the first of the cake,
 * flower and gift keys present. Several nested values are read with get* calls, so a missing
 * unitPrice or maxWords, or a non-object element, aborts the parse with JSONException.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.ShareOption;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.ShippingRate;
import com.ixravex.app.model.Sku;
import com.ixravex.app.model.SkuGroup;
import com.ixravex.app.model.SkuGroup2;
import com.ixravex.app.model.SkuSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailParser extends BaseParser {
    public ProductDetailParser() {
    }

    /**
     * Reuses the generic SkuGroup2 and SkuSpec models, so fields land under unrelated setter
     * names: the group id holds "label" and the name holds "tip". Each spec stores "value" as sort
     * order, "enableCoupon" as position, "enableDiscount" as count, "olPayDiscountMethod" as
     * price, "olPayDiscountAmount" as unit and "enableScore" as quantity, and it is selected only
     * when "disableDatePrice" is 1. Any "items" element that is not an object throws
     * JSONException.
     */
    public static SkuGroup2 parseServiceType(JSONObject obj) throws JSONException {
        SkuGroup2 group = new SkuGroup2();
        group.setId(obj.optString("label"));
        group.setName(obj.optString("tip"));
        if(obj.has("items")) {
            JSONArray items = obj.optJSONArray("items");

            for(int i = 0; i < items.length(); ++i) {
                JSONObject itemObj = items.getJSONObject(i);
                SkuSpec spec = new SkuSpec();
                spec.setSortOrder(itemObj.optInt("value"));
                spec.setTitle(itemObj.optString("label"));
                spec.setPosition(itemObj.optInt("enableCoupon"));
                spec.setCount(itemObj.optInt("enableDiscount"));
                spec.setPrice(itemObj.optInt("olPayDiscountMethod"));
                spec.setUnit(itemObj.optString("olPayDiscountAmount"));
                spec.setSelected(itemObj.optInt("disableDatePrice") == 1);
                spec.setQuantity(itemObj.optInt("enableScore"));
                group.addSpec(spec);
            }
        }

        return group;
    }

    public Checkout parseProductDetail(String json) throws JSONException {
        Checkout checkout = new Checkout();
        JSONObject obj = new JSONObject(json);
        checkout.setReferrer(obj.optString("r"));
        checkout.setGoodsId(obj.optInt("goodsId"));
        checkout.setPrice(obj.optDouble("price"));
        checkout.setOriPrice(obj.optDouble("oriPrice"));
        checkout.setNotice(obj.optString("notice"));
        checkout.setUserScore(obj.optInt("userScore"));
        checkout.setPic(obj.optString("pic"));
        // Only an isPresale of exactly 1 marks the product as presale.
        checkout.setPresale(obj.optInt("isPresale") == 1);
        checkout.setShippingFare(obj.optInt("shippingFare"));
        checkout.setDescUrl(obj.optString("descUrl"));
        checkout.setShippingTip(obj.optString("shippingTips"));
        checkout.setUserScoreRatio(obj.optDouble("userScoreRatio"));
        // getJSONObject throws when "pdType" is present but not an object, ending the parse.
        if(obj.has("pdType")) {
            JSONObject pdType = obj.getJSONObject("pdType");
            checkout.setNonLocal(pdType.optInt("nonLocal"));
            checkout.setPdTypeTip(pdType.optString("tip"));
            if(pdType.has("ZT")) {
                SkuGroup2 pickup = parseServiceType(pdType.optJSONObject("ZT"));
                // parseServiceType never sets the count, so the value set here tags the group's
                // source: 1 for the "ZT" group and 0 for the "SH" group.
                pickup.setCount(1);
                checkout.setZtSpec(pickup);
            }

            if(pdType.has("SH")) {
                SkuGroup2 delivery = parseServiceType(pdType.optJSONObject("SH"));
                delivery.setCount(0);
                checkout.setShSpec(delivery);
            }
        }

        if(obj.has("ZTInfo")) {
            JSONObject shopObj = obj.optJSONObject("ZTInfo");
            Shop shop = new Shop();
            shop.setId(shopObj.optInt("id"));
            shop.setName(shopObj.optString("name"));
            shop.setAddress(shopObj.optString("address"));
            // This shop fills pointText from "tip" and reads no point, phone or guidance.
            shop.setPointText(shopObj.optString("tip"));
            checkout.setZtInfo(shop);
        }

        JSONObject accessories;
        OrderNote note;
        // The accessory keys are tested in a fixed order and only the first match is used, so a
        // response holding both cake and flower accessories yields just the cake note, type 1. A
        // cake note may carry dishware, candle, chocolate-brand and card options, while flower
        // notes (type 2) and gift notes (type 3) carry only a card.
        if(obj.has("cakeAccessories")) {
            note = new OrderNote();
            // The title is a fixed display string, not taken from the response.
            note.setTitle("餐具/蜡烛/定制语");
            note.setType(1);
            accessories = obj.optJSONObject("cakeAccessories");
            note.setTip(accessories.optString("tip"));
            if(accessories.has("dishware")) {
                ShippingRate dishware = new ShippingRate();
                JSONObject dishwareObj = accessories.optJSONObject("dishware");
                dishware.setFreeCount(dishwareObj.optInt("freeCnt"));
                // unitPrice uses getDouble, so an option present without a numeric unitPrice
                // throws JSONException, while a missing freeCnt just becomes 0; candle,
                // chocolate-brand and card follow the same rule.
                dishware.setUnitPrice(dishwareObj.getDouble("unitPrice"));
                note.setDishware(dishware);
            }

            if(accessories.has("candle")) {
                ShippingRate candle = new ShippingRate();
                JSONObject candleObj = accessories.optJSONObject("candle");
                candle.setFreeCount(candleObj.optInt("freeCnt"));
                candle.setUnitPrice(candleObj.getDouble("unitPrice"));
                note.setCandle(candle);
            }

            if(accessories.has("chocolateBrand")) {
                ShareOption chocolateBrand = new ShareOption();
                JSONObject chocolateObj = accessories.optJSONObject("chocolateBrand");
                chocolateBrand.setFreeCount(chocolateObj.optInt("freeCnt"));
                chocolateBrand.setUnitPrice(chocolateObj.getDouble("unitPrice"));
                // maxWords is also required, through getInt, for both the chocolate-brand and card
                // options.
                chocolateBrand.setMaxWords(chocolateObj.getInt("maxWords"));
                note.setChocolateBrand(chocolateBrand);
            }

            if(accessories.has("card")) {
                ShareOption card = new ShareOption();
                JSONObject cardObj = accessories.optJSONObject("card");
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.getDouble("unitPrice"));
                card.setMaxWords(cardObj.getInt("maxWords"));
                note.setCard(card);
            }

            checkout.setAccessories(note);
        } else if(obj.has("flowerAccessories")) {
            note = new OrderNote();
            // Flower and gift notes share this title and differ only in type (2 versus 3) and the
            // key they are read from.
            note.setTitle("贺卡");
            note.setType(2);
            accessories = obj.optJSONObject("flowerAccessories");
            note.setTip(accessories.optString("tip"));
            if(accessories.has("card")) {
                JSONObject cardObj = accessories.optJSONObject("card");
                ShareOption card = new ShareOption();
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.getDouble("unitPrice"));
                card.setMaxWords(cardObj.getInt("maxWords"));
                note.setCard(card);
            }
            checkout.setAccessories(note);
        } else if(obj.has("giftAccessories")) {
            note = new OrderNote();
            note.setTitle("贺卡");
            note.setType(3);
            accessories = obj.optJSONObject("giftAccessories");
            note.setTip(accessories.optString("tip"));
            if(accessories.has("card")) {
                JSONObject cardObj = accessories.optJSONObject("card");
                ShareOption card = new ShareOption();
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.getDouble("unitPrice"));
                card.setMaxWords(cardObj.getInt("maxWords"));
                note.setCard(card);
            }
            checkout.setAccessories(note);
        }

        SkuGroup coupons;
        // Coupons form a SkuGroup titled by "tip"; each item becomes a Sku appended in array
        // order, and any non-object item throws.
        if(obj.has("coupons")) {
            JSONObject couponsObj = obj.getJSONObject("coupons");
            coupons = new SkuGroup();
            coupons.setTitle(couponsObj.optString("tip"));
            if(couponsObj.has("items")) {
                JSONArray couponArr = couponsObj.getJSONArray("items");

                for(int i = 0; i < couponArr.length(); ++i) {
                    JSONObject couponObj = couponArr.getJSONObject(i);
                    Sku coupon = new Sku();
                    coupon.setId(couponObj.optInt("id"));
                    coupon.setName(couponObj.optString("name"));
                    coupon.setValue(couponObj.optDouble("value"));
                    coupon.setCreateOn(couponObj.optString("createOn"));
                    coupon.setExpire(couponObj.optInt("expire"));
                    coupon.setExpireOn(couponObj.optString("expireOn"));
                    coupon.setScope(couponObj.optString("scope"));
                    coupon.setUri(couponObj.optString("uri"));
                    // The key is "disable", and only a value of 1 marks the coupon disabled;
                    // "exclusive" below follows the same rule.
                    coupon.setDisabled(couponObj.optInt("disable") == 1);
                    coupon.setUseStatus(couponObj.optInt("useStatus"));
                    // The explicit 0.0 default means a missing minimum reads as 0 rather than NaN,
                    // whereas value here and price and oriPrice above become NaN when absent.
                    coupon.setMinCharge(couponObj.optDouble("minCharge", 0.0D));
                    coupon.setExclusive(couponObj.optInt("exclusive") == 1);
                    coupons.addSku(coupon);
                }
            }

            checkout.setCoupons(coupons);
        }

        return checkout;
    }

    /**
     * Generic BaseParser entry; returns the Checkout typed as Object.
     */
    @Override
    public Object parse(String string) throws JSONException {
        return parseProductDetail(string);
    }
}
