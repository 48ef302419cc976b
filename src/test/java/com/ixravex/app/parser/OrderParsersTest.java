/*
 * Parses order list, gift order and order detail answers and checks the getters the order screens
 * use, pushing the detail models through Java serialization first. throughIntent writes an object
 * to a byte array with ObjectOutputStream and reads a fresh copy back, so a nested type that is
 * not Serializable throws and transient fields lose their values; CatalogParsersTest reuses it.
 * Expected values are grouped with Arrays.asList so one assertion checks a whole block.
 */
package com.ixravex.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixravex.app.model.FriendGift;
import com.ixravex.app.model.Order;
import com.ixravex.app.model.OrderDetail;
import com.ixravex.app.model.OrderGoods;
import com.ixravex.app.model.OrderItem;
import com.ixravex.app.model.Product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Order lists, the WeChat gift order and the order detail, read the way the order screens read them. */
@RunWith(RobolectricTestRunner.class)
public class OrderParsersTest {

    /**
     * The cast is unchecked because readObject returns Object; the bytes were written from a T, so
     * a T comes back.
     */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T throughIntent(T o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void orderListRow() throws Exception {
        Order list = (Order) new OrderListParser().parse("{\"descUrl\":\"http://desc.example/\",\"items\":[{\"id\":\"A1\","
                + "\"status\":\"待付款\",\"statusColor\":16711680,\"totalFee\":\"¥99\",\"cityId\":110100,\"canDelete\":1,"
                + "\"isWxOrder\":1,\"orderType\":1,\"expired\":1700000000,\"goods\":[{\"id\":5,\"title\":\"Cake\","
                + "\"img\":\"c.png\",\"desc\":\"1磅\",\"uri\":\"http://g.example/\"}],\"clientAction\":[{\"id\":2,\"label\":\"付款\"}]}]}");
        // The top-level descUrl is read through getOrderId on the list.
        assertEquals("http://desc.example/", list.getOrderId());
        OrderItem o = list.getItems().get(0);
        // Order id, status text, statusColor, totalFee, cityId and canDelete map to sku, name,
        // price, image URL, stock and status.
        assertEquals(Arrays.asList("A1", "待付款", 16711680, "¥99", 110100, 1),
                Arrays.asList(o.getSku(), o.getName(), o.getPrice(), o.getImageUrl(), o.getStock(), o.getStatus()));
        // The first goods entry and the first client action are flattened into the row: title,
        // img, id, desc and uri, then the action's id 2 and its label.
        assertEquals(Arrays.asList("Cake", "c.png", 5, "1磅", "http://g.example/", 2, "付款"),
                Arrays.asList(o.getBrand(), o.getCategory(), o.getLevel(), o.getNote(), o.getLabel(), o.getScore(), o.getColor()));
        // expired comes back as the created time, a long.
        assertEquals(1700000000L, o.getCreatedTime());
        // With isWxOrder 1 and orderType 1 the row reads both checked and enabled.
        assertTrue(o.isChecked());
        assertTrue(o.isEnabled());
    }

    @Test
    public void giftOrderTravelsToItsScreen() throws Exception {
        OrderDetail d = (OrderDetail) new OrderDetailParser().parse("{\"id\":\"W1\",\"status\":1,\"expireTips\":\"请付款\","
                + "\"descUrl\":\"http://x.example/\",\"totalFee\":\"99\",\"expired\":1700000000,\"showPrice\":1,"
                + "\"message\":\"hi\",\"totalCnt\":3,\"receivedCnt\":1,\"share\":{\"title\":\"t\",\"text\":\"share me\"},"
                + "\"goods\":[{\"id\":5,\"title\":\"Cake\",\"img\":\"c.png\",\"price\":33,\"desc\":\"1磅\",\"cnt\":3}],"
                + "\"clientAction\":[{\"id\":2,\"label\":\"付款\"}],\"ZTInfo\":{\"id\":1,\"point\":\"116.4,39.9\"},"
                + "\"sections\":[{\"title\":\"s\",\"briefs\":[\"b\"]}],"
                + "\"friends\":[{\"name\":\"F\",\"avatar\":\"f.png\",\"status\":2,\"message\":\"thx\",\"receiverOrderId\":\"R9\"}]}");
        // The pay price is set before serialization and is what getTotalPrice returns afterwards,
        // in place of totalFee 99.
        d.setPayPrice("88");
        d = throughIntent(d);
        // status 1 is the status type, expireTips the hint, descUrl the explain URL, message the
        // greeting, and totalCnt and receivedCnt the two counts.
        assertEquals(Arrays.asList("W1", "88", 1, "请付款", "http://x.example/", "hi", 3, 1),
                Arrays.asList(d.getOrderId(), d.getTotalPrice(), d.getStatusType(), d.getStatusHint(), d.getExplainUrl(),
                        d.getGreetingText(), d.getTotalCount(), d.getReceivedCount()));
        assertEquals(1700000000L, d.getExpireTime());
        assertTrue(d.isShowPrice());
        assertFalse(d.isUnknownGift());
        assertEquals("share me", d.getShareInfo().getShareText());
        // Client actions become the status list, each label its message.
        assertEquals("付款", d.getStatusList().get(0).getMessage());
        OrderGoods g = d.getGoodsList().get(0);
        assertEquals(Arrays.asList(5, "Cake", "c.png", "1磅", 3),
                Arrays.asList(g.getItemId(), g.getItemName(), g.getImageUrl(), g.getNorm(), g.getQuantity()));
        FriendGift f = d.getFriendGifts().get(0);
        // receiverOrderId is read through getExpressUrl.
        assertEquals(Arrays.asList("F", "f.png", 2, "thx", "R9"),
                Arrays.asList(f.getName(), f.getPhotoUrl(), f.getGiftStatus(), f.getFriendMessage(), f.getExpressUrl()));
    }

    @Test
    public void orderDetailBlocks() throws Exception {
        // A full detail answer: one hidden goods line, pickup shop, virtual code, gift ask info,
        // shipping, score, messages, invoice, contact and sender.
        Product p = (Product) new OrderParser().parse("{\"id\":\"A1\",\"orderType\":3,\"goods\":[{\"id\":5,\"title\":\"Cake\","
                + "\"price\":99,\"cnt\":1,\"hide\":1}],\"ZTInfo\":{\"id\":1,\"name\":\"S\",\"phone\":\"010\",\"point\":\"116.4,39.9\"},"
                + "\"otherInfo\":{\"virtual\":{\"content\":\"CODE1\",\"title\":\"券码\",\"uri\":\"http://v.example/\",\"label\":\"查看\"},"
                + "\"weixinAskPresent\":{\"shareUrl\":\"u\",\"payInfo\":[{\"name\":\"n\",\"amount\":5}]}},"
                + "\"shippingInfo\":{\"timeInfo\":\"明天\",\"tip\":\"note\",\"value\":6},\"scoreInfo\":{\"value\":2,\"score\":200},"
                + "\"messageInfo\":[{\"content\":\"m\",\"isReply\":1,\"timestamp\":1700000000}],"
                + "\"invoiceInfo\":{\"headerName\":\"H\",\"name\":\"N\",\"phone\":\"P\",\"value\":3,\"address\":\"Addr\"},"
                + "\"contactInfo\":{\"name\":\"C\",\"isAnonymous\":1},"
                + "\"srInfo\":{\"sender\":{\"name\":\"Me\",\"avatar\":\"a.png\",\"msg\":\"hello\"}}}");
        p = throughIntent(p);
        // hide 1 marks the goods line secret.
        assertTrue(p.getGoods().get(0).isSecret());
        assertEquals(99, p.getGoods().get(0).getPrice(), 0);
        // The pickup point string is kept unchanged as the location.
        assertEquals("116.4,39.9", p.getPickupShop().getLocation());
        assertEquals(Arrays.asList("CODE1", "券码", "http://v.example/", "查看"), Arrays.asList(p.getVirtualInfo().getNumber(),
                p.getVirtualInfo().getTitle(), p.getVirtualInfo().getUrl(), p.getVirtualInfo().getActionText()));
        // shippingInfo's timeInfo and tip are read through the shipping name and address, and its
        // value 6 through getLatitude below.
        assertEquals(Arrays.asList("明天", "note"), Arrays.asList(p.getShipping().getName(), p.getShipping().getAddress()));
        assertEquals(6, p.getShipping().getLatitude(), 0);
        // scoreInfo's value 2 is the amount; score 200 is not checked.
        assertEquals(2, p.getScoreInfo().getAmount(), 0);
        assertEquals("m", p.getMessages().get(0).getText());
        // isReply 1 reads as isRead true.
        assertTrue(p.getMessages().get(0).isRead());
        // Invoice headerName, name, phone and address map to title, region, address and remark.
        assertEquals(Arrays.asList("H", "N", "P", "Addr"), Arrays.asList(p.getInvoice().getTitle(),
                p.getInvoice().getRegion(), p.getInvoice().getAddress(), p.getInvoice().getRemark()));
        assertTrue(p.getContact().isAnonymous());
        assertEquals(Arrays.asList("Me", "a.png", "hello"),
                Arrays.asList(p.getSender().getName(), p.getSender().getAvatar(), p.getSender().getMessage()));
    }
}
