/*
 * Scales each visible menu row by how far its centre is from the list's vertical middle. The scale
 * is worked out again after each completed layout and each vertical scroll, the two points at
 * which rows move here.
 */
package net.ralsadex.telegramwatch.ui.adapters.layoutmanagers;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Menu list for round watches: rows shrink towards the top and bottom edges, following the round
 * screen, and are full size in the centre.
 */
public class MenuLayoutManager extends LinearLayoutManager {
    /**
     * Scale of a row whose centre is half the list height or more from the middle; a row exactly
     * in the middle gets 1.
     */
    private static final float MIN_SCALE = 0.7f;

    public MenuLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        // The height is 0 before the list is measured, and returning then avoids dividing by zero
        // below.
        float middle = getHeight() / 2f;
        if (middle <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMiddle = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // Distance runs from 0 to 1. For a list 400 high (middle 200), a row centred at 100
            // gets 0.5 and a scale of 1 - 0.3 * 0.5 = 0.85. Rows at or past an edge are clamped to
            // 1 and get 0.7.
            float distance = Math.min(1f, Math.abs(middle - childMiddle) / middle);
            float scale = 1f - (1f - MIN_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
