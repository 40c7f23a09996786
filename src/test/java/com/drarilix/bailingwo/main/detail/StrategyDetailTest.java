/*
 * Drives the strategy detail screen: its web view, title, like and share counts, the like button,
 * and the JavaScript bridge the page calls. It also covers how the screen is built from a
 * parcelled Product, from notification extras or from a new intent. Most tests open the screen
 * with the strategy helper's product, then call pageReady. pageReady plays the page's start and
 * finish on the web view client and waits for the server's like state to reach the page as a
 * changeLove call. The bridge tests call handlers directly, reading answers as the last
 * javascript: URL loaded and requests as calls to /like.
 */
package com.drarilix.bailingwo.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.BaiLingWoWebViewActivity;
import com.drarilix.bailingwo.main.data.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StrategyDetailTest {

    /**
     * The page the bridge answers; calls made while another page is loaded are ignored, as a test
     * below shows.
     */
    private static final String LINK = "https://www.storefront.example/page?id=1002";

    @Test
    public void detailShowsTheLinkLikesAndShares() {
        TestSupport.server();
        TestSupport.login();
        BaiLingWoStrategyDetailActivity activity = open(strategy());
        WebView web = (WebView) activity.findViewById(R.id.detail_news_view);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertNotNull(TestSupport.findText(activity.getWindow().getDecorView(), "攻略详情"));
        // The share count of 13 comes straight from the product.
        assertEquals("13", ((TextView) activity.findViewById(R.id.sharedTv)).getText().toString());
        pageReady(web);

        View likeImg = activity.findViewById(R.id.likeImg);
        TextView likeTv = (TextView) activity.findViewById(R.id.likeTv);
        // The first click likes: the icon is selected, 57 rises to 58, and /like goes out with
        // like 1, weight 0 and the user. The second click undoes all three.
        activity.findViewById(R.id.likeLayout).performClick();
        assertTrue(likeImg.isSelected());
        assertEquals("58", likeTv.getText().toString());
        assertTrue(TestSupport.sent("/like", "id", "1002", "like", "1", "weight", "0", "user", TestSupport.USER_ID));
        activity.findViewById(R.id.likeLayout).performClick();
        assertFalse(likeImg.isSelected());
        assertEquals("57", likeTv.getText().toString());
        assertTrue(TestSupport.sent("/like", "id", "1002", "like", "0"));
    }

    @Test
    public void pageBridgeLikesTheStrategysProductsAndOpensThem() {
        TestSupport.server();
        TestSupport.login();
        BaiLingWoStrategyDetailActivity activity = open(strategy());
        WebView web = (WebView) activity.findViewById(R.id.detail_news_view);
        pageReady(web);
        BaiLingWoStrategyDetailActivity.WebViewJavascriptBridge bridge =
                (BaiLingWoStrategyDetailActivity.WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");

        // 3001 is liked already (the server said so), 3004 not yet
        bridge.callHandler("productLove", "3001", null);
        // The answer reaches the page as changeLove with the new state. 3001 goes from liked to 0,
        // and /like carries weight 2 because it is a product.
        assertEquals("javascript:changeLove(\"3001\",0)", shadowOf(web).getLastLoadedUrl());
        assertTrue(TestSupport.sent("/like", "id", "3001", "like", "0", "weight", "2", "user", TestSupport.USER_ID));
        bridge.callHandler("productLove", "3004", null);
        assertEquals("javascript:changeLove(\"3004\",1)", shadowOf(web).getLastLoadedUrl());
        assertTrue(TestSupport.sent("/like", "id", "3004", "like", "1"));

        // productDetail takes a JSON object with url and source and opens the web view screen with
        // a product of weight 2.
        bridge.callHandler("productDetail", "{\"url\":\"https://www.shop.example/item?id=3004\",\"source\":\"jingdong\"}", null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiLingWoWebViewActivity.class.getName(), next.getComponent().getClassName());
        Product product = next.getBundleExtra("bundle").getParcelable("product");
        assertEquals("https://www.shop.example/item?id=3004", product.linkUrl);
        assertEquals("jingdong", product.src);
        assertEquals(2, product.weight);
        // empty or broken data opens nothing
        bridge.callHandler("productDetail", "", null);
        bridge.callHandler("productDetail", "{", null);
        // A null here shows neither call started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a page of another site, reached from this one, gets no answer
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.other.example/", null);
        bridge.callHandler("productLove", "3006", null);
        bridge.callHandler("productDetail", "{\"url\":\"https://www.other.example/app\"}", null);
        // Settling first lets pending work finish, so the checks below would see a late start or
        // request.
        TestSupport.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(TestSupport.requests("/like").stream().noneMatch(seen -> "3006".equals(seen.param("id"))));
        // Back on the strategy's page, so the bridge answers again for the logout check.
        shadowOf(web).getWebViewClient().onPageStarted(web, LINK, null);

        // Once logged out, a like opens the login screen instead of sending /like.
        App.sIntance.logout();
        bridge.callHandler("productLove", "3006", null);
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationExtrasBuildTheProduct() {
        Bundle extras = new Bundle();
        // Every value arrives as a string, numbers included. Weight 1 gives the article title, and
        // 131 and 28 go straight to the like and share counters.
        extras.putString("notification_page", "5");
        extras.putString("product_id", "2005");
        extras.putString("product_link", "https://www.storefront.example/page?id=2005");
        extras.putString("product_loveNum", "131");
        extras.putString("product_shareNum", "28");
        extras.putString("product_weight", "1");
        Intent intent = new Intent(App.sIntance, BaiLingWoStrategyDetailActivity.class).putExtras(extras);
        BaiLingWoStrategyDetailActivity activity = Robolectric.buildActivity(BaiLingWoStrategyDetailActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.detail_news_view);
        assertEquals("https://www.storefront.example/page?id=2005", shadowOf(web).getLastLoadedUrl());
        assertNotNull(TestSupport.findText(activity.getWindow().getDecorView(), "文章详情"));
        assertEquals("131", ((TextView) activity.findViewById(R.id.likeTv)).getText().toString());
        assertEquals("28", ((TextView) activity.findViewById(R.id.sharedTv)).getText().toString());
    }

    /** Without extras or without a product the screen just closes; a second push shows its product. */
    @Test
    public void missingProductClosesAndANewIntentShowsItsProduct() {
        Intent bare = new Intent(App.sIntance, BaiLingWoStrategyDetailActivity.class);
        // Without the bundle extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(BaiLingWoStrategyDetailActivity.class, bare).setup().get().isFinishing());
        Intent empty = new Intent(bare).putExtra("bundle", new Bundle());
        // A bundle without a product finishes it as well.
        assertTrue(Robolectric.buildActivity(BaiLingWoStrategyDetailActivity.class, empty).setup().get().isFinishing());

        TestSupport.server();
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", strategy());
        ActivityController<BaiLingWoStrategyDetailActivity> controller = Robolectric.buildActivity(
                BaiLingWoStrategyDetailActivity.class, new Intent(bare).putExtra("bundle", bundle)).setup();
        Product article = strategy();
        article.linkUrl = "https://www.storefront.example/page?id=2005";
        article.like = 131;
        // The same bundle is reused, so overwriting its product key before newIntent makes the
        // second push carry the article.
        bundle.putParcelable("product", article);
        controller.newIntent(new Intent(bare).putExtra("bundle", bundle));
        BaiLingWoStrategyDetailActivity activity = controller.get();
        // The new intent replaces what is shown: its link is loaded and its like count of 131
        // appears.
        assertEquals(article.linkUrl, shadowOf((WebView) activity.findViewById(R.id.detail_news_view)).getLastLoadedUrl());
        assertEquals("131", ((TextView) activity.findViewById(R.id.likeTv)).getText().toString());
    }

    /** Strategy 1002 as the home list hands it over. */
    private static Product strategy() {
        Product product = new Product();
        product.id = "1002";
        product.title = "十分钟快手早餐机推荐";
        product.linkUrl = LINK;
        product.imgUrl = "https://www.storefront.example/img/s1002.png";
        // The like test counts from these 57 likes, and the share count of 13 is checked as shown.
        product.like = 57;
        product.shareNum = 13;
        return product;
    }

    private static BaiLingWoStrategyDetailActivity open(Product product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        Intent intent = new Intent(App.sIntance, BaiLingWoStrategyDetailActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(BaiLingWoStrategyDetailActivity.class, intent).setup().get();
    }

    /** The page has loaded and the server's answer marked the products the user likes. */
    private static void pageReady(WebView web) {
        // The start comes before the finish so the page counts as the strategy's own, which the
        // bridge needs before it answers.
        shadowOf(web).getWebViewClient().onPageStarted(web, LINK, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, LINK);
        // The server marks 3001 as liked, which reaches the page as changeLove with 1. Waiting for
        // that URL keeps the bridge's later answers from being confused with it.
        assertTrue(TestSupport.await(() -> "javascript:changeLove(\"3001\",1)".equals(shadowOf(web).getLastLoadedUrl())));
    }
}
