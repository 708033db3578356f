package app.dictation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.zalmezo.oxfordwordskills1demo.ConvActivity;
import org.zalmezo.oxfordwordskills1demo.R;

/**
 * One row per dialogue line: its speaker (roleA at even indexes, roleB at odd ones), the line and
 * its translation. The checked row, the line being played, is highlighted by its background.
 */
public class ConversationAdapter extends ArrayAdapter<String> {
    public final ConvActivity activity;
    public final List<String> translations;
    public final String roleA;
    public final String roleB;

    public ConversationAdapter(ConvActivity activity, List<String> lines, List<String> translations, String roleA, String roleB) {
        super(activity, 0, lines);
        this.activity = activity;
        this.translations = translations;
        this.roleA = roleA;
        this.roleB = roleB;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.item_conversation, parent, false);
        }
        ((TextView) row.findViewById(R.id.conv_line)).setText(((position % 2 == 0) ? roleA : roleB) + ":  " + getItem(position));
        ((TextView) row.findViewById(R.id.conv_translation)).setText(translations.get(position));
        return row;
    }
}
