/*
 * Wraps a snackbar action so that the given listener runs first with the clicked view, and the
 * snackbar is dismissed once it returns. If the listener throws, the snackbar is not dismissed.
 */
package widgets;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar's action: runs the given listener, then dismisses the snackbar.
 */
public class SnackbarActionListener implements View.OnClickListener {
    public final Snackbar snackbar;
    public final View.OnClickListener listener;

    public SnackbarActionListener(Snackbar snackbar, View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
        snackbar.dismiss();
    }
}
