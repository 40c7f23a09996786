/*
 * Tests the My tab of the main screen. It checks the header following the login state, logout, the
 * likes list, the rows that open other screens or dialogs, and the about screen's version text.
 * Every activity is built through start, which records its controller so tearDown closes them all.
 * setUp starts the stub server and marks the update check as just done, so launch shows no update
 * dialog.
 */
package com.drarilix.bailingwo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.login.UserInfoManager;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.my.BaiLingWoAboutActivity;
import com.drarilix.bailingwo.main.my.BaiLingWoFeedbackActivity;
import com.drarilix.bailingwo.main.my.MyLikeActivity;
import com.drarilix.bailingwo.share.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        TestSupport.server();
        // just checked: no update dialog
        PreferenceManager.getDefaultSharedPreferences(App.sIntance).edit()
                .putLong("key_update_checkout_perio", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : mScreens) {
            screen.close();
        }
    }

    /** The header follows the login state; logout asks, then clears the login. */
    @Test
    public void headerFollowsLogin() {
        ActivityController<HomeEntryActivity> home = home();
        HomeEntryActivity activity = home.get();
        TextView name = (TextView) activity.findViewById(R.id.username);
        assertEquals("点击登录", name.getText().toString());
        // Logged out, the likes row opens login instead of the likes list.
        tap(activity, R.id.likeLayout);
        assertEquals(UserLoginActivity.class.getName(), next(activity).getComponent().getClassName());

        // a user without a picture
        TestSupport.login().imgUrl = "";
        // Pausing and resuming makes the header read the login state again.
        home.pause().resume();
        assertEquals("小白", name.getText().toString());
        tap(activity, R.id.loginLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), "是否退出登录"));
        // Confirming logout clears the in-memory user, the token flag and the saved access token.
        TestSupport.findText(dialog.getWindow().getDecorView(), "退出").performClick();
        assertEquals("点击登录", name.getText().toString());
        assertNull(App.mUserInfo);
        assertFalse(App.mAccessTokenValue);
        assertTrue(TextUtils.isEmpty(UserInfoManager.getsInstance().getUserInfoFromXml(activity).accessToken));
        // After logout the header row opens login again instead of the dialog.
        tap(activity, R.id.loginLayout);
        assertEquals(UserLoginActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** My likes shows the user's likes from the server on the three pages. */
    @Test
    public void myLikesShowsServerPages() {
        TestSupport.login();
        HomeEntryActivity activity = home().get();
        tap(activity, R.id.likeLayout);
        // Robolectric only records the started intent, so it is passed to start by hand to open
        // the likes screen.
        Intent intent = next(activity);
        assertEquals(MyLikeActivity.class.getName(), intent.getComponent().getClassName());
        View like = start(MyLikeActivity.class, intent).get().getWindow().getDecorView();
        // One id on each of the three pages, in the format built by SearchTest.pages.
        assertTrue(TestSupport.await(() -> SearchTest.pages(like).equals("3001|1040|2009")));
        assertTrue(TestSupport.sent("/mylike", "user", TestSupport.USER_ID));
    }

    /** Share, comment (needs a store app), feedback, update and about open their screens or dialogs. */
    @Test
    public void rowsOpenTheirScreens() {
        HomeEntryActivity activity = home().get();
        tap(activity, R.id.shareLayout);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());

        tap(activity, R.id.commentLayout);
        // With no app resolving the store intent, the comment row starts nothing.
        assertNull(next(activity));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarilix.bailingwo"));
        // Registers a resolver for the store intent so the row can start it; filterEquals compares
        // action, data and the like, but not extras.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.store.example.Details";
        store.activityInfo.applicationInfo = activity.getApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        tap(activity, R.id.commentLayout);
        assertTrue(market.filterEquals(next(activity)));

        tap(activity, R.id.feedbackLayout);
        assertEquals(BaiLingWoFeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(activity, R.id.aboutLayout);
        assertEquals(BaiLingWoAboutActivity.class.getName(), next(activity).getComponent().getClassName());

        tap(activity, R.id.updateLayout);
        // With no saved newer version, update reports that the app is current.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // Saved version info with versionCode 4 is newer than the app's code 3 seen in
        // aboutShowsVersion, so the next tap offers an update.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_update_version_info",
                "{\"versionCode\":4,\"versionName\":\"1.3.0\",\"downloadUrl\":\"https://www.app-vendor.example/a.apk\"}").commit();
        tap(activity, R.id.updateLayout);
        // The dialog is shown through the main looper, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("白领窝有新版本v1.3.0，是否现在更新？", shadowOf(update).getMessage().toString());
    }

    /** About shows the app name with the version name and code. */
    @Test
    public void aboutShowsVersion() {
        Activity about = start(BaiLingWoAboutActivity.class, null).get();
        // The app name is followed by version name 1.2.0 and, in brackets, version code 3.
        assertEquals("白领窝v1.2.0(3)", ((TextView) about.findViewById(R.id.versionInfo)).getText().toString());
    }

    private ActivityController<HomeEntryActivity> home() {
        // notification_page 4 opens the main screen directly on the My tab.
        return start(HomeEntryActivity.class, new Intent(App.sIntance, HomeEntryActivity.class)
                .putExtra("notification_page", "4"));
    }

    /**
     * A null intent lets Robolectric build a default one.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen;
    }

    /** Taps a row of the My page (the home list has like and share views with the same ids). */
    private static void tap(Activity activity, int id) {
        ((View) activity.findViewById(R.id.loginLayout).getParent()).findViewById(id).performClick();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
