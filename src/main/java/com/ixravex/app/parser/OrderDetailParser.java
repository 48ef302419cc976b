/*
 * Turns an order detail JSON response into an OrderDetail: scalar order fields, goods lines,
 * titled text sections, client actions, a shop from "ZTInfo", sharing parameters and a list of
 * friend gifts. parseOrderDetail reads everything in one pass, delegating the share object to
 * parseShareInfo and the friends array to parseFriends. Both helpers return null when their input
 * is absent, so the detail receives null rather than an empty object. Goods elements, sections,
 * briefs and client actions are read with get* calls, so a wrong type in any of them aborts the
 * whole parse with JSONException.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.FriendGift;
import com.ixravex.app.model.OrderDetail;
import com.ixravex.app.model.OrderGoods;
import com.ixravex.app.model.SearchHistory;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.ShareParams;
import com.ixravex.app.model.StatusInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends BaseParser {
    public OrderDetailParser() {
    }

    /**
     * The field names do not line up one-to-one: "text" fills the summary, "thumb_url" the image
     * URL and "pic_url" the text field. Returns null when the share object is absent.
     */
    private ShareParams parseShareInfo(JSONObject obj) {
        ShareParams share = new ShareParams();
        if(obj == null) {
            return null;
        } else {
            share.setTitle(obj.optString("title"));
            share.setSummary(obj.optString("text"));
            share.setImageUrl(obj.optString("thumb_url"));
            share.setText(obj.optString("pic_url"));
            share.setUrl(obj.optString("url"));
            return share;
        }
    }

    private ArrayList<FriendGift> parseFriends(JSONArray arr) {
        // A missing array and an empty one both yield null, so the detail never receives an empty
        // friends list from this parser.
        if(arr != null && arr.length() != 0) {
            ArrayList<FriendGift> friends = new ArrayList<>();

            for(int i = 0; i < arr.length(); ++i) {
                JSONObject friendObj = arr.optJSONObject(i);
                FriendGift gift = new FriendGift();
                gift.setMessage(friendObj.optString("message"));
                gift.setTime(friendObj.optLong("time"));
                gift.setColor(friendObj.optInt("color"));
                gift.setStatus(friendObj.optInt("status"));
                gift.setName(friendObj.optString("name"));
                gift.setAvatar(friendObj.optString("avatar"));
                gift.setReceiverOrderId(friendObj.optString("receiverOrderId"));
                friends.add(gift);
            }

            return friends;
        } else {
            return null;
        }
    }

    public OrderDetail parseOrderDetail(String json) throws JSONException {
        OrderDetail detail = new OrderDetail();
        JSONObject obj = new JSONObject(json);
        detail.setExpireTips(obj.optString("expireTips"));
        detail.setId(obj.optString("id"));
        detail.setTime(obj.optString("time"));
        detail.setNumber(obj.optString("number"));
        detail.setDescUrl(obj.optString("descUrl"));
        detail.setShippingFare(obj.optInt("shippingFare"));
        detail.setStatus(obj.optInt("status"));
        // Integer flags count as true only when exactly 1, so a value of 2 or a missing key gives
        // false; showPrice and hideGoodsInfo below follow the same rule.
        detail.setEnableEdit(obj.optInt("enableEdit") == 1);
        detail.setShare(this.parseShareInfo(obj.optJSONObject("share")));
        JSONArray arr;
        int i;
        if(obj.has("goods")) {
            ArrayList<OrderGoods> goods = new ArrayList<>();
            arr = obj.optJSONArray("goods");

            for(i = 0; i < arr.length(); ++i) {
                // getJSONObject throws for any element that is not an object, and the exception
                // propagates out of parseOrderDetail.
                JSONObject goodsObj = arr.getJSONObject(i);
                OrderGoods orderGoods = new OrderGoods();
                orderGoods.setId(goodsObj.optInt("id"));
                orderGoods.setTitle(goodsObj.optString("title"));
                orderGoods.setImg(goodsObj.optString("img"));
                orderGoods.setPrice(goodsObj.optDouble("price"));
                orderGoods.setDesc(goodsObj.optString("desc"));
                orderGoods.setCount(goodsObj.optInt("cnt"));
                goods.add(orderGoods);
            }

            detail.setGoods(goods);
        }

        // Each section reuses the SearchHistory model, with the title held as its keyword and the
        // brief lines as its keyword list. Sections are appended through addSection in array
        // order.
        if(obj.has("sections")) {
            arr = obj.getJSONArray("sections");

            for(i = 0; i < arr.length(); ++i) {
                JSONObject sectionObj = arr.getJSONObject(i);
                SearchHistory section = new SearchHistory();
                section.setKeyword(sectionObj.optString("title"));
                if(sectionObj.has("briefs")) {
                    ArrayList<String> briefs = new ArrayList<>();
                    JSONArray briefsArr = sectionObj.getJSONArray("briefs");

                    for(int j = 0; j < briefsArr.length(); ++j) {
                        briefs.add(briefsArr.getString(j));
                    }

                    section.setKeywords(briefs);
                }

                detail.addSection(section);
            }
        }

        detail.setTotalFee(obj.optString("totalFee"));
        detail.setClientDesc(obj.optString("clientDesc"));
        if(obj.has("clientAction")) {
            arr = obj.getJSONArray("clientAction");

            for(i = 0; i < arr.length(); ++i) {
                JSONObject actionObj = arr.getJSONObject(i);
                StatusInfo action = new StatusInfo();
                // Client actions reuse StatusInfo, with the action id stored as the status and the
                // label as the message.
                action.setStatus(actionObj.optInt("id"));
                action.setMessage(actionObj.optString("label"));
                detail.addClientAction(action);
            }
        }

        if(obj.has("ZTInfo")) {
            JSONObject shopObj = obj.optJSONObject("ZTInfo");
            Shop shop = new Shop();
            shop.setId(shopObj.optInt("id"));
            shop.setName(shopObj.optString("name"));
            shop.setAddress(shopObj.optString("address"));
            // The same "point" value feeds both setPoint and setPointText.
            shop.setPoint(shopObj.optString("point"));
            shop.setPointText(shopObj.optString("point"));
            shop.setPhone(shopObj.optString("phone"));
            shop.setGuidance(shopObj.optString("guidance"));
            detail.setZtInfo(shop);
        }

        detail.setShowPrice(obj.optInt("showPrice") == 1);
        detail.setHideGoodsInfo(obj.optInt("hideGoodsInfo") == 1);
        detail.setMessage(obj.optString("message"));
        detail.setTotalCount(obj.optInt("totalCnt"));
        detail.setReceivedCount(obj.optInt("receivedCnt"));
        detail.setExpired(obj.optLong("expired"));
        // A friends array that is absent or empty leaves the friends set to null.
        detail.setFriends(this.parseFriends(obj.optJSONArray("friends")));
        return detail;
    }

    /**
     * Generic BaseParser entry; returns the OrderDetail typed as Object.
     */
    @Override
    public Object parse(String string) throws JSONException {
        return parseOrderDetail(string);
    }
}
