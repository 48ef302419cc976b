/*
 * Reads the items array of a JSON product listing into a GoodsListResult, one GoodsItem per entry
 * in input order, taking ids, strings and prices through the lenient opt getters; parse delegates
 * to parseProductList.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.GoodsItem;
import com.ixravex.app.model.GoodsListResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListParser extends BaseParser {
    public ProductListParser() {
        super();
    }

    public GoodsListResult parseProductList(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);

        GoodsListResult result = new GoodsListResult();
        JSONArray items = jobj.optJSONArray("items");
        // If items is missing, the result is returned without goods set.
        if (items != null) {
            ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();
            JSONObject item;
            int size = items.length();
            for (int i = 0; i < size; i++) {
                GoodsItem g = new GoodsItem();
                item = items.optJSONObject(i);
                g.setId(item.optInt("id"));
                g.setImg(item.optString("img"));
                g.setName(item.optString("name"));
                g.setLabel(item.optString("label"));
                g.setUnitId(item.optString("unitId"));
                g.setR(item.optString("r"));
                // oriPrice is set only when present, so otherwise the GoodsItem keeps its own
                // default; price has no such guard, and optDouble returns NaN when the key is
                // absent.
                if (item.has("oriPrice")) //商品原价
                {
                    g.setOriPrice(item.optDouble("oriPrice"));
                }
                g.setPrice(item.optDouble("price"));    //商品销售价

                g.setInfo1(item.optString("info1"));
                g.setInfo2(item.optString("info2"));

                goods.add(g);
            }
            result.setGoods(goods);
        }
        return result;
    }

    @Override
    public Object parse(String json) throws JSONException {
        return parseProductList(json);
    }
}
