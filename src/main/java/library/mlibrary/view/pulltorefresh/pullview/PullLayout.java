/*
 * Moves its first child up or down under the finger to reveal a header or footer indicator, both
 * built in code. A gesture is taken over only from IDLE, once it passes the touch slop and the
 * pullable view can scroll no further that way. applyOffset shifts content, header and footer
 * together, and animateTo moves them smoothly to a target offset. A release past the delay
 * distance sets HEADING or FOOTING and calls the listener; anything else goes through BACK to
 * IDLE. headFinish and footFinish set BACK, wait the stay time, then animate to 0, and the end of
 * that animation restores IDLE.
 */
package library.mlibrary.view.pulltorefresh.pullview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import library.mlibrary.util.log.LogDebug;

/**
 * Pull-to-refresh container. Its first child is the content; pulling it down past the delay
 * distance calls onHeading, pulling it up at the bottom calls onFooting. headFinish/footFinish
 * close the header/footer after their stay time.
 */
public class PullLayout extends RelativeLayout {
    /**
     * PULL_HEAD and PULL_FOOT last while the finger drags, HEADING and FOOTING while the listener
     * works, and BACK while the offset returns to 0.
     */
    private static final int IDLE = 0, PULL_HEAD = 1, PULL_FOOT = 2, HEADING = 3, FOOTING = 4, BACK = 5;

