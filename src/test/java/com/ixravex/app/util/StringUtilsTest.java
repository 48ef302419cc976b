/*
 * Pins StringUtils.normalizeUrl on three inputs: a bare shop path on one host gains an extra path
 * segment, a doubled slash is collapsed to one, and a blank string yields a default root URL.
 */
package com.ixravex.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void normalizeUrlKeepsSchemeAndCollapsesInsertedSlash() {
        assertEquals("https://m.site.example/~wcsa/shop?cityId=1",
                StringUtils.normalizeUrl("https://m.site.example/shop?cityId=1"));
        assertEquals("https://m.shop.example/shop/select?cityId=1",
                StringUtils.normalizeUrl("https://m.shop.example/shop//select?cityId=1"));
        assertEquals("http://m.site.example/", StringUtils.normalizeUrl(" "));
    }
}
