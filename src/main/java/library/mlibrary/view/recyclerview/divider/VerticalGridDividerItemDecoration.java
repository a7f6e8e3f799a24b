/*
 * Gives a vertical GridLayoutManager list dividers from one drawable. getItemOffsets reserves
 * space beside and below each cell, and onDraw paints the drawable into that space. Both use
 * spanCount and inLastRow, so the space and the paint agree on which edges get a divider. The
 * drawable's intrinsic width is the gap between columns and its intrinsic height the gap between
 * rows. Instances are made only through Builder, which loads the drawable from a resource id and
 * can turn on the divider under the last row.
 */
package library.mlibrary.view.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers of a vertical grid: between columns and between rows, and below the last row only
 * if showLastDivider was set. The drawable's intrinsic width and height are the thickness.
 */
public class VerticalGridDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Shared by measuring and drawing; its intrinsic width and height are read on every layout and
     * draw pass.
     */
    private final Drawable mDivider;
    private final boolean mShowLastDivider;

    private VerticalGridDividerItemDecoration(Drawable divider, boolean showLastDivider) {
        mDivider = divider;
        mShowLastDivider = showLastDivider;
    }

    /**
     * Casts without checking, so a RecyclerView whose layout manager is not a GridLayoutManager
     * throws ClassCastException here.
     */
    private static int spanCount(RecyclerView parent) {
        return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
    }

    /**
     * The last row holds count % span items, or a full span when that remainder is 0. With count
     * 10 and span 3 the last row starts at 9, so only position 9 is in it. With count 9 it starts
     * at 6, so positions 6 to 8 are in it.
     */
    private boolean inLastRow(int position, int count, int span) {
        return position >= count - (count % span == 0 ? span : count % span);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int span = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        int column = position % span;
        int width = mDivider.getIntrinsicWidth();
        // Each cell gives up the same share of the column dividers, so columns stay equally wide.
        boolean bottom = mShowLastDivider || !inLastRow(position, state.getItemCount(), span);
        // Width 12 and span 3 give insets left/right of 0/8, 4/4 and 8/0 for columns 0, 1 and 2.
        // Every cell loses 8 in total, and each touching pair of right and left insets adds up to
        // 12.
        outRect.set(column * width / span, 0, width - (column + 1) * width / span,
                bottom ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int span = spanCount(parent);
        int count = state.getItemCount();
        int width = mDivider.getIntrinsicWidth();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Adding the translation makes the divider follow rows that an item animation is
            // shifting.
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            if (mShowLastDivider || !inLastRow(position, count, span)) {
                // The row divider runs past the cell's right edge by one column gap, filling the
                // corner where the column and row gaps cross.
                mDivider.setBounds(child.getLeft(), bottom, child.getRight() + width, bottom + height);
                mDivider.draw(c);
            }
            // Columns other than the last get a vertical bar on their right. It stops at bottom,
            // where the row divider begins.
            if (position % span < span - 1) {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + width, bottom);
                mDivider.draw(c);
            }
        }
    }

    public static class Builder {
        private final Context mContext;
        private Drawable mDivider;
        private boolean mShowLastDivider;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder showLastDivider() {
            mShowLastDivider = true;
            return this;
        }

        public Builder drawable(int drawableRes) {
            mDivider = ContextCompat.getDrawable(mContext, drawableRes);
            return this;
        }

        /**
         * Takes the builder's values as they are at this call.
         */
        public VerticalGridDividerItemDecoration build() {
            return new VerticalGridDividerItemDecoration(mDivider, mShowLastDivider);
        }
    }
}
