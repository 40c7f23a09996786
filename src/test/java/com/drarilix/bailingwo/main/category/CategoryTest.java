/*
 * Each test starts with TestSupport.server. The first test clicks through the category tab and the
 * home icon row and checks only the intent each click starts, through assertOpens. The other tests
 * open CategoryProductActivity directly with theme and title extras and check its list. They cover
 * the first page of four rows, pulls that ask for newer items, scrolling that loads older ones by
 * time, and closing when the theme is out of range.
 */
package com.drarilix.bailingwo.main.category;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.main.HomeEntryActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.main.home.HomePagerFragment;
import com.drarilix.bailingwo.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The eight themes: the grid of the category tab and the home icon row open a theme's page, which
 * lists and pages that theme's strategies.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static void assertOpens(HomeEntryActivity activity, String theme, String title) {
        // getNextStartedActivity removes the intent it returns, so each call checks the click made
        // just before it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(theme, next.getStringExtra("theme"));
        assertEquals(title, next.getStringExtra("title"));
    }

    @Test
    public void categoryGridAndHomeIconsOpenTheirTheme() {
        HomeEntryActivity activity = Robolectric.buildActivity(HomeEntryActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.tab_group)).getChildAt(HomeEntryActivity.TAB_SEARCH).performClick();
        GridView grid = (GridView) TestSupport.fragment(activity, CategoryPagerFragment.class).getView().findViewById(R.id.category);
        // Eight cells, one per theme. The theme is the position plus one: cell 2 opens theme 3,
        // icon 0 opens theme 1 and icon 7 opens theme 8.
        assertEquals(8, grid.getAdapter().getCount());
        View third = grid.getChildAt(2);
        assertEquals("居家运动", ((TextView) third.findViewById(R.id.name)).getText().toString());
        // The click goes on the image inside the cell, not on the cell itself.
        third.findViewById(R.id.img).performClick();
        assertOpens(activity, "3", "居家运动");

        HomePagerFragment home = TestSupport.fragment(activity, HomePagerFragment.class);
        // The icon row is used only once the home list has rows.
        assertTrue(TestSupport.await(() -> TestSupport.rows(home.getView()) > 0));
        ViewGroup icons = (ViewGroup) home.getView().findViewById(R.id.container);
        icons.getChildAt(0).performClick();
        assertOpens(activity, "1", "办公");
        icons.getChildAt(7).performClick();
        assertOpens(activity, "8", "关心身边");
    }

    private static CategoryProductActivity open(String theme, String title) {
        // Only the theme and title extras carry meaning here.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("theme", theme).putExtra("title", title);
        return Robolectric.buildActivity(CategoryProductActivity.class, intent).setup().get();
    }

    @Test
    public void themePageListsItsItemsAndLoadsMore() {
        CategoryProductActivity activity = open("1", "办公");
        View root = activity.getWindow().getDecorView();
        assertEquals("办公", ((TextView) activity.findViewById(R.id.top).findViewById(R.id.middle)).getText().toString());
        // The first page is awaited at four rows, and it must have been requested with tab 2 and
        // theme 1.
        assertTrue(TestSupport.await(() -> TestSupport.rows(root) == 4));
        assertTrue(TestSupport.sent("/catalogue", "tab", "2", "theme", "1"));
        assertTrue(TestSupport.texts(root).contains("开会记笔记的效率清单"));

        // a pull asks for the newer items and closes its header; so does the next one
        ListView list = (ListView) root.findViewById(R.id.listView);
        for (int pull = 0; pull < 2; pull++) {
            // Cleared each round, so sent() sees only what this pull asks for.
            StubServer.requests.clear();
            TestSupport.pull(list);
            assertTrue(TestSupport.sent("/catalogue", "tab", "2", "theme", "1", "up", "1"));
            assertTrue(TestSupport.await(() -> TestSupport.pullClosed(list)));
        }
        // The pulls add nothing, so the list still holds its first four rows.
        assertEquals(4, TestSupport.rows(root));

        // Scrolls down in steps of 100 until the last row is visible. The loop stops after 50
        // steps, so a list that never reaches its end cannot loop forever. Reaching the end asks
        // for the next page.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(100);
        }
        // The next page is asked for by a time parameter rather than by the up flag a pull sends.
        assertTrue(TestSupport.sent("/catalogue", "tab", "2", "theme", "1", "time", "2025-05-07 12:14:00"));
        assertTrue(TestSupport.await(() -> TestSupport.rows(root) == 5));
        // Header views come before the items, so positions are offset by getHeaderViewsCount. All
        // five rows, the first four and the one added, belong to theme 1.
        for (int i = 0; i < 5; i++) {
            assertEquals(1, ((Product) list.getItemAtPosition(list.getHeaderViewsCount() + i)).theme);
        }
        // The added item comes last, at index 4.
        assertEquals("午休神器：让办公室午睡更舒服", ((Product) list.getItemAtPosition(list.getHeaderViewsCount() + 4)).title);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void themeOutsideOneToEightCloses() {
        // Theme 0 lies below the range of one to eight, so the screen finishes during setup.
        assertTrue(open("0", "办公").isFinishing());
    }
}
