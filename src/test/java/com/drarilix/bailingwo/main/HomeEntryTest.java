/*
 * Exercises the main screen built from a launcher or notification intent. The tests cover the five
 * tabs and the top bar they drive, the home tab's banners, list, pull-to-refresh and paging
 * against the stub server, and the pages that the notification_page extra leads to. setUp starts
 * the stub server, and each test builds its own activities through launch. Started intents are
 * read through Robolectric's shadows instead of being run.
 */
package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.main.category.CategoryProductActivity;
import com.drarilix.bailingwo.main.category.SearchActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.main.home.HomePagerFragment;
import com.drarilix.bailingwo.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs and top bar, the home tab's lists and the notification pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEntryTest {
    /**
     * Top-bar titles in tab order; entry 0 differs from that tab's own label, which the loop
     * checks separately.
     */
    private static final String[] TITLES = {"白领窝", "发现", "探索馆", "有料", "我的"};

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Builds the activity through create, start and resume with the given intent and returns it;
     * the controller is dropped, so these activities are never closed.
     */
    private static HomeEntryActivity launch(Intent intent) {
        return Robolectric.buildActivity(HomeEntryActivity.class, intent).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Looked up inside R.id.top so only the top bar's own middle view is read.
     */
    private static String topTitle(HomeEntryActivity activity) {
        return ((TextView) activity.findViewById(R.id.top).findViewById(R.id.middle)).getText().toString();
    }

    @Test
    public void tabsDriveTopBarAndFirstBackOnlyWarns() {
        TestSupport.statusBar();
        HomeEntryActivity activity = launch(launcher());
        // the status bar is tinted down to the top bar, not over it
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] top = new int[2];
        activity.findViewById(R.id.top).getLocationInWindow(top);
        assertTrue(top[1] > 0);
        // The decor view's last child is the tint view, and its height must equal the top bar's
        // offset; for example, a bar at y 72 needs a tint 72 pixels high.
        assertEquals(top[1], decor.getChildAt(decor.getChildCount() - 1).getHeight());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_group);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View right = activity.findViewById(R.id.top).findViewById(R.id.right);
        assertEquals(5, tabs.getChildCount());
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(TITLES[0], topTitle(activity));
        String[] names = {"首页", "发现", "探索馆", "有料", "我的"};
        // Only tabs 0 and 2 show the search button; the others hide it as INVISIBLE, which keeps
        // its space.
        boolean[] search = {true, false, true, false, false};
        // Visits every tab and returns to 0 last, so the first tab is checked after being left.
        // Its search button is also visible again for the click below.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            tabs.getChildAt(tab).performClick();
            assertEquals(names[tab], ((TextView) tabs.getChildAt(tab).findViewById(R.id.tab_title)).getText());
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(tab).isSelected());
            assertEquals(TITLES[tab], topTitle(activity));
            assertEquals(search[tab] ? View.VISIBLE : View.INVISIBLE, right.getVisibility());
        }
        right.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // one press only: a second one within 2 s ends the process
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次白领窝", ShadowToast.getTextOfLatestToast());
        // The first back press must only warn and leave the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeLoadsRefreshesOnPullAndLoadsOlderAtTheEnd() {
        HomeEntryActivity activity = launch(launcher());
        HomePagerFragment home = TestSupport.fragment(activity, HomePagerFragment.class);
        // The home list fills asynchronously; two rows from the stub catalogue are awaited before
        // any view is inspected.
        assertTrue(TestSupport.await(() -> TestSupport.rows(home.getView()) == 2));
        View root = home.getView();
        ViewPager banners = (ViewPager) root.findViewById(R.id.adviewpager);
        assertEquals(4, banners.getAdapter().getCount());
        assertTrue(((View) banners.getParent()).isShown());
        // R.id.container is expected to hold eight children built from the loaded data.
        assertEquals(8, ((ViewGroup) root.findViewById(R.id.container)).getChildCount());
        assertTrue(TestSupport.texts(root).contains("绿植减压：适合办公桌的小盆栽"));

        // a pull that fails closes the header and keeps the list
        ListView list = (ListView) root.findViewById(R.id.listView);
        // The first row after the list headers, kept so a later pull can be shown to replace the
        // objects rather than keep them.
        Object firstRow = list.getItemAtPosition(list.getHeaderViewsCount());
        StubServer.failPath("/catalogue");
        // past the first load's own delayed header reset
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.pull(list);
        // Right after the pull the header is still open; it closes only once the failed request
        // ends.
        assertFalse(TestSupport.pullClosed(list));
        assertTrue(TestSupport.await(() -> TestSupport.pullClosed(list)));
        assertEquals(2, TestSupport.rows(root));

        // with the server back, the next pull loads the list anew: same rows, new objects
        StubServer.reset();
        TestSupport.pull(list);
        // Compared by identity: equal content held in a new object proves the list was rebuilt
        // from a fresh reply.
        assertTrue(TestSupport.await(() -> list.getItemAtPosition(list.getHeaderViewsCount()) != firstRow));
        assertEquals(2, TestSupport.rows(root));
        assertEquals(4, banners.getAdapter().getCount());

        // the end of the list asks for the items older than the last one shown
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(100);
        }
        // The older-items request names tab 0 and the time of the last item shown.
        assertTrue(TestSupport.sent("/catalogue", "tab", "0", "time", "2025-05-31 09:10:00"));
        assertTrue(TestSupport.await(() -> TestSupport.rows(root) == 4));
        // Each row item is a list of products; the row at index 2 after the headers is the first
        // row of the older page.
        ArrayList<Product> older = (ArrayList<Product>) list.getItemAtPosition(list.getHeaderViewsCount() + 2);
        assertEquals("豆浆机选购攻略", older.get(0).title);

        // the tab leaves its pager and comes back: its new view loads again, banners included
        TestSupport.reattach(activity, home, () -> { });
        assertTrue(TestSupport.await(() -> TestSupport.rows(home.getView()) == 2));
        assertEquals(4, ((ViewPager) home.getView().findViewById(R.id.adviewpager)).getAdapter().getCount());
    }

    private static Intent notification(int page) {
        // The page number goes in as a String extra, not an int.
        return new Intent(Intent.ACTION_MAIN).putExtra("notification_page", String.valueOf(page));
    }

    @Test
    public void notificationPageSelectsTabOrOpensPage() {
        // Pages 0 to 4 select a tab and start nothing; 5, 6 and 7 open the detail, category and
        // search screens.
        HomeEntryActivity activity = launch(notification(3));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(TITLES[3], topTitle(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Page 5 passes product_id and product_link unchanged to the detail screen.
        HomeEntryActivity detail = launch(notification(5).putExtra("product_id", "1040")
                .putExtra("product_link", "https://www.storefront.example/page?id=1040"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaiLingWoStrategyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1040", next.getStringExtra("product_id"));
        assertEquals("https://www.storefront.example/page?id=1040", next.getStringExtra("product_link"));

        // Page 6 passes theme and title unchanged to the category list.
        HomeEntryActivity category = launch(notification(6).putExtra("theme", "3").putExtra("title", "居家运动"));
        next = shadowOf(category).getNextStartedActivity();
        assertEquals(CategoryProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("theme"));
        assertEquals("居家运动", next.getStringExtra("title"));

        // Page 7 opens search and leaves the pager on the first tab.
        HomeEntryActivity search = launch(notification(7));
        assertEquals(SearchActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
