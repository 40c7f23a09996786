/*
 * Drives the feedback screen under Robolectric against the stub server. The tests check when the
 * send button is enabled, what the feedback request carries, and which toast reports the outcome.
 * setUp starts the server before building the activity, so the screen's requests reach it. Each
 * test then reads the recorded requests, and tearDown closes the screen built in setUp.
 */
package com.drarilix.bailingwo.main;

import android.widget.EditText;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.main.my.BaiLingWoFeedbackActivity;
import com.drarilix.bailingwo.stub.StubServer;

import com.squareup.okhttp.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Controller for the screen built in setUp, kept so tearDown can close it.
     */
    private ActivityController<BaiLingWoFeedbackActivity> mScreen;
    private BaiLingWoFeedbackActivity mActivity;
    private TextView mSend;
    private EditText mContent;

    @Before
    public void setUp() {
        TestSupport.server();
        mScreen = Robolectric.buildActivity(BaiLingWoFeedbackActivity.class).setup();
        mActivity = mScreen.get();
        // The top bar's right-hand view serves as this screen's send button.
        mSend = (TextView) mActivity.findViewById(R.id.right);
        mContent = (EditText) mActivity.findViewById(R.id.feedback);
    }

    @After
    public void tearDown() {
        mScreen.close();
    }

    /** Send stays off while the content is empty; sending posts content and contact. */
    @Test
    public void sendPostsContentAndContact() {
        assertFalse(mSend.isEnabled());
        mContent.setText("希望多一些早餐推荐");
        assertTrue(mSend.isEnabled());
        // Clearing the text must disable the button again, so the enabled state follows the
        // current content and not just the first edit.
        mContent.setText("");
        assertFalse(mSend.isEnabled());
        // performClick runs even on a disabled view. The checks below therefore prove that the
        // screen itself neither finishes nor posts while the content is empty.
        mSend.performClick();
        // Lets queued work run, so an empty request list means nothing was sent, not merely
        // nothing sent yet.
        TestSupport.settle();
        assertFalse(mActivity.isFinishing());
        assertTrue(TestSupport.requests("/feedback").isEmpty());

        mContent.setText("希望多一些早餐推荐");
        ((EditText) mActivity.findViewById(R.id.contact)).setText("xiaobai@example.com");
        mSend.performClick();
        // The screen finishes right after the click, before the reply arrives, so the result toast
        // is awaited rather than read at once.
        assertTrue(mActivity.isFinishing());
        assertTrue(TestSupport.await(() -> "意见反馈发送成功".equals(ShadowToast.getTextOfLatestToast())));
        StubServer.Recorded sent = TestSupport.requests("/feedback").get(0);
        // Host and path are compared as one string, so a change of either base address or endpoint
        // fails here.
        assertEquals("www.app-service.example/feedback?", sent.host + sent.path);
        assertEquals("希望多一些早餐推荐", sent.param("content"));
        assertEquals("xiaobai@example.com", sent.param("contact"));
        // No user is logged in during this test, so the user parameter is absent rather than
        // empty.
        assertNull(sent.param("user"));
    }

    /** A logged-in user's id goes along, a blank contact is left out, and a failed send says so. */
    @Test
    public void sendRules() {
        // Login comes before the click so the request carries TestSupport.USER_ID.
        TestSupport.login();
        StubServer.failPath("/feedback");
        mContent.setText("收藏页能按时间排序吗");
        mSend.performClick();
        assertTrue(TestSupport.await(() -> "意见反馈发送失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestSupport.sent("/feedback", "user", TestSupport.USER_ID));
        // The contact field was never filled, and a blank contact is left out of the request
        // rather than sent empty.
        assertNull(TestSupport.requests("/feedback").get(0).param("contact"));

        // a reply with an error status is a failed send too
        StubServer.reset();
        // An answered request with status 500 must give the same failure toast as a path that
        // fails outright.
        StubServer.answerPath("/feedback", new MockResponse().setResponseCode(500));
        // Clears the first half's toast so the await below can only succeed on a new failure
        // toast.
        ShadowToast.reset();
        // A second screen sends from a fresh activity; it is not stored in mScreen, so tearDown
        // does not close it.
        BaiLingWoFeedbackActivity again = Robolectric.buildActivity(BaiLingWoFeedbackActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.feedback)).setText("收藏页能按时间排序吗");
        again.findViewById(R.id.right).performClick();
        assertTrue(TestSupport.sent("/feedback"));
        assertTrue(TestSupport.await(() -> "意见反馈发送失败".equals(ShadowToast.getTextOfLatestToast())));
    }
}
