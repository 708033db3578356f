/*
 * Starts the app the way a launcher would and reports what the main screen shows. It gets the
 * launcher activity from the package manager instead of naming a class, builds it, and polls until
 * it starts its successor. It then builds that successor from the same intent, prints its toolbar
 * texts and each lesson row, and draws the window into a PNG. NATIVE graphics mode makes that
 * drawing produce real pixels.
 */
package org.zalmezo.oxfordwordskills1demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start example (README): Robolectric, the app's host here, starts the manifest's launcher
 * activity, lets the splash hand over, prints what the main screen shows and writes a screenshot
 * to target/main-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The cast is unchecked; Class.forName throws if the class named in the intent is missing.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = null;
        // Unlike the bounded loop in MainScreenTest, this waits with no limit until the splash
        // starts something.
        while (next == null) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The received intent is passed on so any extras reach the main screen.
        Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
        // Runs posted main-thread work so the views are filled before they are read.
        ShadowLooper.idleMainLooper();

        System.out.println(((TextView) main.findViewById(R.id.toolbar_title)).getText());
        System.out.println(((TextView) main.findViewById(R.id.toolbar_subtitle)).getText());
        ListView list = main.findViewById(R.id.lesson_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Newlines in titles become " | " so each row prints on one console line, followed by
            // its mark in brackets.
            System.out.println(((TextView) row.findViewById(R.id.lesson_title)).getText().toString().replace("\n", " | ")
                    + "  [" + ((TextView) row.findViewById(R.id.lesson_mark)).getText() + "]");
        }

        View screen = main.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist;
        // try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
