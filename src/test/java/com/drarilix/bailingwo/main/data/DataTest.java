/*
 * Checks ProductOperator's saved items and the user parameter FetchDataManager sends. The first
 * test stores rows for the test user and for one other user, then logs in so the operator fills
 * its strategy, article and product maps by weight. It then checks putProduct, removeProduct,
 * wrapLoacalData and deleteProduct against those maps. The second test calls fetchKeyword under
 * different login states and reads the user parameter sent to /keyword.
 */
package com.drarilix.bailingwo.main.data;

import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DataTest {

    @Test
    public void productOperatorFilesTheUsersSavedItemsByWeight() {
        String user = TestSupport.USER_ID;
        ProductOperator operator = ProductOperator.getsInstance(App.sIntance);
        // This constructor serves strategies and articles, with the weight fourth; products use
        // the later one, which carries a price and weight 2.
        operator.addProduct(new ProductContent("1001", "攻略", "内容", 0, "https://s/1001", 20, "i", user));
        operator.addProduct(new ProductContent("2001", "文章", "内容", 1, "https://s/2001", 15, "i", user));
        // Saved under another user, so the login must leave it out.
        operator.addProduct(new ProductContent("2002", "文章", "内容", 1, "https://s/2002", 44, "i", "someone-else"));
        // 3001 is added twice, yet its map ends with one entry for it.
        for (String id : new String[] {"3001", "3002", "3003", "3001"}) {
            operator.addProduct(new ProductContent(id, "i", "https://s/" + id, id + ".00", 5, "商品", 2, user));
        }
        // the login reads the user's rows into the maps of their weight
        TestSupport.login();
        assertEquals(new HashSet<>(Arrays.asList("1001")), operator.getStrtegyData().keySet());
        assertEquals(new HashSet<>(Arrays.asList("2001")), operator.getArticleData().keySet());
        assertEquals(new HashSet<>(Arrays.asList("3001", "3002", "3003")), operator.getProductData().keySet());
        assertEquals(15, operator.getArticleData().get("2001").like);
        assertEquals("内容", operator.getStrtegyData().get("1001").content);
        assertEquals("3002.00", operator.getProductData().get("3002").price);

        // a known id keeps its entry, other weights are dropped, removal looks in the item's weight
        Product again = new Product();
        again.id = "1001";
        // Putting an id already present keeps the stored entry rather than the new object.
        operator.putProduct(again);
        assertNotSame(again, operator.getStrtegyData().get("1001"));
        again.id = "9";
        again.weight = 5;
        // Weight 5 belongs to no map, so nothing is added.
        operator.putProduct(again);
        again.id = "2001";
        again.weight = 0;
        // The item now has id 2001 but weight 0, so removal looks among the strategies and the
        // article stays.
        operator.removeProduct(again);
        assertTrue(operator.getArticleData().containsKey("2001"));
        // One strategy, one article and three products give five.
        assertEquals(5, operator.getStrtegyData().size() + operator.getArticleData().size() + operator.getProductData().size());

        // strategies and articles one a row, products two a row, each once
        assertEquals(Arrays.asList(operator.getStrtegyData().get("1001")), operator.wrapLoacalData(0));
        assertEquals(Arrays.asList(operator.getArticleData().get("2001")), operator.wrapLoacalData(1));
        // Three products at two a row give two rows, and the fourth slot is null.
        ArrayList<Object> rows = operator.wrapLoacalData(2);
        assertEquals(2, rows.size());
        List<Object> products = new ArrayList<Object>(Arrays.asList((Product[]) rows.get(0)));
        products.addAll(Arrays.asList((Product[]) rows.get(1)));
        // The padding null sits at index 3, the second row's second slot; removing it leaves only
        // the three products.
        assertNull(products.remove(3));
        assertEquals(new HashSet<Object>(operator.getProductData().values()), new HashSet<Object>(products));
        assertEquals(3, new HashSet<Object>(products).size());

        // deleteProduct returns how many rows went: 2001 is the user's and 2002 another user's, so
        // 1 and then 0.
        assertEquals(1, operator.deleteProduct("2001", user));
        assertEquals(0, operator.deleteProduct("2002", user));
    }

    @Test
    public void requestsCarryTheUserOnlyWithAUsableLogin() {
        TestSupport.server();
        FetchDataManager manager = new FetchDataManager(App.sIntance, null);
        manager.fetchKeyword();
        // Before any login the user parameter is none.
        assertTrue(TestSupport.sent("/keyword", "user", "none"));

        TestSupport.login();
        manager.fetchKeyword();
        assertTrue(TestSupport.sent("/keyword", "user", TestSupport.USER_ID));

        // A login whose token flag is false is not used, so none is sent again.
        App.mAccessTokenValue = false;
        StubServer.reset();
        manager.fetchKeyword();
        assertTrue(TestSupport.sent("/keyword", "user", "none"));

        App.mAccessTokenValue = true;
        // An empty user id also sends none, even with the token flag set.
        App.mUserInfo.userId = "";
        StubServer.reset();
        manager.fetchKeyword();
        assertTrue(TestSupport.sent("/keyword", "user", "none"));
    }
}
