/*
 * Drives the app under Robolectric to show that, when the server's like list fails, the likes
 * screen lists what was saved on the phone for the logged-in user. It seeds two strategy rows
 * through ProductOperator, likes an article from the home screen's articles tab, then opens
 * MyLikeActivity, switches tabs, unlikes the article and opens the strategy. The describe screen
 * is built from the Intent the likes screen started, then checked against the stub server's
 * /product requests, a blank picture URL and a logged-out heart. All steps share one App and one
 * ProductOperator, so each relies on the state the step before it left.
 */
package com.drarilix.bailingwo.main.my;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.database.ProductContent;
import com.drarilix.bailingwo.database.ProductOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.ArticlesTest;
import com.drarilix.bailingwo.main.HomeEntryActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoProductDescribeActivity;
import com.drarilix.bailingwo.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My likes without the server's like list: the items saved on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocalLikesTest {
    /**
     * Looked up as visible text; STRATEGY must match the title of row 1002 seeded below, and
     * ARTICLE is the article counted under id 2008.
     */
    private static final String STRATEGY = "十分钟快手早餐机推荐";
    private static final String ARTICLE = "零食也能吃得健康";

    @Test
    public void showsLocalLikesWhenLikeListUnreachable() {
        TestSupport.server();
        // With /mylike failing, anything the likes screen shows must come from rows stored on the
        // phone.
        StubServer.failPath("/mylike");
        // saved as the describe screen saves a strategy
        ProductOperator operator = ProductOperator.getsInstance(App.sIntance);
        operator.addProduct(row("1002", STRATEGY, 0, TestSupport.USER_ID));
        // Saved for another user; the assertNull further down shows that local likes are filtered
        // by the logged-in user's id.
        operator.addProduct(row("1003", "在家健身的运动设备清单", 0, "wx-union-xiaohei"));
        TestSupport.login();
        // and an article liked with its heart in the articles tab
        Intent articles = new Intent(Intent.ACTION_MAIN).putExtra("notification_page", "3");
        View tab = Robolectric.buildActivity(HomeEntryActivity.class, articles).setup().get().getWindow().getDecorView();
        // The list fills asynchronously, so the test waits for the title before reaching for its
        // heart.
        assertTrue(TestSupport.await(() -> TestSupport.findText(tab, ARTICLE) != null));
        ArticlesTest.heart(tab, ARTICLE).performClick();
        // Exactly one stored row after the like, so liking writes a single row for the id.
        assertEquals(1, ArticlesTest.storedRows("2008"));

        // Opened only after both likes are stored, since the fallback reads the phone's rows.
        MyLikeActivity activity = Robolectric.buildActivity(MyLikeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, STRATEGY) != null));
        assertNull(TestSupport.findText(root, "在家健身的运动设备清单"));
        TestSupport.findText(root, "文章").performClick();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, ARTICLE) != null));
        // its heart there, once confirmed, takes it off the phone
        ArticlesTest.heart(root, ARTICLE).performClick();
        // The heart only asks; nothing is removed until the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, ARTICLE) == null));
        // Removal must clear both the operator's article map and the stored rows, or the item
        // would come back on the next load.
        assertFalse(operator.getArticleData().containsKey("2008"));
        assertEquals(0, ArticlesTest.storedRows("2008"));
        TestSupport.findText(root, "攻略").performClick();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, STRATEGY) != null));

        // Climbs from the title's TextView to the view that is the ListView's direct child, which
        // is the row that receives the click.
        View row = TestSupport.findText(root, STRATEGY);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiLingWoProductDescribeActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured Intent, so the describe screen gets exactly the extras the likes
        // screen put in it.
        BaiLingWoProductDescribeActivity describeScreen = Robolectric.buildActivity(BaiLingWoProductDescribeActivity.class, intent)
                .setup().get();
        View describe = describeScreen.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(describe, "多功能早餐机") != null));
        assertNotNull(TestSupport.findText(describe, STRATEGY));
        // the strategy's header, then its three products
        assertEquals(4, ((ListView) describe.findViewById(R.id.listView)).getCount());
        // Every product request must carry the strategy id 1002 and the logged-in user, which
        // shows the row's id and user reach the describe screen.
        for (StubServer.Recorded seen : TestSupport.requests("/product")) {
            assertEquals("1002", seen.param("id"));
            assertEquals(TestSupport.USER_ID, seen.param("user"));
        }
        // a product without pictures is drawn with the placeholder
        ListView products = (ListView) describe.findViewById(R.id.listView);
        ((Product) products.getItemAtPosition(1)).imgUrl = "";
        ((BaseAdapter) ((HeaderViewListAdapter) products.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // Lets the redraw finish; more than one child shows the rows were laid out again with the
        // blank URL without failing.
        TestSupport.settle();
        assertTrue(products.getChildCount() > 1);
        // logged out, the heart asks for a login
        App.sIntance.logout();
        describe.findViewById(R.id.likeLayout).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(describeScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Derives both URLs from the id, e.g. "1002" gives page?id=1002 and img/s1002.png; the
     * description is empty and 58 is passed as it stands.
     */
    private static ProductContent row(String id, String title, int weight, String userId) {
        return new ProductContent(id, title, "", weight, "https://www.storefront.example/page?id=" + id,
                58, "https://www.storefront.example/img/s" + id + ".png", userId);
    }
}
