/*
 * Adds row clicks and visible-position helpers to the support RecyclerView. The first call to
 * setOnItemClickListener gives every attached row one shared click listener, which turns the
 * clicked view into its adapter position. Rows attached later get it from an attach listener. The
 * position helpers cast the layout manager to LinearLayoutManager, which GridLayoutManager
 * extends, so they need one of those managers to be set.
 */
package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with row clicks and the visible positions of its LinearLayoutManager (or
 * GridLayoutManager).
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Makes sure the attach listener is added only once, however often the click listener is
     * replaced.
     */
    private boolean mRowClicksOn;

    /**
     * One shared instance serves every row; the row is found from the clicked view.
     */
    private final View.OnClickListener mRowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            // Positions of NO_POSITION, such as for a row being removed, are skipped, as are
            // clicks made with no listener set.
            if (position != NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rows get the click listener as they are attached. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (!mRowClicksOn) {
            mRowClicksOn = true;
            addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // This replaces any click listener set on the row view itself.
                    view.setOnClickListener(mRowClick);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // Detached rows, which may be recycled, lose the listener.
                    view.setOnClickListener(null);
                }
            });
            // Rows already attached fire no attach event, so they get the listener here.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setOnClickListener(mRowClick);
            }
        }
        // Passing null leaves the rows clickable, but their clicks then do nothing.
        mOnItemClickListener = listener;
    }

    private LinearLayoutManager linearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    public int getFirstVisiblePosition() {
        // Returns NO_POSITION when no item is visible.
        return linearLayoutManager().findFirstVisibleItemPosition();
    }

    public int getFirstCompleteVisiblePosition() {
        return linearLayoutManager().findFirstCompletelyVisibleItemPosition();
    }

    public int getLastCompleteVisiblePosition() {
        return linearLayoutManager().findLastCompletelyVisibleItemPosition();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        linearLayoutManager().scrollToPositionWithOffset(position, offset);
    }
}
