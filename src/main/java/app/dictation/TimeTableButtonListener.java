/*
 * Starts the study-plan screen with the subject's title, its lesson titles and its lesson details.
 * Unlike the report, it passes the subject's lessonValues under "cValue" rather than the
 * classroom's lesson marks, and it sends no code list or selected lesson.
 */
package app.dictation;

import android.content.Intent;
import android.view.View;

import org.zalmezo.oxfordwordskills1demo.MainActivity;
import org.zalmezo.oxfordwordskills1demo.TimeTableActivity;

/**
 * Opens the study plan with the lesson titles and details.
 */
public class TimeTableButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public TimeTableButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, TimeTableActivity.class);
        intent.putStringArrayListExtra("cTitle", activity.classroom.subject.lessonTitles);
        intent.putStringArrayListExtra("cValue", activity.classroom.subject.lessonValues);
        intent.putExtra("cClassTitle", activity.classroom.subject.title);
        activity.startActivity(intent);
    }
}
