/*
 * Robolectric tests of the lesson viewer. Each test opens the viewer through an intent carrying
 * parallel code, title and value lists and a selected lesson. It then drives the viewer through
 * its web view client, touch events and buttons. Robolectric shadows record the last page the web
 * view loaded, the next activity started and the latest toast, so the assertions read these back
 * instead of rendering anything.
 */
package org.zalmezo.oxfordwordskills1demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.SnackbarContentLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.dictation.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class BookViewTest {

    @Before
    public void knowEveryClip() {
        // Every media source reports a 2000 ms duration and no preparation delay, so players
        // prepare without real files and timed steps advance only when the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Returns a mutable ArrayList because putStringArrayListExtra takes ArrayList, not any List.
     */
    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The three lists are parallel, read by index. setup() runs create, start and resume, so the
     * returned activity has already loaded its first page.
     */
    static BookViewActivity open(ArrayList<String> codes, ArrayList<String> titles, ArrayList<String> values, int lesson) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("org.zalmezo.oxfordwordskills1demo",
                BookViewActivity.class.getName());
        intent.putStringArrayListExtra("cCode", codes);
        intent.putStringArrayListExtra("cTitle", titles);
        intent.putStringArrayListExtra("cValue", values);
        intent.putExtra("cClassTitle", "Sample English Course");
        intent.putExtra("SelectedLesson", lesson);
        return Robolectric.buildActivity(BookViewActivity.class, intent).setup().get();
    }

    /**
     * Opens two book pages followed by an HTML part, with lesson 0 selected. The assertions show
     * the values p1, p2 and l1 turned into p1.jpg, p2.jpg and l1.htm.
     */
    static BookViewActivity lessonOne() {
        return open(list("<bookviewer>", "<bookviewer>", "<htmlviewer>"), list("Pages", "Pages", "Lesson text"),
                list("p1", "p2", "l1"), 0);
    }

    static String page(BookViewActivity activity) {
        // Reads only the most recent loadDataWithBaseURL call; pages loaded by URL are checked
        // with getLastLoadedUrl instead.
        return shadowOf(activity.lessonWebView).getLastLoadDataWithBaseURL().data;
    }

    static boolean link(BookViewActivity activity, String url) {
        // Calls the viewer's own client directly. It returns true when the viewer handled the link
        // itself and false when the web view should load it.
        WebViewClient client = shadowOf(activity.lessonWebView).getWebViewClient();
        return client.shouldOverrideUrlLoading(activity.lessonWebView, url);
    }

    static int drawableOf(ImageButton button) {
        // Gives the resource id the button's current drawable was created from, so icon changes
        // can be compared with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static void tap(View view, float x, float y) {
        // Sends DOWN and UP 50 ms apart at the same point in the view's own coordinates. The gap
        // is short enough to count as a click rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bookPageShowsImageBackgroundAndHotspotsAndPartsStripOpensParts() {
        BookViewActivity book = lessonOne();
        String html = page(book);
        assertTrue(html.contains("src=\"p1.jpg\""));
        assertTrue(html.contains("background-color: #f0e6c8;"));
        // The base URL matters because relative sources such as p1.jpg resolve against it.
        assertEquals("file:///android_asset/Classroom/", shadowOf(book.lessonWebView).getLastLoadDataWithBaseURL().baseUrl);
        // One link per button record; the background record makes none.
        assertEquals(6, html.split("href=\"zalmezo://").length - 1);
        assertTrue(html.contains("href=\"zalmezo://play/s1.mp3\""));
        assertTrue(html.contains("href=\"zalmezo://play/album1.m3x\""));
        assertTrue(html.contains("Data/res/cardbutton.png"));
        assertTrue(html.contains("Data/res/descbutton.png"));

        RecyclerView strip = book.findViewById(R.id.lessons_gridView);
        assertEquals(3, strip.getAdapter().getItemCount());
        View second = strip.getChildAt(1);
        // Touches 5 px inside the second square's top-left corner, so the hit lands on part 1.
        tap(strip, second.getLeft() + 5, second.getTop() + 5);
        assertEquals(1, book.selectedPart);
        assertTrue(page(book).contains("src=\"p2.jpg\""));

        // A long press opens a part too; an HTML part loads its page.
        View third = strip.getChildAt(2);
        // Only ACTION_DOWN is sent here. Advancing the main looper by a second lets the pending
        // long-press callback fire with no UP event.
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, third.getLeft() + 5, third.getTop() + 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, book.selectedPart);
        assertEquals("file:///android_asset/Classroom/l1.htm", shadowOf(book.lessonWebView).getLastLoadedUrl());
    }

    @Test
    public void soundLinkShowsMediaBarThatPlaysPausesAndCloses() {
        BookViewActivity book = lessonOne();
        // A sound link returns true, so the web view does not navigate. The player starts only
        // after the looper runs.
        assertTrue(link(book, "zalmezo://play/s1.mp3"));
        ShadowLooper.idleMainLooper();
        // Across this test, playState 1 goes with the pause icon, 2 with the play icon, and 3 with
        // the bar hidden after closing.
        assertEquals(1, book.playState);
        assertEquals(View.VISIBLE, book.mediaPlayerLayout.getVisibility());
        assertEquals(R.drawable.baseline_pause_white_48, drawableOf(book.playButton));
        book.playButton.performClick();
        assertEquals(2, book.playState);
        assertEquals(R.drawable.baseline_play_arrow_white_48, drawableOf(book.playButton));
        book.playButton.performClick();
        assertEquals(1, book.playState);
        book.findViewById(R.id.btnClose).performClick();
        assertEquals(3, book.playState);
        assertEquals(View.INVISIBLE, book.mediaPlayerLayout.getVisibility());
    }

    @Test
    public void linksOpenPanelsNoticesAndDrills() {
        BookViewActivity book = lessonOne();
        // A picture link opens the alert panel with an HTML page wrapping the image, not the bare
        // file.
        assertTrue(link(book, "zalmezo://play/pic1.jpg"));
        assertEquals(View.VISIBLE, book.alertDialog.getVisibility());
        assertTrue(shadowOf(book.alertWebView).getLastLoadDataWithBaseURL().data.contains("src=\"pic1.jpg\""));
        book.findViewById(R.id.btnDialogClose).performClick();
        assertEquals(View.GONE, book.alertDialog.getVisibility());

        // An HTML note is loaded into the alert panel by its asset URL rather than as data.
        assertTrue(link(book, "zalmezo://play/note1.htm"));
        assertEquals("file:///android_asset/Classroom/note1.htm", shadowOf(book.alertWebView).getLastLoadedUrl());

        // With a network, a video link shows a notice page that links the file to the online
        // viewer.
        assertTrue(link(book, "zalmezo://play/v1.mp4"));
        assertTrue(shadowOf(book.alertWebView).getLastLoadDataWithBaseURL().data
                .contains("href=\"http://www.lessonhub.example/Viewer/?media=v1.mp4\""));
        // Removing the active network and hiding the panel first means a panel that stays hidden
        // proves the offline path, which shows a toast instead.
        shadowOf(book.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        book.alertDialog.setVisibility(View.GONE);
        assertTrue(link(book, "zalmezo://play/v1.mp4"));
        assertEquals(View.GONE, book.alertDialog.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در اتصال به اینترنت"));

        // Download and .m3u links only show notices; the toasts are matched by their opening
        // words.
        assertTrue(link(book, "zalmezo://download/lesson1.zip"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دانلود فایلهای تمرین"));
        assertTrue(link(book, "zalmezo://play/numbers.m3u"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("پخش و مقایسه فایل صوتی"));

        // An outside link is started as a view intent with its case kept as given.
        assertTrue(link(book, "https://Example.org/Page"));
        assertEquals("https://Example.org/Page", shadowOf(book).getNextStartedActivity().getDataString());
        // The course site's host is matched even when written in mixed case, and the started URL
        // is lower-cased and gains tracking query parameters.
        assertTrue(link(book, "http://www.LessonHub.example/Course"));
        assertTrue(shadowOf(book).getNextStartedActivity().getDataString()
                .startsWith("http://www.lessonhub.example/course/?utm_source=android&utm_medium=LessonHubCourse&"));
        // In-app pages return false, so the web view loads them itself.
        assertFalse(link(book, "http://www.lessonhub.example/inapp/page"));

        // Selecting part 1 first makes the album intent carry SelectedPart 1 next to lesson 0.
        book.openItem(1);
        assertTrue(link(book, "zalmezo://play/album1.m3x"));
        Intent album = shadowOf(book).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("album1.m3x", album.getStringExtra("param"));
        assertEquals(0, album.getIntExtra("SelectedLesson", -1));
        assertEquals(1, album.getIntExtra("SelectedPart", -1));
        assertTrue(link(book, "zalmezo://play/conv1.txt"));
        Intent conv = shadowOf(book).getNextStartedActivity();
        assertEquals(ConvActivity.class.getName(), conv.getComponent().getClassName());
        assertEquals("conv1.txt", conv.getStringExtra("param"));
    }

    /**
     * Searches the view tree depth-first for the first SnackbarContentLayout. It returns null when
     * there is none, which the dismissal check relies on.
     */
    static SnackbarContentLayout snackbar(View view) {
        if (view instanceof SnackbarContentLayout) return (SnackbarContentLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SnackbarContentLayout found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps a pronunciation link, which must start the speech recognizer. It then feeds back one
     * spoken phrase as that activity's result and idles so the snackbar can appear.
     */
    static SnackbarContentLayout answer(BookViewActivity book, String spoken) {
        assertTrue(link(book, "zalmezo://go/pronunciation/td_good_morning1_uk.mp3"));
        Intent recognizer = shadowOf(book).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list(spoken));
        shadowOf(book).receiveResult(recognizer, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return snackbar(book.getWindow().getDecorView());
    }

    @Test
    public void pronunciationResultShowsMatchOrMismatchWithClose() {
        BookViewActivity book = lessonOne();
        // The stored phrase is lower-cased with the hyphen turned into a space, and it counts as a
        // full match.
        SnackbarContentLayout bar = answer(book, "Good-morning");
        assertEquals("good morning", book.pronunciationText);
        assertTrue(bar.getMessageView().getText().toString().contains("[تطابق کامل]"));
        assertEquals("CLOSE", bar.getActionView().getText().toString());
        bar.getActionView().performClick();
        // The dismissal animates, so the looper is advanced a second before checking that the
        // snackbar is gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(snackbar(book.getWindow().getDecorView()));

        // A different phrase gets the mismatch tag in the same snackbar message.
        bar = answer(book, "good evening");
        assertTrue(bar.getMessageView().getText().toString().contains("[عدم تطابق]"));
    }

    @Test
    public void classroomShowsLoadingPageThenClassroomAndWarnsOnLoadError() {
        // Classroom mode hides the parts strip, shows the fab2 back button and first loads a local
        // loading page.
        BookViewActivity book = open(list("<runclassroom>"), list(""), list(""), -1);
        assertEquals(View.GONE, book.findViewById(R.id.lessons_gridView_border).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.fab2).getVisibility());
        assertTrue(page(book).contains("در حال خواندن اطلاعات آموزشگاه مجازی"));
        // After 500 ms the delayed step has replaced the loading page with the classroom URL,
        // which ends in the app's package name.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String classroom = "http://www.lessonhub.example/inapp/?clx=org.zalmezo.oxfordwordskills1demo";
        assertEquals(classroom, shadowOf(book.lessonWebView).getLastLoadedUrl());

        // In-app pages step back through their history before the exit prompt.
        shadowOf(book.lessonWebView).pushEntryToHistory(classroom);
        // With two in-app entries in history, fab2 steps back once instead of leaving, and it also
        // arms the exit.
        shadowOf(book.lessonWebView).pushEntryToHistory("http://www.lessonhub.example/inapp/lesson?clx=2");
        book.findViewById(R.id.fab2).performClick();
        assertEquals(1, shadowOf(book.lessonWebView).getGoBackInvocations());
        assertTrue(book.exitArmed);

        // A minimal main-frame request for the classroom URL; the error object passed with it is
        // null.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(classroom); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        shadowOf(book.lessonWebView).getWebViewClient().onReceivedError(book.lessonWebView, request, null);
        assertTrue(ShadowToast.showedToast("خطا در ورود به آموزشگاه مجازی\nاتصال به شبکه اینترنت را بررسی نمایید."));
        // The load error shows the network warning and disarms the exit, so fab2's earlier press
        // no longer counts toward leaving.
        assertFalse(book.exitArmed);
        // The fab button finishes the activity without any prompt.
        book.findViewById(R.id.fab).performClick();
        assertTrue(book.isFinishing());
    }

    @Test
    public void helpPageShowsHelpText() {
        BookViewActivity book = open(list("<runhelp>"), list(""), list(""), -1);
        assertTrue(page(book).contains("درسها را از فهرست صفحه اصلی انتخاب کنید."));
        // Help pages use the Data/res folder as their base, unlike book pages, which use
        // Classroom.
        assertEquals("file:///android_asset/Data/res/", shadowOf(book.lessonWebView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void reportListsLessonMarksAndDrillScoresWithAverage() {
        // Stores two drill records, for lessons 0 and 1, before the report opens, so the report
        // finds them through QuestionStore.
        QuestionStore store = new QuestionStore(org.robolectric.RuntimeEnvironment.getApplication());
        store.saveRecording(0, 2, list("فلش کارت", "d", "30", "3", "1"));
        store.saveRecording(1, 0, list("شبیه ساز مکالمه", "d", "20", "1", "1"));
        // A "|" in a title becomes a line break in the table. The third entry, with the value
        // "more", is left out of the report.
        BookViewActivity book = open(list("<runreport>"), list("Lesson 1|Greetings", "Lesson 2|Numbers", "سایر درسها"),
                list("✓ date", "✕", "more"), -1);
        String html = page(book);
        assertTrue(html.contains("Lesson 1<br />Greetings</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">✓ date</td>"));
        assertFalse(html.contains(">more<"));
        assertTrue(html.contains("امتیاز کسب شده: 75 % "));
        assertTrue(html.contains("امتیاز کسب شده: 50 % "));
        // The total is the mean of 75 and 50, which is 62.5, and the report shows it as 62.
        assertTrue(html.contains("جمع امتیازات کسب شده: 62 % "));
    }
}
