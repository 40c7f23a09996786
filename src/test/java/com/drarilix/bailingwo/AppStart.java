/*
 * Launches HomeEntryActivity the way the launcher would, under Robolectric with native graphics,
 * and waits until the home tab's list has rows from the StubServer. It then renders the whole
 * window into a PNG under target and prints the text of every visible view. It asserts nothing: it
 * exists to show the screen, and it relies on TestSupport for the server, the status bar and the
 * waiting.
 */
package com.drarilix.bailingwo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarilix.bailingwo.main.HomeEntryActivity;
import com.drarilix.bailingwo.main.home.HomePagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here, against the stand-in server.
 * mvn -q test -Dtest=AppStart  (not part of the test suite: surefire runs *Test classes only)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is reset before the activity exists, so the home tab's first request finds
        // the data file's state.
        TestSupport.server();
        // The status bar is set before the activity is built, so its window lays out with room for
        // it at the top.
        TestSupport.statusBar();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeEntryActivity activity = Robolectric.buildActivity(HomeEntryActivity.class, launcher).setup().get();
        // the home tab loads from the server, then Picasso's images
        View home = TestSupport.fragment(activity, HomePagerFragment.class).getView();
        // rows is -1 until the list and its adapter exist and 0 while the list is empty, so this
        // waits for at least one loaded row. A false result after 10 seconds is ignored, and the
        // screenshot is still taken.
        TestSupport.await(() -> TestSupport.rows(home) > 0);
        TestSupport.settle();
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels matches the configured qualifiers: 360dp × 3 at xxhdpi is 1080, and
        // 640dp × 3 is 1920. The drawn layout is therefore the one that screen would show.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.println("texts of the shown views:");
        for (String text : TestSupport.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
