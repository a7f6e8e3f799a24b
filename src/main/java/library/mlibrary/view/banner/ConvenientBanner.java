/*
 * Wraps a ViewPager and a row of indicator dots in a RelativeLayout. With looping on and more than
 * one page, the caller's adapter is wrapped in LoopAdapter, which repeats it LOOPS times, and the
 * pager starts in the middle; realPosition and setCurrentItem translate between pager positions
 * and the caller's positions. Automatic turning reposts mTurn, paused by a touch or by detaching
 * and resumed on release or on attaching. The indicator shows one dot per page and is re-marked on
 * each page selection.
 */
package library.mlibrary.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A ViewPager with an optional dot indicator, endless looping and automatic turning. Positions
 * given to and reported by it are always positions of the adapter set in setAdapter.
 */
public class ConvenientBanner extends RelativeLayout {
    /**
     * Number of copies of the real pages; starting in the middle leaves count * 5000 pages to
     * swipe in each direction.
     */
    private static final int LOOPS = 10000;

    public enum PageIndicatorAlign {
        /**
         * Each constant carries the RelativeLayout rule it adds to the indicator's layout params.
         */
        BOTTOM(ALIGN_PARENT_BOTTOM), CENTER_HORIZONTAL(RelativeLayout.CENTER_HORIZONTAL);

        private final int mRule;

        PageIndicatorAlign(int rule) {
            mRule = rule;
        }
    }

    public enum PageIndicatorOrientation {
        HORIZONTAL(LinearLayout.HORIZONTAL);

        private final int mOrientation;

        PageIndicatorOrientation(int orientation) {
            mOrientation = orientation;
        }
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private int[] mIndicatorIds;
    /**
     * mTurning stays true once startTurning is called, so touches and re-attaching resume the
     * turning.
     */
    private boolean mCanLoop, mTurning;
    private long mTurningTime;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // Reads the pager's current adapter, so with looping the count is count * LOOPS and
            // the step wraps to 0 only after the last copy; without looping the last page is
            // followed by the first.
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts itself every mTurningTime even when there is nothing to turn.
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Fragment pages are added to the pager by its id.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        addView(mIndicator);
        // Default placement: bottom of the banner, centered horizontally.
        setPageIndicatorAlign(PageIndicatorAlign.BOTTOM, PageIndicatorAlign.CENTER_HORIZONTAL);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    // Positions reach the outer listener already mapped to the caller's adapter.
                    mListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectIndicator(realPosition(position));
                if (mListener != null) {
                    mListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        applyAdapter();
    }

    public void setCanLoop(boolean canLoop) {
        // Only a real change re-applies the adapter, which also moves a looping pager back to its
        // middle.
        if (mCanLoop != canLoop) {
            mCanLoop = canLoop;
            if (mAdapter != null) {
                applyAdapter();
            }
        }
    }

    /**
     * Needs mAdapter set. E.g. 3 pages with looping start at item 15000, and 15000 % 3 = 0, so the
     * first real page shows; as LOOPS is even, count * LOOPS / 2 is always a multiple of count.
     */
    private void applyAdapter() {
        int count = mAdapter.getCount();
        if (mCanLoop && count > 1) {
            mViewPager.setAdapter(new LoopAdapter(mAdapter));
            mViewPager.setCurrentItem(count * LOOPS / 2, false);
        } else {
            mViewPager.setAdapter(mAdapter);
        }
        // Before setPageIndicator there are no dots, so this marks nothing and never reads
        // mIndicatorIds.
        selectIndicator(realPosition(mViewPager.getCurrentItem()));
    }

    private boolean looping() {
        return mViewPager.getAdapter() instanceof LoopAdapter;
    }

    private int realPosition(int position) {
        // Maps a pager position to the caller's page, e.g. 15004 % 3 = 1.
        return looping() ? position % mAdapter.getCount() : position;
    }

    public void setCurrentItem(int item) {
        if (looping()) {
            int current = mViewPager.getCurrentItem();
            // Stays in the current copy: with 3 pages at 15004, item 2 goes to 15004 - 1 + 2 =
            // 15005.
            mViewPager.setCurrentItem(current - current % mAdapter.getCount() + item);
        } else {
            mViewPager.setCurrentItem(item);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** indicatorDrawableIds: {not selected, selected}; one dot per page. */
    public void setPageIndicator(int[] indicatorDrawableIds, int pageCount) {
        // The array needs at least two entries, and dot i is marked for real position i, so
        // pageCount matches the adapter's count.
        mIndicatorIds = indicatorDrawableIds;
        mIndicator.removeAllViews();
        // 4 dp in pixels, e.g. 8 px at density 2.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, padding, padding, padding);
            mIndicator.addView(dot);
        }
        // Marks the current page at once instead of waiting for the next page change.
        selectIndicator(realPosition(mViewPager.getCurrentItem()));
    }

    /**
     * Each dot gets entry 1 when it is the given position and entry 0 otherwise; a position beyond
     * the dots leaves all of them unselected.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(mIndicatorIds[i == position ? 1 : 0]);
        }
    }

    public void setPageIndicatorVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPageIndicatorAlign(PageIndicatorAlign vertical, PageIndicatorAlign horizontal) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both arguments are rules of the same enum, so any two constants can be combined.
        lp.addRule(vertical.mRule);
        lp.addRule(horizontal.mRule);
        mIndicator.setLayoutParams(lp);
    }

    public void setPageIndicatorOrientation(PageIndicatorOrientation orientation) {
        mIndicator.setOrientation(orientation.mOrientation);
    }

    public void setPageIndicatorBacground(int resId) {
        mIndicator.setBackgroundResource(resId);
    }

    /** Turns to the next page every intervalMs, pausing while the banner is touched or detached. */
    public void startTurning(long intervalMs) {
        mTurningTime = intervalMs;
        mTurning = true;
        // Drops a pending turn so a second startTurning never leaves two chains posted.
        removeCallbacks(mTurn);
        postDelayed(mTurn, intervalMs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A press pauses turning; release or cancel restarts the full interval, so no turn comes
        // right after the finger lifts.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mTurn);
            if (mTurning && action != MotionEvent.ACTION_DOWN) {
                postDelayed(mTurn, mTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning is resumed only if startTurning was called; a fresh full interval starts.
        if (mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted turn while detached; onAttachedToWindow resumes it.
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    /** Repeats the pages of the given adapter LOOPS times, so the pager can be swiped endlessly. */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mInner;

        LoopAdapter(PagerAdapter inner) {
            mInner = inner;
            // Forwards the inner adapter's change notifications so the pager refreshes when the
            // caller's data changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return mInner.getCount() * LOOPS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each pager position maps to real page position % count, so all copies are served by
            // the inner adapter's pages.
            return mInner.instantiateItem(container, position % mInner.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mInner.destroyItem(container, position % mInner.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mInner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mInner.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mInner.setPrimaryItem(container, position % mInner.getCount(), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mInner.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return mInner.getItemPosition(object);
        }
    }
}
