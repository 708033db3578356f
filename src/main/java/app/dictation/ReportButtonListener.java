/*
 * Starts the lesson viewer in report mode with the single code "<runreport>". It passes the
 * subject's lesson titles and the classroom's lesson marks as two parallel lists, which the viewer
 * reads by the same index.
 */
package app.dictation;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.zalmezo.oxfordwordskills1demo.BookViewActivity;
import org.zalmezo.oxfordwordskills1demo.MainActivity;

/**
 * Opens the report: the lesson titles and their visit marks, read by the same index.
 */
public class ReportButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReportButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> codes = new ArrayList<String>();
        codes.add("<runreport>");
        Intent intent = new Intent(activity, BookViewActivity.class);
        intent.putStringArrayListExtra("cCode", codes);
        intent.putStringArrayListExtra("cTitle", activity.classroom.subject.lessonTitles);
        intent.putStringArrayListExtra("cValue", activity.classroom.lessonNames);
        intent.putExtra("cClassTitle", activity.classroom.subject.title);
        // -1 selects no lesson; the tests open the classroom and help screens with -1 as well.
        intent.putExtra("SelectedLesson", -1);
        activity.startActivity(intent);
    }
}
