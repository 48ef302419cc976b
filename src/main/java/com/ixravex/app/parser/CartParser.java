/*
 * Turns a cart-style JSON response into a CartResult holding two lists of Review objects, one from
 * the "current" section and one from the "other" section. Both sections take the same path: read
 * the section title, map each element of its "items" array through parseItem, then stamp every
 * review with the section's type and title. Only the "current" section also supplies the all-count
 * and photo-count. When a section key is absent, its list setter is not called at all.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.CartResult;
import com.ixravex.app.model.Review;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartParser extends BaseParser {

    /**
     * Copies the flat fields with opt* getters, so absent keys become "" or 0 instead of throwing.
     * Photos are read only when the key exists, and an element that getString rejects is logged
     * and skipped, so the photo list can be shorter than the JSON array.
     */
    private Review parseItem(JSONObject o) {
        Review rv = new Review();
        rv.setId(o.optString("id"));
        rv.setContent(o.optString("content"));
        rv.setAddBy(o.optString("addBy"));
        rv.setAddOn(o.optString("addOn"));
        rv.setResponse(o.optString("response"));
        rv.setRate(o.optString("rate"));
        rv.setAvatar(o.optString("avatar"));
        rv.setInfo(o.optString("info"));
        rv.setSkuDescription(o.optString("skuDescription"));
        rv.setCityName(o.optString("cityName"));
        rv.setCityId(o.optInt("cityId"));
        rv.setGoodsId(o.optInt("goodsId"));
        String key = "photos";
        if (o.has(key)) {
            ArrayList<String> photos = new ArrayList<>();
            JSONArray arr = o.optJSONArray(key);
            int count = arr.length();
            for (int i = 0; i < count; i ++) {
                try {
                    photos.add(arr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rv.setPhotos(photos);
        }
        return rv;
    }

    public CartResult parseCart(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        CartResult result = new CartResult();
        String key = "current";
        if (o.has(key)) {
            ArrayList<Review> currentItems = new ArrayList<>();
            key = "current";
            JSONObject currentObj = o.optJSONObject(key);
            String title = currentObj.optString("title");
            JSONObject count = currentObj.optJSONObject("count");
            // The counts are written only when a "count" object is present; otherwise setAllCount
            // and setPhotoCount are not called.
            if (count != null) {
                result.setAllCount(count.optInt("countAll"));
                result.setPhotoCount(count.optInt("countPhoto"));
            }
            key = "items";
            if (currentObj.has(key)) {
                JSONArray itemsArr = currentObj.optJSONArray(key);
                int count2 = itemsArr.length();
                for (int i = 0; i < count2; i ++) {
                    JSONObject itemObj = itemsArr.optJSONObject(i);
                    Review r = parseItem(itemObj);
                    // Type 0 marks reviews from the current section and type 1 those from the
                    // other section, so the two stay distinguishable once the lists are handed on.
                    r.setType(0);
                    r.setTitle(title);
                    currentItems.add(r);
                }
            }
            result.setCurrentItems(currentItems);
        }

        key = "other";
        if (o.has(key)) {
            ArrayList<Review> otherItems = new ArrayList<>();
            key = "other";
            JSONObject otherObj = o.optJSONObject(key);
            // Unlike the current section, the other section carries no count object, so only the
            // title is read here.
            String title = otherObj.optString("title");
            key = "items";
            if (otherObj.has(key)) {
                JSONArray itemsArr = otherObj.optJSONArray(key);
                int count = itemsArr.length();
                for (int i = 0; i < count; i ++) {
                    JSONObject itemObj = itemsArr.optJSONObject(i);
                    Review r = parseItem(itemObj);
                    r.setType(1);
                    r.setTitle(title);
                    otherItems.add(r);
                }
            }
            result.setOtherItems(otherItems);
        }
        return result;
    }

    /**
     * BaseParser's generic entry point; it returns the CartResult typed as Object, and malformed
     * top-level JSON surfaces as JSONException.
     */
    @Override
    public Object parse(String string) throws JSONException {
        return parseCart(string);
    }
}
