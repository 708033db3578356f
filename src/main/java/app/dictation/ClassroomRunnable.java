package app.dictation;

import org.zalmezo.oxfordwordskills1demo.BookViewActivity;

/**
 * Loads the online classroom, an "/inapp" page with the app's package as "clx=", into the lesson
 * viewer once its loading page is shown.
 */
public class ClassroomRunnable implements Runnable {
    public final BookViewActivity activity;

    public ClassroomRunnable(BookViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lessonWebView.loadUrl("http://www.lessonhub.example/inapp/?clx=" + activity.getPackageName());
    }
}
