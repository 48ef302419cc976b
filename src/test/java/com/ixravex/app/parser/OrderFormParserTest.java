/*
 * Checks that ProductParser turns the order form answer into a Checkout whose getters carry each
 * block the order screens show, that applyPriceInfo updates an already parsed Checkout in place,
 * and that OrderNote and ConsigneeParser behave as the form needs. FORM holds one sample of every
 * block: delivery types, pickup store, shipping dates and times, cake accessories, coupons,
 * consignee and contact. The tests share no state; each builds its own parser or model.
 */
package com.ixravex.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixravex.app.model.Checkout;
import com.ixravex.app.model.OrderNote;
import com.ixravex.app.model.Selection;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.SkuSpec;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order form (ProductParser) read through the getters CompleteOrderActivity and WeiXinOrderActivity use. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormParserTest {

    /**
     * pdType has a pickup (ZT) group with one payment option that enables coupon and score, and a
     * delivery (SH) group whose option sets disableDatePrice.
     */
    static final String FORM = "{\"r\":\"ref\",\"goodsId\":5,\"price\":100,\"oriPrice\":120,\"notice\":\"N\","
            + "\"shippingFare\":8,\"descUrl\":\"http://d.example/\",\"enableInvoice\":1,\"showCoupon\":0,"
            + "\"pdType\":{\"nonLocal\":0,\"ZT\":{\"label\":\"门店自提\",\"items\":[{\"value\":3,\"label\":\"到店付\","
            + "\"enableCoupon\":1,\"enableScore\":1}]},\"SH\":{\"label\":\"送货上门\",\"items\":[{\"value\":1,"
            + "\"label\":\"在线支付\",\"disableDatePrice\":1}]}},"
            + "\"ZTInfo\":{\"id\":9,\"name\":\"S\",\"address\":\"A\",\"tip\":\"T\"},"
            + "\"shipping\":{\"tip\":\"st\",\"title\":\"送货上门\",\"ztTip\":\"zt tip\",\"ztTitle\":\"门店自提\","
            + "\"time\":[{\"label\":\"10-12\",\"value\":1}],\"date\":[{\"label\":\"12-20\",\"labelDes\":\"明天\","
            + "\"value\":2,\"price\":120,\"time\":[{\"label\":\"14-16\",\"value\":3}]}]},"
            + "\"cakeAccessories\":{\"dishware\":{\"freeCnt\":-1,\"unitPrice\":1},\"candle\":{\"freeCnt\":1,\"unitPrice\":2},"
            + "\"card\":{\"freeCnt\":1,\"unitPrice\":0,\"maxWords\":20},\"digitalCandle\":{\"unitPrice\":5}},"
            + "\"coupons\":{\"tip\":\"1张\",\"items\":[{\"id\":31,\"name\":\"C\",\"value\":10,\"minCharge\":50}]},"
            + "\"consignee\":{\"id\":4,\"name\":\"R\",\"phone\":\"139\",\"cityId\":110100,\"county\":\"D\",\"countyId\":11,"
            + "\"address\":\"St\",\"shippingFare\":6,\"tip\":\"ct\",\"secondPhone\":\"137\"},"
            + "\"contact\":{\"id\":2,\"name\":\"O\",\"phone\":\"135\",\"tip\":\"ot\"},"
            + "\"consigneeTip\":\"ctip\",\"remarkPlaceholder\":\"rp\"}";

    @Test
    public void orderFormFillsWhatTheFormShows() throws Exception {
        Checkout c = (Checkout) new ProductParser().parse(FORM);
        assertEquals("ref", c.getReferrer());
        assertEquals(100, c.getPrice(), 0);
        assertEquals(120, c.getOriPrice(), 0);
        assertEquals(8, c.getShippingFare());
        assertEquals("http://d.example/", c.getDescUrl());
        // The group label is read through getId; with this FORM the pickup group counts 1 and the
        // delivery group 0.
        assertEquals("门店自提", c.getZtSpec().getId());
        assertEquals(1, c.getZtSpec().getCount());
        assertEquals(0, c.getShSpec().getCount());
        SkuSpec pay = c.getZtSpec().getSpecs().get(0);
        // The payment option's value 3 is its sort order and its label the title, while
        // enableCoupon and enableScore show as position and quantity 1.
        assertEquals(Arrays.asList(3, "到店付", 1, 1),
                Arrays.asList(pay.getSortOrder(), pay.getTitle(), pay.getPosition(), pay.getQuantity()));
        // The delivery option that sets disableDatePrice is expected to come out selected.
        assertTrue(c.getShSpec().getSpecs().get(0).isSelected());
        assertEquals("T", c.getZtInfo().getTip());
        assertEquals(Arrays.asList("送货上门", "st", "门店自提", "zt tip"),
                Arrays.asList(c.getShippingTitle(), c.getShippingTip(), c.getZtTitle(), c.getZtTip()));
        // Dates are mapped both by label and by labelDes to the same value 2; times are mapped by
        // label to their value.
        assertEquals(2, (int) c.getDates().get("12-20"));
        assertEquals(2, (int) c.getDateDescs().get("明天"));
        assertEquals(1, (int) c.getTimes().get("10-12"));
        // Date prices are keyed by labelDes, so "明天" gives 120.
        assertEquals(120, c.getDatePrices().get("明天"), 0);
        // getDateTimes looks up the nested time list of one date by that date's label.
        assertEquals(3, (int) c.getDateTimes("12-20").get("14-16"));
        // This text is not in FORM, so the parser composes it from the dishware, candle and card
        // blocks.
        assertEquals("若干套赠送餐具、有免费蜡烛、可以写定制语", c.getAccessories().getDescription());
        assertEquals(5, c.getAccessories().getDigitalCandle().getPrice(), 0);
        assertEquals(31, c.getCoupons().getCoupons().get(0).getId());
        // The minCharge 50 of coupon 31 is read through the skus view of the same coupon list.
        assertEquals(50, c.getCoupons().getSkus().get(0).getMinCharge(), 0);
        assertEquals(1, c.getEnableInvoice());
        assertFalse(c.isShowCoupon());
        assertTrue(c.isShowConsignee());
        ShippingAddress a = c.getConsignee();
        // secondPhone becomes the backup phone; the consignee's own shippingFare 6 is kept apart
        // from the form's 8.
        assertEquals(Arrays.asList("R", 110100, 11, "ct", "137"),
                Arrays.asList(a.getReceiverName(), a.getCityId(), a.getCountyId(), a.getTip(), a.getBackupPhone()));
        assertEquals(6, a.getShippingFare(), 0);
        // The contact prints as name, two spaces, then phone.
        assertEquals("O  135", c.getContact().toString());
        assertEquals("ctip", c.getConsigneeTip());
        assertEquals("rp", c.getRemarkPlaceholder());
    }

    @Test
    public void invoiceAndPriceRefresh() throws Exception {
        // The parser is kept so applyPriceInfo can run on the Checkout it produced.
        ProductParser parser = new ProductParser();
        // A minimal form with an empty date list, so any date price checked below can only come
        // from the refresh.
        Checkout c = (Checkout) parser.parse("{\"shipping\":{\"title\":\"t\",\"date\":[]},\"enableInvoice\":1}");
        assertEquals(1, c.getEnableInvoice());
        // The refresh answer replaces the prices, sets hasPrivilege and brings its own date list;
        // the same Checkout object is updated.
        parser.applyPriceInfo(c, "{\"oriPrice\":130,\"price\":90,\"hasPrivilege\":1,"
                + "\"shipping\":{\"tip\":\"new\",\"date\":[{\"label\":\"d1\",\"value\":1,\"price\":90}]}}");
        assertEquals(90, c.getPrice(), 0);
        assertTrue(c.isHasPrivilege());
        // The refreshed date has no labelDes, and its price is found under its label d1.
        assertEquals(90, c.getDatePrices().get("d1"), 0);
    }

    @Test
    public void summaryKeepsPaidDigitCount() {
        OrderNote note = new OrderNote();
        Selection s = new Selection();
        s.setPaidDigits(new ArrayList<Integer>(Arrays.asList(1, 2)));
        note.setSelection(s);
        // The summary ends with the number of paid digits, 2, not their values.
        assertEquals("收费数字蜡烛2", note.getDescription());
    }

    @Test
    public void addressesInOtherCitiesDiffer() throws Exception {
        ShippingAddress a = (ShippingAddress) new ConsigneeParser().parse("{\"id\":1,\"name\":\"R\",\"cityId\":110100,\"countyId\":11}");
        ShippingAddress b = (ShippingAddress) new ConsigneeParser().parse("{\"id\":1,\"name\":\"R\",\"cityId\":310100,\"countyId\":12}");
        // Addresses with the same id and name still differ when the city differs.
        assertNotEquals(a, b);
        b.setCityId(110100);
        // Matching the city alone makes them equal although countyId is still 11 against 12, so
        // the county takes no part in equality.
        assertEquals(a, b);
    }
}
