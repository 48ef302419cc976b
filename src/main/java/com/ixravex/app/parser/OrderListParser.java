/*
 * Converts a JSON order listing into an Order that holds descUrl and one OrderItem per entry of
 * items, added in input order. Each item flattens the first element of its goods array and of its
 * clientAction array into plain fields. parse delegates to parseOrders.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Order;
import com.ixravex.app.model.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListParser extends BaseParser {
	public OrderListParser() {
		super();
	}

	public Order parseOrders(String json) throws JSONException {
		Order orderList = new Order();

		JSONObject jobj = new JSONObject(json);
		orderList.setDescUrl(jobj.optString("descUrl"));

		JSONArray jarr = jobj.optJSONArray("items");
		// descUrl is already set by this point, so an absent items array still returns it, just
		// with no orders.
		if (jarr == null) {
			return orderList;
		}
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject o = jarr.getJSONObject(i);
			OrderItem order = new OrderItem();
			order.setR(o.optString("r"));
			order.setId(o.optString("id"));
			order.setStatus(o.optString("status"));
			order.setWarning(o.optInt("isWarning"));
			order.setTotalFee(o.optString("totalFee"));
			order.setStatusColor(o.optInt("statusColor"));
			order.setCityId(o.optInt("cityId"));
			// Any nonzero value counts as true, so 2 or -1 also set these flags; a missing key
			// reads as 0 and gives false.
			order.setCanDelete(o.optInt("canDelete") == 0 ? false : true);
			order.setWxOrder(o.optInt("isWxOrder") == 0 ? false : true);
			order.setOrderType(o.optInt("orderType"));
			order.setExpired(o.optLong("expired"));

			if (o.has("goods")) {
				JSONArray goods = o.optJSONArray("goods");
				// Only index 0 is read: further goods entries are ignored, and an empty array
				// leaves the goods fields unset.
				if (goods.length() > 0) {
					JSONObject tmp = goods.getJSONObject(0);
					order.setGoodsTitle(tmp.optString("title"));
					order.setGoodsImg(tmp.optString("img"));
					order.setGoodsId(tmp.optInt("id"));
					order.setGoodsDesc(tmp.optString("desc"));
					order.setGoodsUri(tmp.optString("uri"));
				}
			}

			if (o.has("clientAction")) {
				JSONArray clientActions = o.optJSONArray("clientAction");
				if (clientActions.length() > 0) {
					JSONObject tmp = clientActions.getJSONObject(0);
					order.setActionId(tmp.optInt("id"));
					order.setActionLabel(tmp.optString("label"));
				}
			}
			orderList.addOrder(order);
		}

		return orderList;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseOrders(json);
	}
}
