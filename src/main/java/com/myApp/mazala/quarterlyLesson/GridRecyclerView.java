package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that gives GridLayoutAnimationController each child's grid row and column, so a
 * grid layout animation can stagger by position rather than by list order.
 */
public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child,
                                                   ViewGroup.LayoutParams params, int index, int count) {

        LayoutManager layoutManager = getLayoutManager();
        // Without an adapter or a GridLayoutManager, the default list-style parameters from the
        // superclass are used.
        if (getAdapter() != null && layoutManager instanceof GridLayoutManager) {

            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters)
                            params.layoutAnimationParameters;

            if (animationParams == null) {
                // If there are no animation parameters, create new once and assign them to
                // attached layout parameters
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            // Set the number of items in the RecyclerView
            animationParams.count = count;

            // Set the index for the current view
            animationParams.index = index;

            // Get the column count
            final int columns = ((GridLayoutManager) layoutManager).getSpanCount();
            // GridLayoutManager rejects a span count below 1, so the divisions below cannot divide
            // by zero.
            animationParams.columnsCount = columns;
            // and the number of rows by dividing counts, a partial last row included
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Set the column and row for the current View by using modulo
            final int invertedIndex = animationParams.rowsCount * columns - 1 - index;
            // Positions are counted back from the last cell of a full grid, so a partial last row
            // fills from its left. With 10 items and 3 columns, rowsCount is 4. Index 9 gets
            // column 0, row 3; index 3 gets column 0, row 1; index 0 gets column 0, row 0.
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;
        } else {
            // If there is no GridLayoutManager, just set the parameters as usual to a superclass method
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
