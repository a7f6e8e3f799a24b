/*
 * Sizes and draws dividers around RecyclerView children from one drawable. getItemOffsets reserves
 * the space and onDraw paints into it for each attached child, taking margins and vertical
 * translation into account. In VERTICAL_LIST mode each row gets a full-width line below it. In
 * GRID_LIST mode each cell gets a line below it and another on its right.
 */
package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable below every row (VERTICAL_LIST), or below and right of every cell
 * (GRID_LIST), using its intrinsic height and width as thickness.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = 1;
    public static final int GRID_LIST = 2;

    private final int mOrientation;
    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this(orientation, divider);
    }

    public DividerItemDecoration(int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom gap is the drawable's intrinsic height in both modes; the right gap is its
        // intrinsic width, in grid mode only.
        outRect.set(0, 0, mOrientation == GRID_LIST ? mDivider.getIntrinsicWidth() : 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int height = mDivider.getIntrinsicHeight();
        int width = mDivider.getIntrinsicWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins and translation are included so the divider stays with a row while it
            // animates.
            int top = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            if (mOrientation == GRID_LIST) {
                int left = child.getLeft() - lp.leftMargin;
                int right = child.getRight() + lp.rightMargin;
                // The bottom line runs on by one divider width past the cell's right edge to fill
                // the corner: a cell spanning 0..100 with a width of 2 gets a line spanning
                // 0..102.
                mDivider.setBounds(left, bottom, right + width, bottom + height);
                mDivider.draw(c);
                // The right-hand line spans the cell's height, from its top to its bottom.
                mDivider.setBounds(right, top, right + width, bottom);
                mDivider.draw(c);
            } else {
                // In list mode the line ignores the child's own left and right and spans the
                // parent width inside its padding.
                mDivider.setBounds(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(), bottom + height);
                mDivider.draw(c);
            }
        }
    }
}
