/*
 * Builds one fixed-height wheel row as a FrameLayout wrapping a centred single-line TextView.
 * WheelView uses it for item rows, for spacer rows, and for its own height through rowHeight.
 */
package library.mlibrary.view.wheelview.wheelview_one.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One row of a WheelView: a centred line of text.
 */
public class WheelItem extends FrameLayout {
    private final TextView mText;

    public WheelItem(Context context) {
        super(context);
        // AbsListView.LayoutParams because the row is placed in a ListView.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight(context)));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine();
        mText.setTextSize(16);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    static int rowHeight(Context context) {
        // Converts 45 dp to pixels, with + 0.5f rounding to nearest: density 2.75 gives 123.75 +
        // 0.5 = 124.25, so 124.
        return (int) (45 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
