/*
 * Draws an ordered column of letters and turns touches on it into list scrolls. setLetters stores
 * the letter-to-position map and its key order. onDraw splits the view height into one equal cell
 * per letter. onTouchEvent maps the touch Y to the same cells, stores the cell in mTouched and
 * scrolls a sibling list. Draw reads that stored cell to highlight its letter. Lifting or
 * cancelling the touch clears the highlight and the background tint.
 */
package library.mlibrary.view.recyclerview.quickguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A column of index letters. The touched letter is highlighted and the first RecyclerView beside
 * the bar (in the same parent) scrolls its first row for that letter to the top.
 */
public class QuickSideBarView extends View {
    private static final int COLOR_NORMAL = 0xFF666666, COLOR_TOUCHED = 0xFF4682B4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mLetters = new ArrayList<>();
    /**
     * mLetters holds its keys in the same order, so a cell index in mLetters finds its position
     * here.
     */
    private LinkedHashMap<String, Integer> mPositions = new LinkedHashMap<>();
    /**
     * -1 means no letter is highlighted.
     */
    private int mTouched = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** letterToPosition: each letter, in display order, with the adapter position of its first row. */
    public void setLetters(LinkedHashMap<String, Integer> letterToPosition) {
        mPositions = letterToPosition;
        // A LinkedHashMap's key set keeps insertion order, so the cells follow the caller's order.
        mLetters = new ArrayList<>(letterToPosition.keySet());
        mTouched = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Math.max keeps the cell height finite when there are no letters.
        float cell = getHeight() / (float) Math.max(1, mLetters.size());
        // Ascent is negative and descent positive, so subtracting half their sum puts the text's
        // middle at the cell's middle. With ascent -11 and descent 3 the baseline is cell / 2 + 4.
        float baseline = cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mTouched ? COLOR_TOUCHED : COLOR_NORMAL);
            mPaint.setFakeBoldText(i == mTouched);
            canvas.drawText(mLetters.get(i), getWidth() / 2f, cell * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With height 520, 26 letters and y 130 this gives 130 / 520 * 26 = 6.5, truncated
                // to 6. The clamp keeps drags above or below the view on the first or last letter.
                int index = (int) (event.getY() / getHeight() * mLetters.size());
                index = Math.max(0, Math.min(mLetters.size() - 1, index));
                // Only a change of letter scrolls and redraws, so moving within one cell does
                // nothing.
                if (index != mTouched) {
                    mTouched = index;
                    setBackgroundColor(0x22000000);
                    scrollListTo(mPositions.get(mLetters.get(index)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                return true;
        }
        // All other actions are consumed too, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Only the first RecyclerView among the bar's siblings is scrolled. The casts require the
     * parent to be a ViewGroup and the list to have a LinearLayoutManager. Offset 0 puts the row
     * at the list's top.
     */
    private void scrollListTo(int position) {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) parent.getChildAt(i);
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                return;
            }
        }
    }
}
