/*
 * Draws the text twice to give it an outline. First the layout is drawn with the view's own paint
 * switched to a white stroke 2 dp wide, at the same spot TextView uses for its text. Then
 * super.onDraw draws the normal fill over it. The paint's style is set back to FILL before super
 * runs, because the fill pass uses the same paint object.
 */
package library.mlibrary.view.imageview.costumshape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose text is drawn with an outline under the fill.
 */
public class MagicTextView extends TextView {
    private final float mStrokeWidth;
    private final int mStrokeColor = Color.WHITE;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The outline width in px is 2 dp, e.g. 6 px at density 3.
        mStrokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // The outline: the same layout drawn with a stroking paint where the fill will go.
            TextPaint paint = getPaint();
            // The height left for text between the extended top and bottom padding.
            int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // Mirrors TextView's vertical gravity so the outline lines up with the fill: with a
            // box of 100 and a layout of 40, centre gives 30, BOTTOM gives 60 and TOP gives 0; a
            // layout at least as tall as the box always gives 0.
            int offset = layout.getHeight() >= box || gravity == Gravity.TOP ? 0
                    : gravity == Gravity.BOTTOM ? box - layout.getHeight() : (box - layout.getHeight()) / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            canvas.save();
            // Moves the origin to the top-left corner of the text area before the layout draws at
            // 0,0.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + offset);
            layout.draw(canvas);
            canvas.restore();
            // Without this reset super.onDraw would also stroke the text, so no solid fill would
            // appear.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
