/*
 * Builds a GoodsListResult for a goods listing page from one JSON object: page-level fields,
 * sortable tabs, a filter set, the goods items and banners. parsePage drives the whole walk,
 * reusing parseItems for the goods array and parseGoodsAction for each banner's action. Every
 * optional section is read only when its key yields an array or object; otherwise the matching
 * setter is skipped. Below the top level every field is read with opt* getters, so missing strings
 * become "" and missing numbers 0, with optDouble giving NaN.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.FilterGroup2;
import com.ixravex.app.model.FilterSet;
import com.ixravex.app.model.FilterValue;
import com.ixravex.app.model.GoodsAction;
import com.ixravex.app.model.GoodsFilter;
import com.ixravex.app.model.GoodsItem;
import com.ixravex.app.model.GoodsListResult;
import com.ixravex.app.model.Banner;
import com.ixravex.app.model.TabItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPageParser extends BaseParser {

    /**
     * Returning null for a null input lets parsePage pass optJSONObject("action") straight in when
     * a banner has no action. Filters are attached only when "filters" is an array, each element
     * becoming one name/value GoodsFilter.
     */
    public GoodsAction parseGoodsAction(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        GoodsAction ga = new GoodsAction();
        ga.setGoodsId(obj.optInt("goodsId"));
        ga.setType(obj.optInt("type"));
        ga.setUnitId(obj.optInt("unitId"));
        ga.setTabName(obj.optString("tabName"));
        ga.setTabOrder(obj.optInt("tabOrder"));
        ga.setCate(obj.optString("cate"));
        ga.setUrl(obj.optString("url"));
        ga.setListId(obj.optInt("listId"));

        JSONArray arr = obj.optJSONArray("filters");
        if (arr != null) {
            ArrayList<GoodsFilter> gfs = new ArrayList<>();
            GoodsFilter gf;
            int i;
            for (i = 0; i < arr.length(); i ++) {
                JSONObject o = arr.optJSONObject(i);
                gf = new GoodsFilter();
                gf.setName(o.optString("name"));
                gf.setValue(o.optString("value"));
                gfs.add(gf);
            }
            ga.setFilters(gfs);
        }
        return ga;
    }

    /**
     * Only the top-level text must be valid JSON to avoid a JSONException; all nested values are
     * read leniently.
     */
    public GoodsListResult parsePage(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        GoodsListResult glr = new GoodsListResult();
        glr.setTitle(o.optString("title"));
        ArrayList<TabItem> tabs;
        JSONArray arr = o.optJSONArray("tabs");
        glr.setServed(o.optInt("served"));
        glr.setServedMsg(o.optString("servedMsg"));
        glr.setShowType(o.optInt("showType"));
        // One index variable is shared by the tab, filter-group and banner loops; each loop resets
        // it to 0 before use.
        int i;
        if (arr != null) {
            tabs = new ArrayList<>();
            for (i = 0; i < arr.length(); i ++) {
                JSONObject t = arr.optJSONObject(i);
                TabItem ti = new TabItem();
                ti.setLabel(t.optString("label"));
                ti.setName(t.optString("name"));
                // sortable is read as an int, so a missing value becomes 0.
                ti.setSortable(t.optInt("sortable"));
                tabs.add(ti);
            }
            glr.setTabs(tabs);
        }
        // Filters nest three deep: the filters object holds an "items" array of groups, and each
        // group holds a "values" array of label/value pairs. A filters object without "items"
        // still yields a FilterSet, but setItems is never called on it.
        JSONObject o2 = o.optJSONObject("filters");
        if (o2 != null) {
            FilterSet fs = new FilterSet();
            JSONArray arr3 = o2.optJSONArray("items");
            if (arr3 != null) {
                ArrayList<FilterGroup2> fgs = new ArrayList<>();
                for (i = 0; i < arr3.length(); i ++) {
                    JSONObject o3 = arr3.optJSONObject(i);
                    FilterGroup2 fg = new FilterGroup2();
                    fg.setName(o3.optString("name"));
                    fg.setLabel(o3.optString("label"));
                    ArrayList<FilterValue> values = new ArrayList<>();
                    // A filter group without a "values" array gets an empty list of values.
                    JSONArray arr5 = o3.optJSONArray("values");
                    if (arr5 != null) {
                        for (int j = 0; j < arr5.length(); j ++) {
                            JSONObject o4 = arr5.optJSONObject(j);
                            FilterValue value = new FilterValue();
                            value.setLabel(o4.optString("label"));
                            value.setValue(o4.optString("value"));
                            values.add(value);
                        }
                    }
                    fg.setValues(values);
                    fgs.add(fg);
                }
                fs.setItems(fgs);
            }
            glr.setFilters(fs);
        }

        // The goods array goes through parseItems, the same public mapping that callers holding a
        // bare JSONArray can use.
        JSONArray goodsArr = o.optJSONArray("items");
        if (goodsArr != null) {
            ArrayList<GoodsItem> items = parseItems(goodsArr);
            glr.setItems(items);
        }

        JSONArray bannersArr = o.optJSONArray("banners");
        if (bannersArr != null) {
            ArrayList<Banner> banners = new ArrayList<>();
            for (i = 0; i < bannersArr.length(); i ++) {
                JSONObject o5 = bannersArr.optJSONObject(i);
                Banner banner = new Banner();
                banner.setId(o5.optInt("id"));
                banner.setImg(o5.optString("img"));
                // parseGoodsAction returns null when the banner has no "action" object, and the
                // check keeps setAction from being called in that case.
                GoodsAction action = parseGoodsAction(o5.optJSONObject("action"));
                if (action != null) {
                    banner.setAction(action);
                }
                banners.add(banner);
            }
            glr.setBanners(banners);
        }
        return glr;
    }

    /**
     * Maps each array element to a GoodsItem in order; the array itself must be non-null because
     * the loop reads its length directly.
     */
    public ArrayList<GoodsItem> parseItems(JSONArray arr) {
        ArrayList<GoodsItem> goodsList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i ++) {
            GoodsItem gi = new GoodsItem();
            JSONObject o = arr.optJSONObject(i);
            gi.setId(o.optInt("id"));
            gi.setImg(o.optString("img"));
            gi.setImgCover(o.optString("imgCover"));
            gi.setName(o.optString("name"));
            gi.setLabel(o.optString("label"));
            gi.setInfo(o.optString("info"));
            gi.setUnitId(o.optString("unitId"));
            gi.setImgCoverLabel(o.optString("imgCoverLabel"));
            // Read as an int, so a numeric value or numeric text is accepted, while text such as
            // "#FF0000" cannot be coerced and yields 0.
            gi.setImgCoverLabelColor(o.optInt("imgCoverLabelColor"));
            gi.setInfo1(o.optString("info1"));
            gi.setInfo2(o.optString("info2"));
            gi.setBrandName(o.optString("brandName"));
            // The original price is set only when the key exists, leaving the GoodsItem's own
            // default otherwise; price has no such check, so a missing "price" is stored as
            // optDouble's NaN.
            if (o.has("oriPrice")) {
                double params = o.optDouble("oriPrice");
                gi.setOriginalPrice(params);
            }
            gi.setPrice(o.optDouble("price"));
            gi.setExtra(o.optString("r"));
            goodsList.add(gi);
        }
        return goodsList;
    }

    /**
     * Generic BaseParser entry; returns the GoodsListResult typed as Object.
     */
    @Override
    public Object parse(String string) throws JSONException {
        return parsePage(string);
    }
}
