package app.dictation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.zalmezo.oxfordwordskills1demo.MainActivity;
import org.zalmezo.oxfordwordskills1demo.R;

/**
 * The main screen's lesson rows: the title ("|" starts a new line), its visit mark and the icon
 * of its category, a drawable of that name.
 */
public class LessonAdapter extends ArrayAdapter<String> {
    public final MainActivity activity;
    public final List<String> names;
    public final List<String> categories;

    public LessonAdapter(MainActivity activity, List<String> titles, List<String> names, List<String> categories) {
        super(activity, 0, titles);
        this.activity = activity;
        this.names = names;
        this.categories = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.item_lesson, parent, false);
        }
        ((TextView) row.findViewById(R.id.lesson_title)).setText(getItem(position).replace("|", "\n"));
        // The marks are rebuilt on resume, so they may still be missing on the first layout.
        ((TextView) row.findViewById(R.id.lesson_mark)).setText(position < names.size() ? names.get(position) : "");
        int icon = position < categories.size()
                ? activity.getResources().getIdentifier(categories.get(position), "drawable", activity.getPackageName()) : 0;
        ((ImageView) row.findViewById(R.id.lesson_icon)).setImageResource(icon);
        return row;
    }
}
