/*
 * Follows one strategy's like button from the home list through login, toggling and local storage.
 * It also checks that a second screen showing the same strategy changes along with it. The like
 * views are found by walking up from the title text. check waits for the count before asserting,
 * because the change arrives asynchronously.
 */
package com.drarilix.bailingwo.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.database.ProductLikeOperator;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.category.CategoryProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LikeTest {

    private static final String TITLE = "绿植减压：适合办公桌的小盆栽";

    @Test
    public void aLikeFromTheListNeedsLoginThenTogglesIsStoredSentAndFollowedElsewhere() {
        TestSupport.server();
        HomeEntryActivity home = Robolectric.buildActivity(HomeEntryActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(root, TITLE) != null));

        // logged out: the login screen opens and nothing changes
        slot(root).findViewById(R.id.likeLayout).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The count stays at 226 and the icon unselected, so a logged-out tap changes nothing
        // locally.
        check(root, "226", false);

        // logged in, with the same strategy open in its theme's list too
        TestSupport.login();
        // Theme 7's list is opened so the same strategy appears on a second screen, which must
        // follow the change without being touched.
        Intent intent = new Intent(home, CategoryProductActivity.class)
                .putExtra("title", home.getString(R.string.category_name_reset)).putExtra("theme", "7");
        View other = Robolectric.buildActivity(CategoryProductActivity.class, intent).setup().get().getWindow().getDecorView();
        assertTrue(TestSupport.await(() -> TestSupport.findText(other, TITLE) != null));
        ProductLikeOperator rows = new ProductLikeOperator(home);

        slot(root).findViewById(R.id.likeLayout).performClick();
        // A like sends like 1, weight 0 and the user id, and the count goes from 226 to 227 on
        // both screens.
        assertTrue(TestSupport.sent("/like", "id", "1039", "like", "1", "weight", "0", "user", TestSupport.USER_ID));
        check(root, "227", true);
        check(other, "227", true);
        // The like is also stored locally, keyed by product and user.
        assertTrue(rows.isProductHasLike("1039", TestSupport.USER_ID));

        slot(root).findViewById(R.id.likeLayout).performClick();
        // Tapping again sends like 0 and undoes both the count and the stored like.
        assertTrue(TestSupport.sent("/like", "id", "1039", "like", "0"));
        check(root, "226", false);
        check(other, "226", false);
        assertEquals(false, rows.isProductHasLike("1039", TestSupport.USER_ID));
    }

    /** The shown item (slot or banner row) holding the strategy. */
    private static View slot(View root) {
        // Climbs parents from the title view until one contains R.id.likeLayout, so the first such
        // ancestor is the item holding this strategy.
        View view = TestSupport.findText(root, TITLE);
        while (view.findViewById(R.id.likeLayout) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void check(View root, String count, boolean liked) {
        // The wait's result is ignored, so a timeout shows up as a plain mismatch in the assertion
        // below.
        TestSupport.await(() -> count.equals(likes(root)));
        assertEquals(count, likes(root));
        assertEquals(liked, slot(root).findViewById(R.id.likeImg).isSelected());
    }

    private static String likes(View root) {
        return ((TextView) slot(root).findViewById(R.id.likeNum)).getText().toString();
    }
}
