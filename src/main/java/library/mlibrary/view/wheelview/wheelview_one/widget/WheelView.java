/*
 * Shows a ListView exactly mWheelSize rows tall, padded by setWheelSize with wheelSize / 2
 * unselectable spacer rows at each end so the first and last items can reach the middle row. When
 * scrolling stops, settle finds the row crossing the vertical middle and selects or re-centres it;
 * every scroll recolours rows. select stores mSelected, centres the item with toMiddle and
 * recolours. When reporting, it also calls the listener and gives the joined wheel the list mapped
 * from the item. The joined wheel then selects and reports its own first item, so a chain of
 * joined wheels updates in turn.
 */
package library.mlibrary.view.wheelview.wheelview_one.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;

/**
 * A wheel of wheelSize visible rows whose middle row is the selection. Scrolling snaps the row
 * nearest the middle into it and reports it; tapping a row selects it. A joined wheel gets the
 * list joinDatas maps the selected item to.
 */
public class WheelView<T> extends ListView {
    private static final int COLOR_NORMAL = 0xFF999999;

    /**
     * Kept so a later setWheelSize can remove the spacers it added before.
     */
    private final List<View> mSpacers = new ArrayList<>();
    private List<T> mList = new ArrayList<>();
    private ArrayWheelAdapter<T> mAdapter;
    private OnWheelItemSelectedListener<T> mListener;
    private WheelViewStyle mStyle = new WheelViewStyle();
    /**
     * mSelected is -1 when there is no item.
     */
    private int mWheelSize, mSelected = -1;
    private WheelView mJoinWheel;
    /**
     * Keyed by this wheel's items; each value becomes the joined wheel's data.
     */
    private HashMap<T, ? extends List> mJoinDatas;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping waits for the idle state, so it runs once after a fling or drag has
                // stopped.
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshColors();
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the header spacers; the range check leaves out spacer rows
                // at either end.
                int index = position - getHeaderViewsCount();
                if (index >= 0 && index < mList.size()) {
                    select(index, true);
                }
            }
        });
        setWheelSize(3);
    }

    /** Number of visible rows; the empty rows above and below let every item reach the middle. */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        for (View spacer : mSpacers) {
            removeHeaderView(spacer);
            removeFooterView(spacer);
        }
        mSpacers.clear();
        // Integer division: wheelSize 5 and wheelSize 4 both give 2 spacers above and 2 below.
        for (int i = 0; i < wheelSize / 2; i++) {
            WheelItem header = new WheelItem(getContext());
            WheelItem footer = new WheelItem(getContext());
            addHeaderView(header, null, false);
            addFooterView(footer, null, false);
            mSpacers.add(header);
            mSpacers.add(footer);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an exact one: at density 2.0, rows are 90 px, so
        // 3 rows give 270 px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(WheelItem.rowHeight(getContext()) * mWheelSize, MeasureSpec.EXACTLY));
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        // Hands over the current list so data set before the adapter is shown at once.
        adapter.setWheelData(mList);
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        mList = data;
        if (mAdapter != null) {
            mAdapter.setWheelData(data);
        }
        // Selection goes back to the first item without a report.
        mSelected = data.isEmpty() ? -1 : 0;
        toMiddle(0);
    }

    /** Puts the item at position in the middle without reporting it. */
    @Override
    public void setSelection(int position) {
        select(position, false);
    }

    private void select(int position, boolean report) {
        mSelected = position;
        toMiddle(position);
        refreshColors();
        if (!report) {
            return;
        }
        T item = mList.get(position);
        if (mListener != null) {
            mListener.onItemSelected(position, item);
        }
        if (mJoinWheel != null && mJoinDatas != null) {
            List joined = mJoinDatas.get(item);
            // An item with no entry gives an empty list, so the joined wheel is cleared rather
            // than left with the previous items.
            mJoinWheel.setWheelData(joined != null ? joined : new ArrayList());
            if (!mJoinWheel.mList.isEmpty()) {
                mJoinWheel.select(0, true);
            }
        }
    }

    /** The spacer rows above the item fill the rows above the middle one. */
    private void toMiddle(int position) {
        int spacers = getHeaderViewsCount();
        // With 2 header spacers and 90 px rows, item 3 becomes list position 5 with its top 180 px
        // down, the third of five rows.
        setSelectionFromTop(position + spacers, spacers * WheelItem.rowHeight(getContext()));
    }

    private View middleRow() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The bottom test is strict, so a row ending exactly at the middle is passed over and
            // at most one row matches.
            if (child.getTop() <= middle && child.getBottom() > middle) {
                return child;
            }
        }
        return null;
    }

    private void settle() {
        View row = middleRow();
        if (row == null || mList.isEmpty()) {
            return;
        }
        // The clamp maps a spacer in the middle to the nearest item: a header gives a negative
        // index, so 0, and a footer gives the last item.
        int index = Math.max(0, Math.min(mList.size() - 1, getPositionForView(row) - getHeaderViewsCount()));
        if (index != mSelected) {
            select(index, true);
        } else {
            // Same item: only re-centres, snapping a partly scrolled row back into place.
            toMiddle(index);
        }
    }

    private void refreshColors() {
        View middle = middleRow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WheelItem) {
                ((WheelItem) child).setTextColor(child == middle ? mStyle.selectedTextColor : COLOR_NORMAL);
            }
        }
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        refreshColors();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /** The wheel that shows the list joinDatas maps this wheel's selection to. */
    public void join(WheelView wheelView) {
        mJoinWheel = wheelView;
    }

    public void joinDatas(HashMap<T, ? extends List> linkedData) {
        mJoinDatas = linkedData;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int selectedTextColor = Color.BLACK;
    }
}
