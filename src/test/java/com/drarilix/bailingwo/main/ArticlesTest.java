package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.extend.ExtendsPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticlesTest {

    @Test
    public void articlesLoadOpenTheirDetailAndALikeIsStoredAndSent() {
        TestSupport.server();
        TestSupport.login();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notification_page", "3");
        HomeEntryActivity activity = Robolectric.buildActivity(HomeEntryActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, "零食也能吃得健康") != null));
        View item = TestSupport.findText(root, "零食也能吃得健康");
        while (item.getId() != R.id.item) {
            item = (View) item.getParent();
        }
        assertTrue(TestSupport.texts((View) item.getParent().getParent()).contains("给家人的小惊喜：节日礼物灵感"));

        // a tap opens the article's detail
        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiLingWoStrategyDetailActivity.class.getName(), next.getComponent().getClassName());
        Product article = next.getBundleExtra("bundle").getParcelable("product");
        assertEquals("2008", article.id);

        // a like, as the list reports it, goes to the local store and to the server
        ExtendsPagerFragment tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExtendsPagerFragment) {
                tab = (ExtendsPagerFragment) fragment;
            }
        }
        ProductOperator operator = ProductOperator.getsInstance(App.sIntance);
        tab.callback(article, ICallback.TYPE_PROCESS_LIKE);
        assertTrue(article.isSaved);
        assertEquals(19, article.like);
        assertSame(article, operator.getArticleData().get("2008"));
        assertEquals(1, storedRows());
        assertTrue(TestSupport.sent("/like", "id", "2008", "like", "1", "weight", "1", "user", TestSupport.USER_ID));

        tab.callback(article, ICallback.TYPE_PROCESS_LIKE);
        assertFalse(article.isSaved);
        assertEquals(18, article.like);
        assertFalse(operator.getArticleData().containsKey("2008"));
        assertEquals(0, storedRows());
        assertTrue(TestSupport.sent("/like", "id", "2008", "like", "0", "weight", "1"));
    }

    private static int storedRows() {
        Cursor cursor = App.sIntance.getContentResolver().query(ProductContent.CONTENT_URI, ProductContent.CONTENT_PROJECTION,
                "product_id = ? and user_id = ? and product_weight = 1", new String[] {"2008", TestSupport.USER_ID}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