    private View mContent, mPullable;
    private LinearLayout mHeader, mFooter;
    private PullListener mListener;
    private ValueAnimator mAnimator;
    private int mState = IDLE, mStayTime = 500, mFooterStayTime = 500;
    /**
     * mOffset is the current translation of the content: positive while the header shows, negative
     * for the footer.
     */
    private float mOffset, mDownY, mLastY, mDelayDist;
    private boolean mCanPullHead = true, mCanPullFoot = true, mNeedHeader = true, mNeedFooter = true, mNeedAutoFooter = true;
    private final int mTouchSlop, mIndicatorHeight;

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The indicator height is 50 dp, e.g. 100 px at density 2; it is also the default delay
        // distance.
        mIndicatorHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mDelayDist = mIndicatorHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child declared in the layout; the indicators added next
        // come later in the child order.
        mContent = getChildAt(0);
        if (mPullable == null) {
            setPullableView(mContent);
        }
        mHeader = addIndicator(ALIGN_PARENT_TOP);
        mFooter = addIndicator(ALIGN_PARENT_BOTTOM);
        // Places the header one indicator height above the content and the footer one below it,
        // both invisible.
        applyOffset(0);
    }

    private LinearLayout addIndicator(int align) {
        LinearLayout indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        bar.setVisibility(GONE);
        indicator.addView(bar);
        TextView text = new TextView(getContext());
        // Left padding of one fifth of the indicator height separates the text from the spinner.
        text.setPadding(mIndicatorHeight / 5, 0, 0, 0);
        indicator.addView(text);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
        lp.addRule(align);
        addView(indicator, lp);
        showIndicator(indicator, align == ALIGN_PARENT_TOP ? "下拉刷新" : "上拉加载更多", false);
        return indicator;
    }

    private void showIndicator(LinearLayout indicator, String text, boolean busy) {
        // Index 0 is the spinner and index 1 the text, in the order addIndicator adds them.
        indicator.getChildAt(0).setVisibility(busy ? VISIBLE : GONE);
        ((TextView) indicator.getChildAt(1)).setText(text);
    }

    public void setPullListener(PullListener listener) {
        mListener = listener;
    }

    /** The view whose scroll position decides whether the content is at its top or bottom. */
    public void setPullableView(View pullable) {
        if (mPullable != null) {
            // Detaches the scroll listener from the previous pullable view so it no longer starts
            // loads.
            mPullable.setOnScrollChangeListener(null);
        }
        mPullable = pullable;
        mPullable.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // Auto footer: reaching the bottom by scrolling starts loading without a pull.
                if (mNeedAutoFooter && mCanPullFoot && mState == IDLE && mListener != null
                        && mPullable.canScrollVertically(-1) && !mPullable.canScrollVertically(1)) {
                    // Fires only when the view is scrolled away from its top and cannot scroll
                    // further down, so content short enough to fit never loads on its own.
                    startFoot();
                }
            }
        });
    }

    public void setCanPullHead(boolean canPullHead) {
        mCanPullHead = canPullHead;
    }

    public void setCanPullFoot(boolean canPullFoot) {
        mCanPullFoot = canPullFoot;
    }

    public void setNeedHeader(boolean needHeader) {
        mNeedHeader = needHeader;
        // Re-applies the current offset so the indicator's visibility changes at once.
        applyOffset(mOffset);
    }

    public void setNeedFooter(boolean needFooter) {
        mNeedFooter = needFooter;
        applyOffset(mOffset);
    }

    public void setNeedAutoFooter(boolean needAutoFooter) {
        mNeedAutoFooter = needAutoFooter;
    }

    /** Distance in px the content must be pulled before a release starts a refresh or load. */
    public void setDelayDist(float delayDist) {
        mDelayDist = delayDist;
    }

    /** Time in ms the header stays open after headFinish. */
    public void setStayTime(int stayTime) {
        mStayTime = stayTime;
    }

    /** Time in ms the footer stays open after footFinish. */
    public void setFooterStayTime(int footerStayTime) {
        mFooterStayTime = footerStayTime;
    }

    /** Starts a refresh as if the user had pulled the header. */
    public void autoHead() {
        // The listener is called at once, so without one an automatic refresh is not started.
        if (mState == IDLE && mListener != null) {
            startHead();
        }
    }

    public void headFinish() {
        if (mState == HEADING) {
            // Ignored unless a refresh is running, so a second or late call does nothing.
            finish(mHeader, "刷新完成", mStayTime);
        }
    }

    public void footFinish() {
        if (mState == FOOTING) {
            finish(mFooter, "加载完成", mFooterStayTime);
        }
    }

    private void finish(LinearLayout indicator, String text, int stayTime) {
        // BACK keeps new pulls and automatic loads out while the indicator stays and slides back.
        mState = BACK;
        showIndicator(indicator, text, false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // toIdle true makes the end of this animation restore IDLE and the idle texts.
                animateTo(0, true);
            }
        }, stayTime);
    }

    private void startHead() {
        mState = HEADING;
        showIndicator(mHeader, "正在刷新...", true);
        // Without a header the refresh still runs, but the content animates back to 0 instead of
        // opening.
        animateTo(mNeedHeader ? mIndicatorHeight : 0, false);
        // The state is set before the call, so a listener that finishes at once, as the default
        // PullListener does, finds HEADING and moves straight to BACK.
        mListener.onHeading(this);
    }

    private void startFoot() {
        mState = FOOTING;
        showIndicator(mFooter, "正在加载...", true);
        animateTo(mNeedFooter ? -mIndicatorHeight : 0, false);
        mListener.onFooting(this);
    }

    private void animateTo(float target, final boolean toIdle) {
        // mAnimator is cleared before cancel because cancel fires onAnimationEnd; the identity
        // check there stops a cancelled animation from resetting the state.
        ValueAnimator old = mAnimator;
        mAnimator = null;
        if (old != null) {
            old.cancel();
        }
        // Every move starts from the current offset and takes 200 ms, whatever the distance.
        final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the latest animator may end the cycle; an older one that was cancelled or
                // replaced skips this.
                if (mAnimator == animator) {
                    mAnimator = null;
                    if (toIdle) {
                        mState = IDLE;
                        showIndicator(mHeader, "下拉刷新", false);
                        showIndicator(mFooter, "上拉加载更多", false);
                    }
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        // Before inflation finishes only the value is kept; the views do not exist yet.
        if (mContent == null) {
            return;
        }
        // At an offset equal to the indicator height the header's top sits at 0, so the header is
        // fully shown.
        mContent.setTranslationY(offset);
        mHeader.setTranslationY(offset - mIndicatorHeight);
        mFooter.setTranslationY(offset + mIndicatorHeight);
        mHeader.setVisibility(mNeedHeader && offset > 0 ? VISIBLE : INVISIBLE);
        mFooter.setVisibility(mNeedFooter && offset < 0 ? VISIBLE : INVISIBLE);
        if (mListener != null) {
            // The listener hears every change, including animated ones and the return to 0.
            mListener.onPulling(offset);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull can begin only from IDLE, and only after the finger has moved more than
                // the touch slop from where it went down.
                if (mState == IDLE && Math.abs(y - mDownY) > mTouchSlop) {
                    // Pulling down counts only when the pullable view is already at its top;
                    // pulling up only when it is at its bottom.
                    if (y > mDownY && mCanPullHead && !mPullable.canScrollVertically(-1)) {
                        mState = PULL_HEAD;
                    } else if (y < mDownY && mCanPullFoot && !mPullable.canScrollVertically(1)) {
                        mState = PULL_FOOT;
                    }
                    if (mState != IDLE) {
                        // The pull takes over the gesture: the content gets a cancel.
                        mLastY = y;
                        // The content gets a cancel so it drops its press state and stops handling
                        // this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mState == PULL_HEAD || mState == PULL_FOOT) {
                    // Half of the finger's travel, so the content resists the pull.
                    float offset = mOffset + (y - mLastY) / 2;
                    mLastY = y;
                    boolean head = mState == PULL_HEAD;
                    // Clamped at 0, so a header pull cannot turn into a footer offset, and the
                    // reverse.
                    applyOffset(head ? Math.max(0, offset) : Math.min(0, offset));
                    // With a delay distance of 100 px the finger must travel 200 px before a
                    // release starts loading.
                    boolean ready = Math.abs(mOffset) >= mDelayDist;
                    showIndicator(head ? mHeader : mFooter, head ? (ready ? "释放立即刷新" : "下拉刷新")
                            : (ready ? "释放立即加载" : "上拉加载更多"), false);
                    // The move is consumed here, so the content never sees it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == PULL_HEAD || mState == PULL_FOOT) {
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        // Without a listener a release always springs back.
        boolean ready = Math.abs(mOffset) >= mDelayDist && mListener != null;
        if (ready && mState == PULL_HEAD) {
            startHead();
        } else if (ready && mState == PULL_FOOT) {
            startFoot();
        } else {
            mState = BACK;
            animateTo(0, true);
        }
    }

    /** Callbacks of a PullLayout; a refresh or load that is not handled is finished at once. */
    public static class PullListener {
        /**
         * The default finishes at once, so the header closes after its stay time with no work
         * done.
         */
        public void onHeading(PullLayout layout) {
            layout.headFinish();
        }

        public void onFooting(PullLayout layout) {
            layout.footFinish();
        }

        /** dist: the content's offset in px, positive while the header shows, negative for the footer. */
        public void onPulling(float dist) {
            // Logs every offset change.
            LogDebug.d("PullLayout", "pulling " + dist);
        }
    }
}
