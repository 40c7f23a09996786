/*
 * Walks the discover tab, page "1", against the StubServer. Products come two to a row with price
 * and sales. A tap opens BaiLingWoWebViewActivity with the product when no shop app takes the
 * link. Reaching the end asks /catalogue for older products. Detaching and reattaching the
 * fragment must not break its EventBus handling, its reload or its pull to refresh.
 */
package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.discover.DiscoverPagerFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DiscoverTest {

    @Test
    public void discoverShowsProductPairsLoadsMoreAndOpensTheWebView() {
        TestSupport.server();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notification_page", "1");
        HomeEntryActivity activity = Robolectric.buildActivity(HomeEntryActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, "颈部按摩仪") != null));

        // the newest products two a row, with price and sales
        View card = TestSupport.findText(root, "颈部按摩仪");
        // Climbs from the title to its DetailProductContentView card; the card's parent holds both
        // halves of the pair.
        while (!(card instanceof DetailProductContentView)) {
            card = (View) card.getParent();
        }
        // Both products of the row, with their price and sales texts, must sit in that same row.
        assertTrue(TestSupport.texts((View) card.getParent()).containsAll(Arrays.asList(
                "颈部按摩仪", "¥259.00", "3541人已买", "环保随行杯", "¥59.00", "3230人已买")));

        // no shop app takes the link: the in-app web view shows it
        card.performClick();
        // Robolectric resolves no shop app for the link, so the tap falls back to the in-app web
        // view.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiLingWoWebViewActivity.class.getName(), next.getComponent().getClassName());
        Product opened = next.getBundleExtra("bundle").getParcelable("product");
        assertEquals("3012", opened.id);
        assertEquals("https://www.shop.example/item?id=3012", opened.linkUrl);

        // the end of the list asks for the products older than the last one shown
        View view = card;
        // Climbs to the AutoListView holding the card, to reach its wrapped adapter.
        while (!(view instanceof AutoListView)) {
            view = (View) view.getParent();
        }
        AutoListView list = (AutoListView) view;
        HomeListViewAdapter adapter = (HomeListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Selecting the last position reaches the list's end, which starts the request for more.
        list.setSelection(list.getCount() - 1);
        // The older page adds rows, bringing the count to at least 4.
        assertTrue(TestSupport.await(() -> adapter.getCount() >= 4));
        // time is the addTime of the last product shown, and tab 1 is this tab.
        assertTrue(TestSupport.sent("/catalogue", "tab", "1", "time", "2025-05-27 12:00:00"));
        // Row 1 starts with 3010, and row 2 pairs 3008 with 3007, so the new rows keep the
        // two-per-row pairing in the server's order.
        assertEquals("3010", ((Product[]) adapter.getItem(1))[0].id);
        assertEquals("3008", ((Product[]) adapter.getItem(2))[0].id);
        assertEquals("3007", ((Product[]) adapter.getItem(2))[1].id);

        // the tab leaves its pager and comes back: a strategy liked meanwhile is no trouble, and
        // the new view loads again and refreshes on a pull
        Product strategy = new Product();
        strategy.id = "1002";
        DiscoverPagerFragment discover = TestSupport.fragment(activity, DiscoverPagerFragment.class);
        // A Product posted while the fragment has no view must be handled without error.
        TestSupport.reattach(activity, discover, () -> EventBus.getDefault().post(strategy));
        // EventBus logs a subscriber's failure under its tag, naming the subscriber class, so no
        // log naming DiscoverPagerFragment means its handler ran cleanly.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.contains("DiscoverPagerFragment")));
        // The new view loads the list again on its own.
        assertTrue(TestSupport.await(() -> TestSupport.findText(discover.getView(), "颈部按摩仪") != null));
        ListView again = (ListView) discover.getView().findViewById(R.id.listView);
        TestSupport.pull(again);
        // A pull asks /catalogue for the same tab with up=1.
        assertTrue(TestSupport.sent("/catalogue", "tab", "1", "up", "1"));
    }
}
