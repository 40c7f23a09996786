/*
 * Checks that the web view screen loads the product's link and shows a title chosen by the
 * product's weight. It also checks that the screen closes itself when there is no product or the
 * link is empty. The open helper puts the product in a bundle under the key product, nests that
 * bundle in the intent's bundle extra, and sets the activity up fully.
 */
package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.main.data.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebViewTest {

    @Test
    public void showsTheLinkUnderTheTitleOfItsWeight() {
        // Indexed by weight, so weight 1 expects the second title.
        String[] titles = {"攻略详情", "文章详情", "商品详情"};
        for (int weight = 0; weight < titles.length; weight++) {
            // Each weight gets its own link, ending 3000 to 3002, so a link left over from an
            // earlier round would fail the URL check.
            BaiLingWoWebViewActivity activity = open(product(weight, "https://www.shop.example/item?id=300" + weight));
            assertFalse(activity.isFinishing());
            WebView web = (WebView) activity.findViewById(R.id.detail_news_view);
            assertEquals("https://www.shop.example/item?id=300" + weight, shadowOf(web).getLastLoadedUrl());
            assertNotNull(titles[weight], TestSupport.findText(activity.getWindow().getDecorView(), titles[weight]));
        }
    }

    @Test
    public void noProductOrAnEmptyLinkClosesIt() {
        // open(null) stores a null under the product key, which counts as no product.
        assertTrue(open(null).isFinishing());
        assertTrue(open(product(2, "")).isFinishing());
    }

    private static Product product(int weight, String link) {
        Product product = new Product();
        product.weight = weight;
        product.linkUrl = link;
        return product;
    }

    private static BaiLingWoWebViewActivity open(Product product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        Intent intent = new Intent(App.sIntance, BaiLingWoWebViewActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(BaiLingWoWebViewActivity.class, intent).setup().get();
    }
}
