/*
 * Builds server replies as JSON text from small helpers and checks the rows DataFacade makes of
 * them. item writes one object with its id first, and reply wraps items in a data array. ids
 * renders a row, whether a Product array or a list, as its ids joined by spaces, with null for an
 * empty slot. The tests cover row order by category, grouping strategies by date, reading fields,
 * the links of detail products, and replies that cannot be read.
 */
package com.drarilix.bailingwo.main.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home list's rows as DataFacade builds them from the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFacadeTest {

    private static String item(String id, String fields) {
        // fields is pasted in raw, so it must be valid JSON members with no trailing comma.
        return "{\"id\":\"" + id + "\"," + fields + "}";
    }

    private static String reply(String... items) {
        return "{\"data\":[" + String.join(",", items) + "]}";
    }

    private static String ids(Object row) {
        StringBuilder sb = new StringBuilder();
        // Rows are either Product arrays or iterables, and both are read the same way.
        Iterable<?> products = row instanceof Product[] ? Arrays.asList((Product[]) row) : (Iterable<?>) row;
        for (Object p : products) {
            sb.append(p == null ? "null" : ((Product) p).id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void bannersFirstProductsInPairsOddOneLast() {
        ArrayList<Object> rows = DataFacade.getProductData(reply(
                item("s1", "\"category\":1,\"add_time\":\"2025-06-03 15:17:00\""),
                item("p1", "\"category\":2"),
                item("b1", "\"category\":0"),
                item("a1", "\"category\":3"),
                item("p2", "\"category\":2"),
                item("p3", "\"category\":2"),
                item("b2", "\"category\":0")));
        // Worked order: both banners share the first row, then the strategy group, then the
        // category 3 item as a bare Product, then products two to a row. The product count is odd,
        // so p3's pair ends with null.
        assertEquals(5, rows.size());
        assertEquals("b1 b2", ids(rows.get(0)));
        assertEquals("s1", ids(rows.get(1)));
        assertEquals("a1", ((Product) rows.get(2)).id);
        assertEquals("p1 p2", ids(rows.get(3)));
        // The last row stays a two-slot array even though it holds one product.
        assertTrue(rows.get(4) instanceof Product[]);
        assertEquals("p3 null", ids(rows.get(4)));
    }

    @Test
    public void strategiesGroupByDateAndFieldsAreRead() {
        ArrayList<Object> rows = DataFacade.getProductData(reply(
                item("1040", "\"category\":1,\"add_time\":\"2025-06-03 15:17:00\",\"love_rate\":12,\"like\":1,\"weight\":0"),
                item("1039", "\"category\":1,\"add_time\":\"2025-06-03 09:17:00\""),
                item("1037", "\"category\":1,\"add_time\":\"2025-05-31 15:10:00\""),
                item("1036", "\"category\":1,\"add_time\":\"bad\""),
                item("2009", "\"weight\":1"),
                item("3012", "\"weight\":2")));
        assertEquals(4, rows.size());
        // 1040 and 1039 share the date 2025-06-03 and form one group; 1037 is on another date and
        // starts the next.
        assertEquals("1040 1039", ids(rows.get(0)));
        // a time that does not parse stays in the group before it
        assertEquals("1037 1036", ids(rows.get(1)));
        Product first = ((ArrayList<Product>) rows.get(0)).get(0);
        // love_rate is read into like, and the like field of 1 sets isSaved.
        assertEquals(12, first.like);
        assertTrue(first.isSaved);
        assertEquals("2025-06-03 15:17:00", first.addTime);
        // without a category the weight decides: an article, a product
        assertEquals(Product.TYPE_ARTICLE_VIEW, ((Product) rows.get(2)).category);
        assertEquals(Product.TYPE_PRODUCT_VIEW, ((Product[]) rows.get(3))[0].category);
    }

    /** A strategy's products keep their shop link where the entry has no generic link. */
    @Test
    public void detailProductsKeepTheirLink() {
        ArrayList<Object> rows = DataFacade.getDetailProduct(reply(
                item("3001", "\"product_url\":\"https://www.shop.example/item?id=3001\""),
                item("3002", "\"product_url\":\"https://www.shop.example/item?id=3002\",\"link_url\":\"https://www.shop.example/l?id=3002\"")));
        // 3001 has only product_url, which becomes linkUrl; for 3002, link_url takes precedence
        // over product_url.
        assertEquals("https://www.shop.example/item?id=3001", ((Product) rows.get(0)).linkUrl);
        assertEquals("https://www.shop.example/l?id=3002", ((Product) rows.get(1)).linkUrl);
    }

    @Test
    public void badReplyGivesEmptyList() {
        String[] replies = {"<html>502 Bad Gateway</html>", "{}",
                // fails half way: the banner read before is dropped too
                "{\"data\":[{\"id\":\"b1\",\"category\":0},5]}"};
        for (String bad : replies) {
            // Each bad reply, named in the failure message, must give an empty list rather than
            // throw.
            assertEquals(bad, 0, DataFacade.getProductData(bad).size());
        }
    }
}
