/*
 * Supplies the lesson viewer's parts strip with count numbered squares. Each square is a plain
 * TextView built in code rather than inflated from a layout, with centred white text. Binding only
 * writes the 1-based number for its position.
 */
package app.dictation;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The lesson viewer's parts strip: one small item per part showing its number, 1 to count.
 */
public class LessonAdapter2 extends RecyclerView.Adapter<LessonAdapter2.PartHolder> {
    public final int count;

    public LessonAdapter2(int count) {
        this.count = count;
    }

    public static class PartHolder extends RecyclerView.ViewHolder {
        public final TextView number;

        public PartHolder(TextView number) {
            super(number);
            this.number = number;
        }
    }

    @Override
    public PartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView number = new TextView(parent.getContext());
        // Converts 48 dp to pixels by the screen density: a density of 2.0 gives 96 px, and the
        // cast drops any fraction.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        number.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        number.setGravity(Gravity.CENTER);
        number.setTextColor(Color.WHITE);
        number.setTextSize(18);
        return new PartHolder(number);
    }

    @Override
    public void onBindViewHolder(PartHolder holder, int position) {
        // Positions start at 0, so position 2 shows "3".
        holder.number.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
