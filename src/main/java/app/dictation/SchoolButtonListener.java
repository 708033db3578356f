/*
 * Sends the school button and drawer item straight to MainActivity.openClassroom. The clicked view
 * is never read, so the drawer's null view is fine.
 */
package app.dictation;

import android.view.View;

import org.zalmezo.oxfordwordskills1demo.MainActivity;

/**
 * The main screen's school button and drawer item: MainActivity.openClassroom.
 */
public class SchoolButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public SchoolButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openClassroom(activity);
    }
}
