package app.dictation;

import android.view.View;

import org.zalmezo.oxfordwordskills1demo.MainActivity;

/**
 * Opens the site of the computer edition, which the app's notices send users to.
 */
public class WindowsButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public WindowsButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openUrl("http://www.lessonhub.example/Course", true);
    }
}
