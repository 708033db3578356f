/*
 * Sends the share button and drawer item straight to MainActivity.shareClassroom. The clicked view
 * is never read, so the drawer's null view is fine.
 */
package app.dictation;

import android.view.View;

import org.zalmezo.oxfordwordskills1demo.MainActivity;

/**
 * The main screen's share button and drawer item: MainActivity.shareClassroom.
 */
public class ShareButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShareButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.shareClassroom(activity);
    }
}
