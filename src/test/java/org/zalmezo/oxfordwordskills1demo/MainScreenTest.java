/*
 * Drives the splash and main screens under Robolectric and checks what they show and which screens
 * they start. The splash test waits for the splash to hand over to MainActivity. The other tests
 * build MainActivity, click its rows, buttons and drawer items, and read back the queued intents.
 * Each getNextStartedActivity call takes the oldest intent not yet read, so each check must follow
 * its click immediately. Lifecycle calls on the kept controller show how visit marks refresh after
 * a lesson part is opened.
 */
package org.zalmezo.oxfordwordskills1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Asks the adapter for a fresh row with a null convertView, so the text reflects the adapter's
     * current data rather than a recycled on-screen row; it throws ClassCastException if viewId is
     * not a TextView.
     */
    static String rowText(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void splashShowsCoursePictureThenOpensMainScreen() throws Exception {
        // setup() runs the full create-start-resume cycle, so the splash image must already be set
        // here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        Intent next = null;
        // The handover is not finished when setup() returns, so the loop sleeps in real time: 50 ×
        // 100 ms caps the wait at 5 s. If nothing starts, next stays null and the assertion below
        // throws NullPointerException instead of failing cleanly.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsCourseAndLessonRowsWithVisitMarks() {
        // The controller is kept so the test can pause and resume this same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("Sample English Course", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Words and Conversations, Level 1", ((TextView) main.findViewById(R.id.toolbar_subtitle)).getText().toString());
        ListView list = main.findViewById(R.id.lesson_ListView);
        assertEquals(3, list.getCount());
        assertEquals("Lesson 1\nGreetings", rowText(list, 0, R.id.lesson_title));
        // This cross is the mark of a lesson not yet visited; a visited row starts with a check
        // mark instead.
        assertEquals("\u2715", rowText(list, 0, R.id.lesson_mark));
        assertEquals("سایر درسها", rowText(list, 2, R.id.lesson_title));
        // Lesson 2's category is empty, so it takes the default one.
        assertEquals("c_audio", main.classroom.categories.get(1));
        // getCreatedFromResId shows which drawable resource the icon was inflated from, which
        // proves the default category was applied.
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.lesson_icon);
        assertEquals(R.drawable.c_audio, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A row tap opens that lesson's parts; opening its last part marks it visited.
        list.performItemClick(null, 0, 0);
        // The intent queue holds one entry per click, so this is the intent from the row tap just
        // above.
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(0, lesson.getIntExtra("SelectedLesson", -1));
        ArrayList<String> values = lesson.getStringArrayListExtra("cValue");
        // The lesson's parts in order; index 2, the last part, is the one openItem(2) opens below.
        assertEquals("[p1, p2, l1]", values.toString());
        // The tapped row stays checked in the list after the click.
        assertTrue(list.isItemChecked(0));
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, lesson).setup().get();
        book.openItem(2);
        // The marks change only after pause then resume, so the main screen rereads visit state
        // when it resumes.
        controller.pause().resume();
        // Only the prefix is fixed; the rest of the mark text is not checked here.
        assertTrue(rowText(list, 0, R.id.lesson_mark).startsWith("✓ "));
        assertEquals("\u2715", rowText(list, 1, R.id.lesson_mark));

        // The last row opens the website with tracking parameters.
        list.performItemClick(null, 2, 2);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.nemuneh.example/Library/Software/?utm_source=android&utm_medium=lessonhubcourse"
                + "&utm_campaign=android_application&utm_version=1", site.getDataString());
    }

    @Test
    public void buttonsAndDrawerItemsStartTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHelp).performClick();
        // The first cCode entry is the command tag that tells the started screen what to run.
        assertEquals("<runhelp>", shadowOf(main).getNextStartedActivity().getStringArrayListExtra("cCode").get(0));
        main.findViewById(R.id.btnSchool).performClick();
        assertEquals("<runclassroom>", shadowOf(main).getNextStartedActivity().getStringArrayListExtra("cCode").get(0));
        main.findViewById(R.id.btnTimeTable).performClick();
        Intent plan = shadowOf(main).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("[Unit 1|Hello and goodbye, Unit 2|One to ten]", plan.getStringArrayListExtra("cValue").toString());
        main.findViewById(R.id.btnReport).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals("<runreport>", report.getStringArrayListExtra("cCode").get(0));
        assertEquals(main.classroom.lessonNames, report.getStringArrayListExtra("cValue"));
        // getIntExtra falls back to 0 here, so reading -1 proves the extra was really set.
        assertEquals(-1, report.getIntExtra("SelectedLesson", 0));
        main.findViewById(R.id.btnWindows).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://www.lessonhub.example/Course/?utm_source=android"));
        main.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Words and Conversations, Level 1\nSample English Course"));

        // Without a network the classroom button only warns.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A null active network makes the main screen act as if it were offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnSchool).performClick();
        // Nothing was queued, so the offline check runs before any activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در ورود به آموزشگاه مجازی"));

        // Drawer items do what the buttons do, and the drawer closes.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The false argument opens the drawer without animation, so the drawer is fully open at
        // once.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_speech, 0);
        assertEquals(SpeechActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals("<runhelp>", shadowOf(main).getNextStartedActivity().getStringArrayListExtra("cCode").get(0));
        // Drawn frames let the closing drawer settle.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms give the close animation 1 s. computeScroll steps the drawer's
            // scroller, which in this test nothing else drives.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerMenuClearsTheStatusBarWhileBehindIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The padding is applied in a global-layout callback, so the layout pass is dispatched by
        // hand before the padding is read.
        nav.getViewTreeObserver().dispatchOnGlobalLayout();
        // The height comes from the framework's own dimen resource.
        int statusBar = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // This guards against a zero height, which would let the next assertion pass even if no
        // padding were applied.
        assertTrue(statusBar > 0);
        assertEquals(statusBar, nav.getChildAt(0).getPaddingTop());
    }

    @Test
    public void secondBackPressWithinFiveSecondsExits() {
        // The first press only arms the exit, so the process is not killed yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Six seconds is past the window named by the test, so the next press arms the exit again
        // instead of exiting.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // This press falls within the window armed by the previous one, so the process is killed.
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
