/*
 * Lays items out in a row, left to right, and replaces the default smooth scroll with a scroller
 * that ends with the target item at the start edge. Each scroll request builds a new
 * TopSmoothScroller, which asks the enclosing manager for the direction toward the target.
 */
package org.zalmezo.oxfordwordskills1demo;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal LinearLayoutManager whose smooth scroller snaps the target
 * item to the start.
 */

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public class TopSmoothScroller extends LinearSmoothScroller {
        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the enclosing manager gives the direction from its current layout, so
            // the scroll can head toward an item not yet laid out.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getHorizontalSnapPreference() {
            // Only the horizontal preference is overridden, matching the horizontal orientation
            // set in the constructor.
            return SNAP_TO_START;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        // A fresh scroller is made per call because each one is started once for a single target
        // position.
        TopSmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
