/*
 * Grid layout manager for D-pad navigation. Before each focus search it toggles the focusability
 * of two optional side views. When the default search fails, it computes the neighbouring position
 * from the span count and orientation and returns the view laid out there. Each item counts as one
 * slot. A one-step move must stay within its line, and a span-sized move must land inside the item
 * count; otherwise focus stays on the current item.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvozo.android.ColorTvSdk;

public class FixedFocusGridGridLayoutManager extends ScrollingListenableGridLayoutManager {
    private View leftFocusView;
    private View rightFocusView;

    public FixedFocusGridGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // The left view is adjusted only while the first item is visible. It becomes focusable
        // only for a left move, so pressing left from the first column can reach it.
        if (leftFocusView != null && findFirstVisibleItemPosition() == 0) {
            leftFocusView.setFocusable(direction == View.FOCUS_LEFT);
        }

        if (rightFocusView != null) {
            // The right view is unfocusable for a right move and focusable for every other
            // direction.
            rightFocusView.setFocusable(!(direction == View.FOCUS_RIGHT));
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The base result only acts as a gate: if it is null, null is returned. Otherwise the view
        // at the computed target replaces it. Example: 4 spans in a vertical grid, focus on
        // position 7, right: 7 % 4 = 3, and 3 + 1 = 4 is past the row, so the target is 7 and
        // focus stays put.
        View searchFailedView = super.onFocusSearchFailed(focused, direction, recycler, state);
        View view = null;
        if (searchFailedView != null) {
            try {
                int currentPosition = getPosition(focused);
                int targetPosition = findTargetPosition(currentPosition, direction);
                // findViewByPosition returns null when the target is not laid out, and null is
                // what gets returned then.
                view = findViewByPosition(targetPosition);
            } catch (Exception e) {
                if (ColorTvSdk.isDebugMode()) {
                    e.printStackTrace();
                }
            }
        }

        return view;
    }

    protected int findTargetPosition(int currentPosition, int direction) {
        int step = getDirectionalStep(direction);

        // Example: 3 spans, 8 items, focus on 6, down: step 3 gives 9, which is not below 8, so 6
        // is kept.
        return isOutOfBounds(currentPosition, step) ? currentPosition : currentPosition + step;
    }

    /**
     * In a vertical grid a row holds spanCount items, so up and down move by spanCount and left
     * and right move by one. A horizontal grid swaps these. Any other direction gives 0, and the
     * position is then kept.
     */
    protected int getDirectionalStep(int direction) {
        int spanCount = getSpanCount();
        int orientation = getOrientation();
        int step = 0;

        if (orientation == GridLayoutManager.VERTICAL) {
            switch (direction) {
                case View.FOCUS_UP:
                    step = -spanCount;
                    break;
                case View.FOCUS_DOWN:
                    step = spanCount;
                    break;
                case View.FOCUS_LEFT:
                    step = -1;
                    break;
                case View.FOCUS_RIGHT:
                    step = 1;
                    break;
                default:
                    step = 0;
                    break;
            }
        } else if (orientation == GridLayoutManager.HORIZONTAL) {
            switch (direction) {
                case View.FOCUS_UP:
                    step = -1;
                    break;
                case View.FOCUS_DOWN:
                    step = 1;
                    break;
                case View.FOCUS_LEFT:
                    step = -spanCount;
                    break;
                case View.FOCUS_RIGHT:
                    step = spanCount;
                    break;
                default:
                    step = 0;
                    break;
            }
        }

        return step;
    }

    /**
     * The second parameter is the step from getDirectionalStep, not a direction constant.
     */
    private boolean isOutOfBounds(int currentPosition, int direction) {
        int spanCount = getSpanCount();
        boolean outOfBounds = false;

        if (Math.abs(direction) == 1) {
            // a single step has to stay within the spans of the current line
            int targetColumnPosition = (currentPosition % spanCount) + direction;
            if (targetColumnPosition < 0 || targetColumnPosition >= spanCount) {
                outOfBounds = true;
            }
        } else {
            int targetPosition = currentPosition + direction;
            // A longer step must land inside the list.
            outOfBounds = !(targetPosition >= 0 && targetPosition < getItemCount());
        }

        return outOfBounds;
    }

    public void setLeftFocusView(View leftFocusView) {
        this.leftFocusView = leftFocusView;
    }

    public void setRightFocusView(View rightFocusView) {
        this.rightFocusView = rightFocusView;
    }
}
