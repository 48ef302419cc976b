/*
 * Parses sample JSON for the goods grid, reviews, consultations, chat messages, place search,
 * presale calendar, area wheels, pickup stores, product page and filters, then checks which model
 * getter each field reaches. Each test builds one parser per answer, casts the result to the model
 * type and compares several getters at once through Arrays.asList, so one assertion covers a whole
 * row. The product page test reuses OrderParsersTest.throughIntent to push the model through Java
 * serialization before reading it.
 */
package com.ixravex.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixravex.app.model.AreaIndex;
import com.ixravex.app.model.CartLineList;
import com.ixravex.app.model.CartResult;
import com.ixravex.app.model.CityShops;
import com.ixravex.app.model.CommentList;
import com.ixravex.app.model.GoodsItem;
import com.ixravex.app.model.GoodsListResult;
import com.ixravex.app.model.MessageGroup;
import com.ixravex.app.model.Option;
import com.ixravex.app.model.OptionList;
import com.ixravex.app.model.Order2;
import com.ixravex.app.model.ProductSelection;
import com.ixravex.app.model.Review;
import com.ixravex.app.model.SearchFilter;
import com.ixravex.app.model.SpecIndex;
import com.ixravex.app.model.SpecItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods, reviews, consultations, calendar, areas and stores, read the way their screens read them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogParsersTest {

    @Test
    public void goodsCellsForGridAndFavourites() throws Exception {
        // One grid item carrying every field the cell reads, including both price fields and
        // brandName.
        GoodsListResult r = (GoodsListResult) new GoodsPageParser().parse("{\"items\":[{\"id\":5,\"img\":\"i.png\","
                + "\"imgCover\":\"m.png\",\"name\":\"Cake\",\"label\":\"intro\",\"info\":\"sub\",\"unitId\":\"u1\","
                + "\"imgCoverLabel\":\"新品\",\"imgCoverLabelColor\":255,\"info1\":\"l1\",\"info2\":\"l2\",\"brandName\":\"B\","
                + "\"oriPrice\":120,\"price\":100,\"r\":\"fav\"}]}");
        // getGoods and getItems must return the very same list object, not equal copies, hence the
        // identity check.
        assertTrue(r.getGoods() == r.getItems());
        GoodsItem g = r.getGoods().get(0);
        // The expected list follows the getter order: img is the image, imgCover the mask,
        // imgCoverLabel the label text, info the subtitle, label the intro and r the ref.
        assertEquals(Arrays.asList(5, "i.png", "m.png", "新品", 255, "l1", "l2", "sub", "intro", "fav", "u1"),
                Arrays.asList(g.getItemId(), g.getImageUrl(), g.getMaskUrl(), g.getLabelStr(), g.getLabelColor(),
                        g.getLabelOne(), g.getLabelTwo(), g.getSubtitle(), g.getIntro(), g.getRef(), g.getUnitId()));
        // Prices are compared as doubles with zero tolerance: oriPrice 120 is the original price,
        // price 100 the current one.
        assertEquals(120, g.getPriceOri(), 0);
        assertEquals(100, g.getPriceNow(), 0);
        // With brandName set to "B" the item reports isBrand true.
        assertTrue(g.isBrand());
    }

    @Test
    public void reviewsAndConsultations() throws Exception {
        // The answer has a current section with totals and one full item, and an other section
        // with one bare item; CartParser turns both into a single CartResult.
        CartResult r = (CartResult) new CartParser().parse("{\"current\":{\"title\":\"本地评价\",\"count\":{\"countAll\":9,"
                + "\"countPhoto\":2},\"items\":[{\"id\":\"7\",\"content\":\"good\",\"addBy\":\"Ann\",\"addOn\":\"2024-01-01\","
                + "\"response\":\"thx\",\"rate\":\"5\",\"avatar\":\"a.png\",\"info\":\"1磅\",\"cityName\":\"北京\",\"cityId\":110100,"
                + "\"goodsId\":5,\"photos\":[\"p.png\"]}]},\"other\":{\"title\":\"其他\",\"items\":[{\"id\":\"8\"}]}}");
        // countAll 9 and countPhoto 2 come from the nested count object, not from the number of
        // items, which is 1.
        assertEquals(9, r.getTotalCount());
        assertEquals(2, r.getPicCount());
        Review v = r.getReviews().get(0);
        // The info field "1磅" becomes the info prefix, and items of the current section carry
        // section id 0 and the current section's title.
        assertEquals(Arrays.asList("7", "good", "Ann", "2024-01-01", "thx", "5", "a.png", "北京", 110100, 5, "p.png", 0, "本地评价"),
                Arrays.asList(v.getReviewId(), v.getContent(), v.getUserName(), v.getTime(), v.getReply(), v.getRating(),
                        v.getAvatarUrl(), v.getInfoPrefix(), v.getCityId(), v.getItemId(), v.getPictures().get(0),
                        v.getSectionId(), v.getSectionTitle()));
        // Items from the other section are tagged with section id 1, so the two groups can be told
        // apart.
        assertEquals(1, r.getExtraReviews().get(0).getSectionId());

        // Consultations arrive as a bare JSON array; content reads as the question and response as
        // the reply.
        CommentList c = (CommentList) new CommentParser().parse("[{\"id\":1,\"content\":\"Q?\",\"response\":\"A.\"}]");
        assertEquals("Q?", c.getItems().get(0).getQuestion());
        assertEquals("A.", c.getItems().get(0).getReply());

        CartLineList mine = (CartLineList) new CommentListParser().parse("{\"comments\":[{\"id\":3,\"content\":\"ok\","
                + "\"anonymous\":1,\"photos\":[\"p\"],\"rate\":{\"desc\":5,\"shipping\":4,\"service\":3,\"special\":2}}]}");
        SearchFilter s = mine.getLines().get(0);
        // Expected order: id, content, anonymous, first photo, then the desc, shipping, service
        // and special rates (5, 4, 3, 2).
        assertEquals(Arrays.asList(3, "ok", 1, "p", 5, 4, 3, 2), Arrays.asList(s.getPageIndex(), s.getKeyword(),
                s.getPageSize(), s.getSelectedTags().get(0), s.getTotalCount(), s.getLoadedCount(), s.getErrorCode(), s.getStatus()));
    }

    @Test
    public void consultChatAndPlaceSearch() throws Exception {
        // serviceNumber becomes the group name and each item a message.
        MessageGroup m = (MessageGroup) new MessageListParser().parse("{\"serviceNumber\":\"400\",\"items\":"
                + "[{\"id\":11,\"add_on\":1700000000,\"type\":\"t\",\"content\":\"hi\",\"is_response\":1}]}");
        assertEquals("400", m.getGroupName());
        // add_on is read as a long, content as the tag, and is_response 1 as read true.
        assertEquals(Arrays.asList(11, 1700000000L, "hi", true), Arrays.asList(m.getMessages().get(0).getCount(),
                m.getMessages().get(0).getTimestamp(), m.getMessages().get(0).getTag(), m.getMessages().get(0).isRead()));

        OptionList places = (OptionList) new SearchResultParser().parse(
                "{\"results\":[{\"name\":\"P\",\"address\":\"Addr\",\"location\":{\"lat\":39.9,\"lng\":116.4}}]}");
        Option o = places.getOptions().get(0);
        // The nested location is folded into one key with lng first: lat 39.9 and lng 116.4 give
        // "116.4,39.9".
        assertEquals(Arrays.asList("P", "Addr", "116.4,39.9"), Arrays.asList(o.getName(), o.getDescription(), o.getKey()));
    }

    @Test
    public void presaleCalendarDays() throws Exception {
        // The timestamp is sent in milliseconds, seconds times 1000.
        long ts = 1718409600L * 1000; // 2024-06-15 00:00 UTC+8
        SpecIndex idx = (SpecIndex) new DeliveryTimeParser().parse("{\"r\":\"cal\",\"items\":[{\"label\":\"6月15日\","
                + "\"value\":\"v1\",\"price\":\"99\",\"timestamp\":" + ts + "}]}");
        assertEquals("cal", idx.getKey());
        // The month key is taken from the parsed index rather than written out, so the test does
        // not depend on how the parser derives it from the timestamp.
        int month = idx.getIds().get(0);
        SpecItem d = idx.getGroupedSpecs().get(month).get(0);
        // The spec map is keyed by count, month and rank joined with colons; the day found through
        // its month group must be the same entry as the one under that key.
        assertEquals(d, idx.getSpecMap().get(d.getCount() + ":" + month + ":" + d.getRank()));
        // price is carried in getImageUrl, label in getLabel, value in getCode, and the day's
        // level equals its month key.
        assertEquals(Arrays.asList("99", "6月15日", "v1", month), Arrays.asList(d.getImageUrl(), d.getLabel(), d.getCode(), d.getLevel()));
    }

    @Test
    public void areaWheelsAndPickupStores() throws Exception {
        // One province with one city and one county, so every lookup below has exactly one path.
        AreaIndex a = (AreaIndex) new AreaIndexParser().parse("{\"timeStamp\":\"ts1\",\"items\":[{\"id\":1,\"name\":\"北京\","
                + "\"cities\":[{\"id\":110100,\"name\":\"北京市\",\"counties\":[{\"id\":11,\"name\":\"东城区\"}]}]}]}");
        assertEquals("北京", a.getProvinces()[0]);
        assertEquals("北京市", a.getFilters().get("北京").getCityNames()[0]);
        assertEquals("东城区", a.getStoreConfigs().get("北京市").getDistrictNames()[0]);
        assertEquals(110100, a.getStoreConfigs().get("北京市").getCityId());
        // getNameById resolves city ids: 110100 gives the city name, while province id 1 gives
        // null below.
        assertEquals("北京市", a.getNameById(110100));
        assertEquals("北京", a.getStoreConfigsById().get(110100).getFilterConfig().getName());
        // Labels are keyed by province, city and county names joined with no separator, and hold
        // the county id 11.
        assertEquals(11, a.getLabels().get("北京北京市东城区").getIndex());
        assertEquals("ts1", a.getTimestamp());
        assertNull(a.getNameById(1));

        CityShops shops = (CityShops) new CityStoresParser().parse("{\"cityName\":\"北京市\",\"storeGroups\":"
                + "[{\"groupName\":\"D\",\"items\":[{\"id\":4,\"name\":\"S\",\"address\":\"A\",\"tip\":\"T\"}]}]}");
        assertEquals("北京市", shops.getCityName());
        // toString joins store name and address with a newline, giving "S\nA".
        assertEquals(Arrays.asList(4, "D", "T", "S\nA"), Arrays.asList(shops.getShops().get(0).getShopId(),
                shops.getShops().get(0).getSectionTitle(), shops.getShops().get(0).getTip(), shops.getShops().get(0).toString()));
    }

    @Test
    public void productPageWithParamsTravelsAndFiltersCopy() throws Exception {
        Order2 o = (Order2) new ProductParser2().parse("{\"productParamsInfo\":{\"items\":[{\"title\":\"规格\","
                + "\"detail\":[{\"type\":1,\"key\":\"重量\",\"value\":\"1磅\"}]}]},\"consultInfo\":{\"uri\":\"http://c.example/\"},"
                + "\"orderInfo\":{\"orderUri\":\"http://o.example/\"}}");
        // The model is serialized and read back first, so each nested block must be Serializable
        // and keep its values.
        o = OrderParsersTest.throughIntent(o);
        assertEquals("http://c.example/", o.getConsult().getUri());
        // orderUri is read through getOrderLinks().getName().
        assertEquals("http://o.example/", o.getOrderLinks().getName());

        ProductSelection sel = (ProductSelection) new FilterParser().parse("{\"filter\":[{\"selectKey\":\"size\",\"label\":\"尺寸\",\"items\":[]}]}");
        // The filter's label 尺寸 is expected to survive copy() as the subtitle.
        assertEquals("尺寸", sel.getItems().get(0).copy().getSubtitle());
    }
}
