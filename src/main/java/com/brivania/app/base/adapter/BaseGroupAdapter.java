/*
 * Adds section headers that are not adapter rows. When the adapter attaches to a RecyclerView, a
 * HeaderDecoration joins it; it reserves space above each group's first row and paints header
 * views into that space. getHeader builds header views lazily and caches them by group id in
 * mHeaders, and any full data-set change empties that cache so headers are rebuilt and rebound.
 * Rows of one group must be adjacent, because separate runs with the same header string share one
 * id and one cached header.
 */
package com.brivania.app.base.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/** BaseAdapter whose rows are grouped by getHeaderString; each group's first row gets a (sticky) header drawn above it. */
public abstract class BaseGroupAdapter<G extends RecyclerView.ViewHolder, H extends RecyclerView.ViewHolder, T> extends BaseAdapter<H, T> {
    /**
     * Only a full notifyDataSetChanged clears this cache, including the ones sent by
     * notifyDataSetChangedHandler and addHandler. Range notifications leave it as it is.
     */
    private final LongSparseArray<G> mHeaders = new LongSparseArray<>();
    private final HeaderDecoration mHeaderDecoration = new HeaderDecoration();

    public BaseGroupAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Drops every cached header, so the next decoration pass rebuilds and rebinds each
                // one from the current data.
                mHeaders.clear();
            }
        });
    }

    public abstract View createGroupItemView(ViewGroup parent, int viewType);

    protected abstract G createGroupHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindHeaderViewHolder(G holder, int position);

    public abstract String getHeaderString(int position);

    /**
     * Groups are compared by the hash of the header string, so getHeaderString must not return
     * null. Two strings with equal hashes count as one group.
     */
    public long getHeaderId(int position) {
        return getHeaderString(position).hashCode();
    }

    /**
     * Returning false for a row removes both its reserved space and its sticky header.
     */
    public boolean showHeader(int position) {
        return true;
    }

    private boolean hasHeader(int position) {
        // A row starts a group when it is the first row or its id differs from the row above. For
        // example, ids A, A, B give headers at positions 0 and 2 only.
        return showHeader(position) && (position == 0 || getHeaderId(position) != getHeaderId(position - 1));
    }

    /** The bound, measured header of the group of position (built once per group). */
    private View getHeader(RecyclerView parent, int position) {
        long id = getHeaderId(position);
        G holder = mHeaders.get(id);
        if (holder == null) {
            // The row's view type is passed on, so a subclass can build a different header layout
            // for each type.
            int viewType = getItemViewType(position);
            View view = createGroupItemView(parent, viewType);
            holder = createGroupHolder(parent, view, viewType);
            InjectUtil.inject(holder, view);
            onBindHeaderViewHolder(holder, position);
            // The header is never attached to the RecyclerView, so it is measured by hand. For a
            // MATCH_PARENT header, a 1080 px layout manager width with 16 px padding on each side
            // gives an exact width of 1048 px. The height follows the layout params with no limit.
            int width = View.MeasureSpec.makeMeasureSpec(parent.getLayoutManager().getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(height, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height));
            // Laying out at the origin gives the view a size for getHeight and draw; onDrawOver
            // moves the canvas to the real position instead.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mHeaders.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The decoration follows the adapter: it is added on attach and removed on detach.
        recyclerView.addItemDecoration(mHeaderDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(mHeaderDecoration);
    }

    /** Leaves room above each group's first row and draws the headers there; the top one sticks until the next pushes it up. */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A child that is being removed can report NO_POSITION, and it gets no header space.
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                // A 48 px header pushes the first row of its group 48 px down, and onDrawOver
                // paints the header into that band.
                outRect.top = getHeader(parent, position).getHeight();
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // The topmost visible child always draws its group's header, even in the middle of
                // a group. Other children draw one only when they start a group.
                boolean sticky = i == 0 && position != RecyclerView.NO_POSITION && showHeader(position);
                if (!sticky && (position == RecyclerView.NO_POSITION || !hasHeader(position))) {
                    continue;
                }
                View header = getHeader(parent, position);
                // By default the header sits just above the child, in the space getItemOffsets
                // reserved.
                int y = child.getTop() - header.getHeight();
                if (sticky) {
                    // The header never rises above the top padding, so it stays pinned while its
                    // group scrolls under it.
                    y = Math.max(parent.getPaddingTop(), y);
                    // the next group's header pushes the sticky one up
                    for (int j = 1; j < parent.getChildCount(); j++) {
                        int p = parent.getChildAdapterPosition(parent.getChildAt(j));
                        if (p != RecyclerView.NO_POSITION && getHeaderId(p) != getHeaderId(position) && hasHeader(p)) {
                            // The sticky header may not overlap the next group's header. With the
                            // next child's top at 100, its header 40 high and this header 40 high,
                            // y is at most 20, so the two slide up together.
                            y = Math.min(y, parent.getChildAt(j).getTop() - getHeader(parent, p).getHeight() - header.getHeight());
                            // Only the first following group matters, because later ones sit lower
                            // on screen.
                            break;
                        }
                    }
                }
                // Save and restore keep this translation from carrying over into the next header's
                // drawing.
                c.save();
                c.translate(parent.getPaddingLeft(), y);
                header.draw(c);
                c.restore();
            }
        }
    }
}
