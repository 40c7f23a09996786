/*
 * Drives the share dialog of the strategy detail screen once per share target and checks both what
 * reaches the target and the /share report that follows. Each round clicks the shared layout to
 * open a new dialog, finds the target's grid cell by its ItemText label, clicks it and expects the
 * dialog to close. For copying, the link is then read from the clipboard; for every other target
 * it is looked for in the captured log. The i-th recorded /share request is then checked against
 * the product id and that target's source code. Reports accumulate across rounds, so round i
 * expects i + 1 requests in total.
 */
package com.drarilix.bailingwo.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.share.ShareDialog;
import com.drarilix.bailingwo.stub.StubServer;
import com.drarilix.bailingwo.utils.BaiLingWoConstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * Held so tearDown can close the activity the test built.
     */
    private ActivityController<?> mScreen;

    @After
    public void tearDown() {
        // Stays null when the test stopped before the activity was set up, and then there is
        // nothing to close.
        if (mScreen != null) {
            mScreen.close();
        }
    }

    /** From a detail page each target gets the link with its source (copy: the clipboard); each is reported. */
    @Test
    public void eachTargetSharesItsLinkAndReports() {
        // Set up first, because the /share reports checked below are read back through
        // TestSupport.requests.
        TestSupport.server();
        Product product = new Product();
        product.id = "1008";
        product.title = "送给父母的礼物清单";
        // The link already has a query, so every parameter appended to it begins with an
        // ampersand.
        product.linkUrl = "https://www.storefront.example/page?id=1008";
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        Intent intent = new Intent(App.sIntance, BaiLingWoStrategyDetailActivity.class)
                .putExtra("bundle", bundle);
        mScreen = Robolectric.buildActivity(BaiLingWoStrategyDetailActivity.class, intent).setup();
        Activity activity = (Activity) mScreen.get();

        // The three arrays are parallel: index i pairs a label shown in the grid, a text the
        // logged share must contain, and the source code the link and the report carry.
        String[] targets = {"微信朋友圈", "微信好友", "新浪微博", "QQ好友", "QQ空间", "复制链接"};
        // Copying has an empty mark because its check reads the clipboard, not the log.
        String[] marks = {"scene=timeline", "scene=session", "(分享自 @好物小站)", "scene=qq ", "scene=qzone", ""};
        int[] sources = {BaiLingWoConstance.SOURCE_WECAHT_TIMELINE, BaiLingWoConstance.SOURCE_WECHAT,
                BaiLingWoConstance.SOURCE_WEIBO, BaiLingWoConstance.SOURCE_QQ, BaiLingWoConstance.SOURCE_QQ_ZONE,
                BaiLingWoConstance.SOURCE_HYPERLINK};
        for (int i = 0; i < targets.length; i++) {
            // A new dialog is opened every round because choosing a target closes the previous
            // one.
            activity.findViewById(R.id.sharedLayout).performClick();
            ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
            // Idling the main looper lets posted work run before the grid's cells are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) dialog.findViewById(R.id.share_gridView);
            int position = 0;
            // Cells are found by label rather than by a fixed index, so the order of targets in
            // the grid does not matter. A label that is absent runs the search past the end, and
            // the test fails with an exception rather than with an assertion.
            while (!targets[i].equals(((Map<?, ?>) grid.getItemAtPosition(position)).get("ItemText"))) {
                position++;
            }
            grid.performItemClick(grid.getChildAt(position), position, position);
            assertFalse(dialog.isShowing());

            // Example: for source code S the expected suffix is &source=S&weight=0. It follows the
            // link directly when copying, and follows &os=0 for the other targets.
            String source = "&source=" + sources[i] + "&weight=0";
            if (sources[i] == BaiLingWoConstance.SOURCE_HYPERLINK) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals(product.linkUrl + source, clipboard.getText().toString());
            } else {
                assertTrue(targets[i], logged(product.linkUrl + "&os=0" + source, marks[i]));
            }
            // An effectively final copy of the running total for the lambda to use. Reports pile
            // up across rounds, so round i waits until i + 1 of them have arrived.
            int reports = i + 1;
            assertTrue(TestSupport.await(() -> TestSupport.requests("/share").size() == reports));
            // Reports are read in order, so index i is the one this round produced.
            StubServer.Recorded report = TestSupport.requests("/share").get(i);
            // Host, path and the id, os, source and weight parameters are joined into one string,
            // so a failure shows all of them together.
            assertEquals("www.shop.example/share? 1008 0 " + sources[i] + " 0", report.host + report.path
                    + " " + report.param("id") + " " + report.param("os") + " " + report.param("source")
                    + " " + report.param("weight"));
        }
    }

    /**
     * True when any captured log line holds both the full link and the target's mark; an empty
     * mark matches every line that holds the link.
     */
    private static boolean logged(String link, String mark) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(link) && item.msg.contains(mark)) {
                return true;
            }
        }
        return false;
    }
}
