/*
 * Covers the article tab. A ListView that mixes single-product rows with paired rows must scroll
 * through all 30 rows. For a logged-in user, articles load from the StubServer and open their
 * detail on a tap. A like toggles the count, the local ProductContent store and the /like request
 * the server records. heart and storedRows are public, so other tests can use them.
 */
package com.drarilix.bailingwo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticlesTest {

    /** A list of articles and products: rows scrolled out come back only to rows of their own layout. */
    @Test
    public void mixedRowsScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ArrayList<Object> rows = new ArrayList<Object>();
        // Every third product (i % 3 == 0) has weight 1 and a row of its own. The others sit in a
        // pair with an empty second half, so rows 0 and 3 are single while rows 1 and 2 are pairs.
        for (int i = 0; i < 30; i++) {
            Product product = new Product();
            product.id = String.valueOf(i);
            product.weight = i % 3 == 0 ? 1 : 2;
            product.imgUrl = "https://www.storefront.example/img/p.png";
            product.addTime = "2025-06-03 15:17:00";
            rows.add(product.weight == 1 ? product : new Product[]{product, null});
        }
        // The listener does nothing, because only layout and view reuse matter here.
        list.setAdapter(new HomeListViewAdapter(activity, rows, (product, type) -> { }));
        for (int i = 0; i < 30; i++) {
            // Selecting each row in turn, with the looper idled after each, makes rows scrolled
            // out get reused by rows further down, across both shapes.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // More than one child shows the list still lays out rows after the last selection.
        assertTrue(list.getChildCount() > 1);
    }

    @Test
    public void articlesLoadOpenTheirDetailAndALikeIsStoredAndSent() {
        TestSupport.server();
        TestSupport.login();
        // The logged-in user opens page "3", the article list.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notification_page", "3");
        HomeEntryActivity activity = Robolectric.buildActivity(HomeEntryActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Articles appear only after the server answers, so the title is awaited.
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, "零食也能吃得健康") != null));
        View item = TestSupport.findText(root, "零食也能吃得健康");
        // Climbs from the title to the row's R.id.item, which takes the click.
        while (item.getId() != R.id.item) {
            item = (View) item.getParent();
        }
        // Another article's title in the same list shows that more than one article loaded.
        assertTrue(TestSupport.texts((View) item.getParent().getParent()).contains("给家人的小惊喜：节日礼物灵感"));

        // a tap opens the article's detail
        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiLingWoStrategyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The article travels as a Parcelable under "product" inside the "bundle" extra.
        Product article = next.getBundleExtra("bundle").getParcelable("product");
        assertEquals("2008", article.id);

        // a tap on the article's heart marks it, sends the like and saves the article on the phone
        heart(root, "零食也能吃得健康").performClick();
        ProductOperator operator = ProductOperator.getsInstance(App.sIntance);
        Product liked = operator.getArticleData().get("2008");
        assertTrue(liked.isSaved);
        // like goes from 18 to 19 on the first tap and back to 18 on the second, updated at once
        // on the shared Product.
        assertEquals(19, liked.like);
        // The heart's selected state is awaited because the view updates through the looper.
        assertTrue(TestSupport.await(() -> heart(root, "零食也能吃得健康").isSelected()));
        assertEquals(1, storedRows("2008"));
        // The request carries the new state (like 1), the article weight 1 and the logged-in
        // USER_ID.
        assertTrue(TestSupport.sent("/like", "id", "2008", "like", "1", "weight", "1", "user", TestSupport.USER_ID));

        heart(root, "零食也能吃得健康").performClick();
        assertFalse(liked.isSaved);
        assertEquals(18, liked.like);
        // Unliking removes the article from the operator's map and from the store.
        assertFalse(operator.getArticleData().containsKey("2008"));
        assertEquals(0, storedRows("2008"));
        assertTrue(TestSupport.sent("/like", "id", "2008", "like", "0", "weight", "1"));
    }

    /** The heart under the article card whose title is shown as title. */
    public static View heart(View root, String title) {
        View row = TestSupport.findText(root, title);
        // Climbs from the title until an ancestor holds a heart, which is the card's own row.
        while (row.findViewById(R.id.productLikeImg) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.productLikeImg);
    }

    /** The rows of the local store holding the article id for the logged-in user. */
    public static int storedRows(String id) {
        // product_weight = 1 limits the count to articles; the id and USER_ID are bound as
        // selection arguments.
        Cursor cursor = App.sIntance.getContentResolver().query(ProductContent.CONTENT_URI, ProductContent.CONTENT_PROJECTION,
                "product_id = ? and user_id = ? and product_weight = 1", new String[] {id, TestSupport.USER_ID}, null);
        try {
            return cursor.getCount();
        } finally {
            // The cursor is closed in finally, so a failing getCount still releases it.
            cursor.close();
        }
    }
}
