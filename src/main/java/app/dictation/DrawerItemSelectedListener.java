/*
 * Routes a drawer menu choice to the same click listener that the main screen's button uses and
 * calls it with a null view, or starts the speech screen directly for the speech item. The drawer
 * is closed afterwards in every case. A fresh listener is built on each selection and holds only
 * the activity, so selections share no state.
 */
package app.dictation;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.zalmezo.oxfordwordskills1demo.MainActivity;
import org.zalmezo.oxfordwordskills1demo.R;
import org.zalmezo.oxfordwordskills1demo.SpeechActivity;

/**
 * The drawer menu: each item does what its main screen button does, the speech item opens the
 * speech practice, then the drawer closes.
 */
public class DrawerItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public DrawerItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Stays null for the speech item and for any id that matches no branch, so only the
        // closing step runs for those.
        View.OnClickListener listener = null;
        if (id == R.id.nav_school) {
            listener = new SchoolButtonListener(activity);
        } else if (id == R.id.nav_help) {
            listener = new HelpButtonListener(activity);
        } else if (id == R.id.nav_timetable) {
            listener = new TimeTableButtonListener(activity);
        } else if (id == R.id.nav_report) {
            listener = new ReportButtonListener(activity);
        } else if (id == R.id.nav_windows) {
            listener = new WindowsButtonListener(activity);
        } else if (id == R.id.nav_share) {
            listener = new ShareButtonListener(activity);
        } else if (id == R.id.nav_speech) {
            activity.startActivity(new Intent(activity, SpeechActivity.class));
        }
        if (listener != null) {
            // None of the button listeners built here reads its view argument, so passing null is
            // enough.
            listener.onClick(null);
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled, so the navigation view shows it as selected.
        return true;
    }
}
