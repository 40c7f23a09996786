/*
 * Checks the app update flow: the version check run from the home screen, the retry dialog after
 * failed downloads, and the install intent once the APK is whole. It also checks the rule for
 * comparing versions and restarting a cancelled download. The flow test answers each dialog by
 * clicking its positive button and uses StubServer to fail or cut off /download before resetting
 * it for a whole download. The other two tests drive AppUpdateManager directly through a callback
 * that writes into a two-slot boolean array: slot 0 says the callback ran, slot 1 holds its
 * answer.
 */
package com.drarilix.bailingwo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.stub.StubServer;
import com.drarilix.bailingwo.update.AppUpdateManager;
import com.drarilix.bailingwo.utils.AppVersionUtil;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.zip.ZipFile;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Held so tearDown can close the home screen the first test builds; the other tests leave it
     * null.
     */
    private ActivityController<?> mScreen;

    @After
    public void tearDown() {
        if (mScreen != null) {
            mScreen.close();
        }
    }

    /** The home screen's check offers 1.3.0; a failed download offers a retry; the APK is written and installed. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        TestSupport.server();
        mScreen = Robolectric.buildActivity(HomeEntryActivity.class).setup();
        Activity activity = (Activity) mScreen.get();
        // The check runs on start without any click, so the offer only appears some time after
        // setup and is waited for.
        assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("白领窝有新版本v1.3.0，是否现在更新？", shadowOf(ask).getMessage().toString());

        // Set before the click, so the first download attempt fails and the failure dialog appears
        // instead of an install.
        StubServer.failPath("/download");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> "新版本下载失败，是否重新下载？".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // Kept so the next failure dialog, which has the same message, can be told apart from this
        // one.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();

        // a connection that breaks off half way fails the download too
        StubServer.reset();
        // 64 KiB of body are promised and the socket is dropped while they are sent, so the
        // download starts and then fails part way.
        StubServer.answerPath("/download", new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The identity check keeps the old dialog, which stays the latest until the new one shows,
        // from passing the wait. String.valueOf turns a null message into text instead of
        // throwing.
        assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed && "新版本下载失败，是否重新下载？".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();

        // With the failure rules cleared, the third attempt downloads the whole APK.
        StubServer.reset();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started as an activity, so its intent is awaited on the activity's
        // shadow.
        assertTrue(TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The expected download location is a BaiLingWo folder under external storage, with the
        // package name as the file name.
        File apk = new File(Environment.getExternalStorageDirectory(), "BaiLingWo/com.drarilix.bailingwo.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Finding an entry in the zip shows the file was written whole and not cut off.
        // Try-with-resources closes the ZipFile afterwards.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version.txt"));
        }
    }

    /** versionName2int packs major.minor; an update needs a higher code and name than 3, 1.2.0. */
    @Test
    public void updateRule() {
        // Worked example: 2.3.1 gives (2 << 16) + 3 = 131075, so the patch number plays no part.
        assertEquals((2 << 16) + 3, AppVersionUtil.versionName2int("2.3.1"));
        // Minor parts compare as numbers, so 1.10 ranks above 1.9, where a string comparison would
        // put it below.
        assertTrue(AppVersionUtil.versionName2int("1.10") > AppVersionUtil.versionName2int("1.9"));
        // A name with no minor part packs to 0.
        assertEquals(0, AppVersionUtil.versionName2int("2"));

        // An offer needs both a code above 3 and a name above 1.2.0. Name 1.2.9 packs the same as
        // 1.2.0 because only major and minor count. Code 3 with a newer name is not enough either.
        assertTrue(needsUpdate(4, "1.3.0"));
        assertFalse(needsUpdate(4, "1.2.9"));
        assertFalse(needsUpdate(3, "1.3.0"));
    }

    /** A download cancelled once runs to its end when it is started again. */
    @Test
    public void downloadAfterACancelIsWhole() throws Exception {
        TestSupport.server();
        // Slot 0 is the done flag the wait polls; slot 1 becomes the download's success.
        boolean[] result = new boolean[2];
        AppUpdateManager manager = manager(result);
        manager.initUpdateInfo("{\"versionCode\":4,\"versionName\":\"1.3.0\","
                + "\"downloadUrl\":\"https://www.app-vendor.example/download/bailingwo-1.3.0.apk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The check's callback has already set the flag, so clearing it makes the wait below track
        // only the download.
        result[0] = false;
        // Cancelling before starting is the case under test: the later downloadNewApk must still
        // run to the end.
        manager.cancelDownload();
        manager.downloadNewApk();
        assertTrue(TestSupport.await(() -> result[0]));
        assertTrue(result[1]);
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "BaiLingWo/com.drarilix.bailingwo.apk"))) {
            assertNotNull(zip.getEntry("assets/version.txt"));
        }
    }

    /**
     * Runs a check against the given version and returns whether an update is offered. Idling the
     * main looper delivers the callback, and the first assert makes sure it ran.
     */
    private static boolean needsUpdate(int versionCode, String versionName) {
        boolean[] result = new boolean[2];
        AppUpdateManager manager = manager(result);
        manager.initUpdateInfo("{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                + "\",\"downloadUrl\":\"https://www.app-vendor.example/a.apk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0]);
        return result[1];
    }

    /** A manager whose check or download, once done, sets result to {true, its answer}. */
    private static AppUpdateManager manager(boolean[] result) {
        // Built on the application object, so no activity has to exist.
        AppUpdateManager manager = new AppUpdateManager(App.sIntance);
        manager.setUpdateCallback(new AppUpdateManager.UpdateCallback() {
            @Override
            public void checkUpdateCompleted(boolean needUpdate, AppUpdateManager.AppUpdateInfo info) {
                result[0] = true;
                result[1] = needUpdate;
            }

            @Override
            public void downloadProgressChanged(int progress) {
            }

            @Override
            public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
                // Check and download write the same two slots, so a test that runs both clears
                // slot 0 in between.
                result[0] = true;
                result[1] = sucess;
            }

            @Override
            public void downloadCanceled() {
            }
        });
        return manager;
    }
}
