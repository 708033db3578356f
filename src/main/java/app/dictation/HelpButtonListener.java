package app.dictation;

import android.view.View;

import org.zalmezo.oxfordwordskills1demo.MainActivity;

/**
 * The main screen's help button and drawer item: MainActivity.openHelp.
 */
public class HelpButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public HelpButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.openHelp(activity);
    }
}
