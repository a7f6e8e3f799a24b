/*
 * Draws a progress bar with fully round ends from three stacked layers inside its ViewGroup.
 * Before each measure, onMeasure sets the width of the progress layer from progress / max. On
 * every size change, onSizeChanged sets the mask's corner radius to half the height. setMax and
 * setProgress only store the value and ask for a new layout and a redraw.
 */
package library.mlibrary.view.progress.roundcorner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import library.mlibrary.view.progress.roundcorner.widget.ViewGroup;

/**
 * Progress bar with round ends. Its ViewGroup draws the track (child 1) and the progress
 * (child 2, as wide as progress / max of the bar) through the round mask (child 0); the
 * transparent background of this bar is what turns that masking on.
 */
public class RoundCornerProgressBar extends LinearLayout {
    private static final int COLOR_TRACK = 0xFFE0E0E0, COLOR_PROGRESS = 0xFFFF9800;

    private final GradientDrawable mMask = new GradientDrawable();
    private final ViewGroup mGroup;
    private final LinearLayout mBar;
    private float mMax = 100, mProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(new ColorDrawable(Color.TRANSPARENT));
        mMask.setColor(Color.BLACK);
        mGroup = new ViewGroup(context);
        // These three addView calls fix the child order of mask, track and progress that the
        // ViewGroup relies on; reordering them changes which layer acts as the mask.
        mGroup.addView(layer(mMask), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGroup.addView(layer(new ColorDrawable(COLOR_TRACK)),
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBar = layer(new ColorDrawable(COLOR_PROGRESS));
        // The bar starts at width 0; onMeasure gives it its real width.
        mGroup.addView(mBar, new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(mGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout layer(Drawable background) {
        LinearLayout layer = new LinearLayout(getContext());
        layer.setBackground(background);
        return layer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar's full width is the measured width minus this view's horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Progress is clamped to [0, max]: with a width of 300 and max 100, progress 25 gives 75
        // and progress 150 gives 300; a max of 0 or less gives 0.
        mBar.getLayoutParams().width = mMax > 0 ? Math.round(width * Math.max(0, Math.min(mProgress, mMax)) / mMax) : 0;
        // The width is set before super measures, so the children are measured at the new bar
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A radius of half the height makes the ends semicircles, e.g. 10 for a 20 px bar.
        mMask.setCornerRadius(h / 2f);
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max;
        update();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        update();
    }

    private void update() {
        // A layout is needed because the bar width is only computed in onMeasure; the invalidate
        // redraws the masked layers.
        requestLayout();
        mGroup.invalidate();
    }
}
