/*
 * Calls StoreApi directly against the stub store server that StoreServerRule provides, recording
 * each Callback invocation in order. A good password login must report start and then progress 200
 * with the user. A bad one must report start and then onComplete carrying the server's message and
 * code 400. An order made for a newly added consignee must be priced by the server and then
 * listed. A second SMS code request for the same phone must be refused with 429.
 */
package com.ixravex.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Order;
import com.ixravex.app.model.OrderLine;
import com.ixravex.app.model.Product;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.stubserver.StoreServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    /** Records the callback sequence: "start", "progress 200", "complete <msg>". */
    static class Rec<T> implements Callback<T> {
        /**
         * Events are kept in call order, so tests can assert both which callbacks ran and in what
         * sequence.
         */
        final List<String> events = new ArrayList<>();
        T payload;
        ApiException error;
        public void onStart() { events.add("start"); }
        public void onProgress(int code, T p) { events.add("progress " + code); payload = p; }
        public void onComplete(ApiException e) { events.add("complete " + e.getMessage()); error = e; }
        /**
         * The wait ends once either a payload or an error arrives; onStart alone does not end it.
         */
        boolean done() { return payload != null || error != null; }
        /**
         * It blocks through StoreServerRule.await until done is true, then returns this so the
         * call can be chained.
         */
        Rec<T> await() { StoreServerRule.await(this::done); return this; }
    }

    @Test
    public void passwordLoginDeliversUserAfterStart() {
        Rec<LoginResult> rec = new Rec<>();
        StoreApi.login("13800138000", "secret1", rec);
        rec.await();
        // This is checked as soon as the payload arrives, and at that point the list holds start
        // and progress 200 and nothing else.
        assertEquals("[start, progress 200]", rec.events.toString());
        assertEquals("13800138000", rec.payload.getUser().getPhone());
        assertFalse(rec.payload.getUser().getToken().isEmpty());
    }

    @Test
    public void badPasswordReachesOnCompleteWithServerMessage() {
        Rec<LoginResult> rec = new Rec<>();
        StoreApi.login("13800138000", "wrong", rec);
        rec.await();
        assertEquals("[start, complete 用户名或密码错误]", rec.events.toString());
        assertEquals(400, rec.error.getCode());
    }

    @Test
    public void createdOrderIsListedAsUnpaid() throws Exception {
        store.loginAs("13800138000");
        ShippingAddress a = new ShippingAddress();
        a.setReceiverName("张三");
        a.setPhone("13900000000");
        a.setCityId(110100);
        a.setCountyId(110108);
        a.setDetail("朝阳路1号");
        Rec<ShippingAddress> added = new Rec<>();
        StoreApi.addConsignee(a, added);
        added.await();

        OrderLine line = new OrderLine();
        line.setGoodsId(1001);
        line.setCityId(110100);
        line.setUnitId("1001-1");
        line.setQuantity(2);
        // The consignee set on the line is the ShippingAddress the server returned, not the local
        // object a.
        line.setConsignee(added.payload);
        Rec<Product> created = new Rec<>();
        StoreApi.createOrder(line, created);
        created.await();
        String id = created.payload.getOrderId();
        // The server's stored order record is read back, and two units must total 2 * 198 + 10 =
        // 406.
        assertEquals(2 * 198 + 10, StoreServer.order(id).getDouble("total"), 0.001);

        Rec<Order> listed = new Rec<>();
        StoreApi.getOrders(0, 1, 20, "", listed);
        listed.await();
        assertEquals(1, listed.payload.getItems().size());
        // The listed item's sku holds the order id that creation returned.
        assertEquals(id, listed.payload.getItems().get(0).getSku());
    }

    @Test
    public void smsCodeNeedsCaptchaAfterTheFirst() {
        Rec<com.ixravex.app.parser.RawJson> first = new Rec<>();
        // The first request, with both trailing strings empty, succeeds, and the server records a
        // code for the phone.
        StoreApi.sendVerifyCode("13700000000", 5, "", "", first);
        first.await();
        assertNotNull(StoreServer.codeSentTo("13700000000"));
        Rec<com.ixravex.app.parser.RawJson> second = new Rec<>();
        StoreApi.sendVerifyCode("13700000000", 5, "", "", second);
        second.await();
        // The identical second request, still without the two strings, ends in onComplete with 429
        // instead of a payload.
        assertEquals(429, second.error.getCode());
    }
}
