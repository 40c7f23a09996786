/*
 * Gives the Robolectric tests one shared set of tools: starting and resetting the StubServer,
 * running the main looper until a condition holds, reading which requests the server recorded,
 * putting a finished WeChat login in place, and searching or driving the visible view tree. Most
 * checks go through await, which alternates looper idling with real sleeps so that answers from
 * okhttp's threads can reach the main looper. Every read of StubServer.requests holds that list's
 * own monitor while it iterates.
 */
package com.drarilix.bailingwo;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.login.UserInfo;
import com.drarilix.bailingwo.login.UserInfoManager;
import com.drarilix.bailingwo.stub.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server, waiting for the app's network answers, a login as
 * the data file's WeChat account, and the texts a screen shows.
 */
public final class TestSupport {
    /** The data file's WeChat account, as the login screen saves it. */
    public static final String USER_ID = "wx-union-xiaobai";

    private TestSupport() {
    }

    /** Starts the stand-in server (once per sandbox) in the data file's state. */
    public static void server() {
        try {
            // A checked failure to start becomes an AssertionError, so callers need no throws
            // clause and the test fails at once.
            StubServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // reset runs after every start, so each test begins from the data file's state even when
        // the server was already running.
        StubServer.reset();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds; okhttp answers on its
     * own threads and the app posts them to the main looper. False after 10 seconds.
     */
    public static boolean await(BooleanSupplier condition) {
        // 200 rounds of 50 ms of looper time give the 10 seconds. Each round also sleeps 50 ms of
        // real time, so a condition that never holds costs at least 10 real seconds too.
        for (int i = 0; i < 200; i++) {
            // idleFor moves the paused looper's clock on by 50 ms and runs every task due by then,
            // including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so even one that is already true costs
            // one 50 ms round.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives okhttp's threads wall-clock time to finish and post to the
                // looper, which idling alone does not give them.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Lets pending work run for a while, e.g. where a test checks that nothing happens. */
    public static void settle() {
        // A one-element array lets the lambda count, because captured locals must be effectively
        // final. The condition first holds on its 10th call, so settle idles 10 rounds, about 500
        // ms of looper time.
        int[] ticks = {0};
        await(() -> ++ticks[0] >= 10);
    }

    /**
     * Waits until the server has seen a request on path (e.g. "/like") carrying all the given
     * fields (name, value, name, value...); false after 10 seconds.
     */
    public static boolean sent(String path, String... fields) {
        return await(() -> {
            synchronized (StubServer.requests) {
                for (StubServer.Recorded seen : StubServer.requests) {
                    // The match is by prefix, so "/like" also matches any longer path that starts
                    // with it.
                    boolean all = seen.path.startsWith(path);
                    // fields is read in pairs, the name at i and the value at i+1, so its length
                    // must be even. The loop stops at the first mismatch.
                    for (int i = 0; all && i < fields.length; i += 2) {
                        // The expected value is the receiver of equals, so if param gives null,
                        // the pair simply does not match.
                        all = fields[i + 1].equals(seen.param(fields[i]));
                    }
                    if (all) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * The requests the server has seen on path (e.g. "/share"), in order; a call that an earlier
     * test left on its way may land in the record of the next, so tests look at their own paths.
     */
    public static List<StubServer.Recorded> requests(String path) {
        // The matches are copied under the lock, so callers can go through the list while the
        // server keeps recording.
        List<StubServer.Recorded> list = new ArrayList<StubServer.Recorded>();
        synchronized (StubServer.requests) {
            for (StubServer.Recorded seen : StubServer.requests) {
                if (seen.path.startsWith(path)) {
                    list.add(seen);
                }
            }
        }
        return list;
    }

    /** Logs in as the data file's WeChat account the way the login screen ends: saved, then loginSucess. */
    public static UserInfo login() {
        // Example: a saveTime of 1,000,000 ms gives an expiresTime of 8,200,000 ms, which is 7200
        // seconds later.
        UserInfo info = new UserInfo();
        info.platform = UserInfo.TYPE_WECHAT;
        info.userId = USER_ID;
        info.openId = "wx-openid-xiaobai";
        info.accessToken = "wx-token-xiaobai";
        info.refreshToken = "wx-refresh-xiaobai";
        info.userName = "小白";
        info.saveTime = System.currentTimeMillis();
        // 7200 * 1000L is two hours in milliseconds; the L makes the product a long.
        info.expiresTime = info.saveTime + 7200 * 1000L;
        // The in-memory login and the saved preferences are both in place before loginSucess runs,
        // so whatever it does sees both.
        App.mUserInfo = info;
        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, info);
        App.sIntance.loginSucess();
        return info;
    }

    /** The texts of the TextViews shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, so a text inside an invisible parent is
        // never reported, even if that text is VISIBLE itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. getText does not return the hint, so an empty field that shows
        // a hint adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited depth first in index order, which is the order the view tree holds
        // them in.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view under root whose text is text, or null. */
    public static View findText(View root, String text) {
        // The visibility rule is the same as in collect. Only whole-text equality counts, and the
        // first match in depth-first order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's fragment of the given type, e.g. a tab of HomeEntryActivity. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the fragments the support manager holds right now are searched, so a pager page not
        // yet created is not found. The first fragment of the type wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Failing here, rather than returning null, makes a missing tab fail at the lookup instead
        // of at a later null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Takes the fragment's view away and gives it a new one, as a pager does with a page that
     * leaves it and comes back; between the two, meanwhile runs.
     */
    public static void reattach(FragmentActivity activity, Fragment fragment, Runnable meanwhile) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // detach removes the fragment's view but keeps the fragment in the manager.
        // executePendingTransactions makes each step happen immediately, so meanwhile runs while
        // the view is really gone.
        manager.beginTransaction().detach(fragment).commit();
        manager.executePendingTransactions();
        meanwhile.run();
        // attach makes the fragment create a new view, as if the page had come back into the
        // pager.
        manager.beginTransaction().attach(fragment).commit();
        manager.executePendingTransactions();
    }

    /**
     * Gives the host's display a phone's status bar (Robolectric has none by default, and its
     * switch is not public), so the window leaves room for it as a phone does.
     */
    public static void statusBar() {
        try {
            // Any class, method or field that cannot be found here becomes an AssertionError,
            // which fails the calling test.
            Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
            Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
            Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
            // The parameter type is taken from the field's own type, so this lookup never has to
            // name that type.
            Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
            forDisplay.setAccessible(true);
            standard.setAccessible(true);
            set.setAccessible(true);
            // Both the method and the field are static, hence the null receivers.
            set.invoke(forDisplay.invoke(null), standard.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A real pull on the list: a finger down at the top, dragged down in steps, then lifted. */
    public static void pull(ListView list) {
        // All events share the down time t, and each event time is t plus y ms, so the gesture
        // reads as one continuous drag lasting 620 ms.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (50, 5), near the list's top, in the list's own pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        // The finger moves from y = 25 to y = 605 in 20-pixel steps: 30 moves, ending 600 pixels
        // below the down point.
        for (int y = 25; y <= 605; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The finger lifts at the last move's y, so the up adds no further distance.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 50, 605, 0));
    }

    /** Whether the list's pull header is closed again: hidden above the list, asking to be pulled. */
    public static boolean pullClosed(ListView list) {
        // The label's parent is the header, whose top padding opens and closes it.
        TextView text = (TextView) list.findViewById(R.id.refresh);
        // Negative top padding keeps the header above the list. The label must also be back to the
        // pull prompt, so a header that is still refreshing does not count as closed.
        return ((View) text.getParent()).getPaddingTop() < 0 && "下拉刷新".contentEquals(text.getText());
    }

    /** The rows of the list R.id.listView under root, headers and footer left out; -1 while it is not there. */
    public static int rows(View root) {
        // ListView wraps its adapter in a HeaderViewListAdapter only when it has headers or
        // footers, so this cast needs R.id.listView to have one. The wrapped count leaves them
        // out.
        ListView list = root == null ? null : (ListView) root.findViewById(R.id.listView);
        return list == null || list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
