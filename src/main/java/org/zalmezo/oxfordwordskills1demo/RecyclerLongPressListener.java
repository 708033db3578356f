/*
 * Turns touches on a RecyclerView into item callbacks through a GestureDetector that sees every
 * event offered for interception. Its onLongPress hook reports the child under a held finger.
 * onInterceptTouchEvent reports the child under a completed tap. Both paths pass the child view
 * and its adapter position to the same listener, and the touch listener never consumes an event.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends long presses on RecyclerView children to the listener.
 */
public class RecyclerLongPressListener implements RecyclerView.OnItemTouchListener {
    public final GestureDetector gestureDetector;
    public final ItemLongClickListener listener;

    public RecyclerLongPressListener(Context context, final RecyclerView recyclerView, ItemLongClickListener listener) {
        this.listener = listener;
        // The callback uses the constructor's recyclerView and listener parameters as captured
        // values, not the fields.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // without a known adapter position, and that value is passed on unchanged.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report a tap-up as handled.
                // That is what lets onInterceptTouchEvent call the listener for a tap.
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemLongClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves scrolling and child clicks to the RecyclerView, so the detector
        // only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    /**
     * Declares no methods of its own; the callback comes from BookViewActivity.ItemLongClickHandler.
     */
    public interface ItemLongClickListener extends BookViewActivity.ItemLongClickHandler {
    }
}
