/*
 * Tests the search screen. It checks the keyword tags merged from built-in words, a cached server
 * list and a fresh fetch, and the three result pages that a tag or typed keyword fills. pages
 * flattens the result pager into one string, which MyPageTest also uses, and tags joins the tag
 * texts. Screens are built through search, which records them so tearDown can close them.
 */
package com.drarilix.bailingwo.main;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.main.category.SearchActivity;
import com.drarilix.bailingwo.main.data.Product;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The built-in tags in display order.
     */
    private static final String LOCAL = "早餐,零食,午休,礼物,运动设备";
    /**
     * Server tags with a leading comma, so LOCAL + SERVER is the whole expected tag row.
     */
    private static final String SERVER = ",瑜伽垫,保温杯,坚果,香薰";
    private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : mScreens) {
            screen.close();
        }
    }

    /** Built-in and server keyword tags; a tag or a typed keyword fills the three pages; a blank one searches nothing. */
    @Test
    public void tagsAndKeywordsFillThreePages() {
        SearchActivity activity = search();
        assertTrue(TestSupport.await(() -> tags(activity).equals(LOCAL + SERVER)));

        EditText input = (EditText) activity.findViewById(R.id.search_et_input);
        // Whitespace alone counts as blank, so no search request is sent.
        input.setText("  ");
        activity.findViewById(R.id.searchTv).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.requests("/search").isEmpty());

        TestSupport.findText(activity.findViewById(R.id.tab_group), "早餐").performClick();
        assertEquals("早餐", input.getText().toString());
        View root = activity.getWindow().getDecorView();
        // The first page has one row holding products 3004 and 3001, the second page five rows,
        // and the third page one row.
        assertTrue(TestSupport.await(() -> pages(root).equals("3004+3001|1034,1026,1018,1010,1002|2004")));

        input.setText("瑜伽");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The typed keyword leaves the third page empty, shown as nothing after the last bar.
        assertTrue(TestSupport.await(() -> pages(root).equals("3002|1011,1003|")));
        assertTrue(TestSupport.sent("/search", "keyword", "瑜伽"));

        // the results outlive the pages' view; a like posted meanwhile looks for no missing page
        Product liked = new Product();
        liked.id = "2004";
        liked.weight = 1;
        Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TestSupport.reattach(activity, results, () -> EventBus.getDefault().post(liked));
        assertTrue(TestSupport.await(() -> pages(root).equals("3002|1011,1003|")));
        // EventBus must log nothing naming SearchByKeywordFragment while the event is delivered.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.contains("SearchByKeywordFragment")));
    }

    /**
     * SearchDirectionFragment's keyword merge: a fresh cache is used without a fetch; local 1
     * replaces, else new words are appended; a stale cache is shown, then merged with the server's
     * list, which is saved with its fetch time.
     */
    @Test
    public void keywordMerge() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.sIntance);
        long now = System.currentTimeMillis();
        // A fresh cache with local 0: its new word is appended to the built-ins and the repeated
        // one is dropped, so the cached words plus LOCAL give LOCAL plus the one new word.
        prefs.edit().putString("key_keyword_str", "{\"keyword\":\"咖啡,早餐\",\"time\":\"3600\",\"local\":0}")
                .putLong("key_keyword_fetch_time", now).commit();
        assertEquals(LOCAL + ",咖啡", tags(search()));
        // local 1 replaces the built-ins with the cached words; the fetch time stays at now, so
        // the cache is still fresh.
        prefs.edit().putString("key_keyword_str", "{\"keyword\":\"咖啡,茶\",\"time\":\"3600\",\"local\":1}").commit();
        assertEquals("咖啡,茶", tags(search()));
        TestSupport.settle();
        // Neither fresh-cache screen fetched keywords.
        assertTrue(TestSupport.requests("/keyword").isEmpty());

        // Two hours old against a time of 3600 seconds, so the cache is stale and a fetch runs.
        prefs.edit().putLong("key_keyword_fetch_time", now - 7200 * 1000L).commit();
        SearchActivity stale = search();
        // The stale cache's words come first, then the built-ins, then the server's words.
        assertTrue(TestSupport.await(() -> tags(stale).equals("咖啡,茶," + LOCAL + SERVER)));
        assertTrue(prefs.getString("key_keyword_str", "").contains("瑜伽垫"));
        // The saved fetch time moves up to the new fetch.
        assertTrue(prefs.getLong("key_keyword_fetch_time", 0) >= now);
    }

    private SearchActivity search() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        mScreens.add(screen);
        return screen.get();
    }

    private static String tags(SearchActivity activity) {
        return String.join(",", TestSupport.texts(activity.findViewById(R.id.tab_group)));
    }

    /** The ids on the pages of the ViewPager under root: pages split by "|", rows by ",", products by "+". */
    static String pages(View root) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        // Moving to the middle page keeps all three pages laid out as the pager's children.
        pager.setCurrentItem(1, false);
        List<View> lists = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            lists.add(pager.getChildAt(i));
        }
        // in page order, as laid out side by side
        lists.sort((a, b) -> a.getLeft() - b.getLeft());
        List<String> pages = new ArrayList<String>();
        for (View list : lists) {
            ListAdapter adapter = ((ListView) list).getAdapter();
            // A list with headers or footers wraps its adapter; the wrapped adapter holds only the
            // data rows.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            List<String> rows = new ArrayList<String>();
            for (int j = 0; j < adapter.getCount(); j++) {
                Object item = adapter.getItem(j);
                // A row is either one Product or an array of them; null array slots are skipped,
                // and any other item gives an empty row.
                String row = item instanceof Product ? ((Product) item).id : "";
                for (Product product : item instanceof Product[] ? (Product[]) item : new Product[0]) {
                    // Joins product ids with plus signs, for example an array of 3004 and 3001
                    // becomes 3004+3001.
                    row += product == null ? "" : (row.isEmpty() ? "" : "+") + product.id;
                }
                rows.add(row);
            }
            pages.add(String.join(",", rows));
        }
        return String.join("|", pages);
    }
}
