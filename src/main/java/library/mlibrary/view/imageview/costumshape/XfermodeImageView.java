/*
 * Clips the picture to the largest circle centred in the view. Each size change rebuilds a mask
 * bitmap holding one opaque circle. onDraw draws the normal image into an offscreen layer, then
 * draws the mask over it with DST_IN, which keeps image pixels only where the mask is opaque.
 * Everything outside the circle becomes transparent.
 */
package library.mlibrary.view.imageview.costumshape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to the largest centred circle by a DST_IN mask.
 */
public class XfermodeImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap mMask;

    public XfermodeImageView(Context context) {
        super(context);
    }

    public XfermodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XfermodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cleared first so that a zero size leaves no stale mask; onDraw then falls back to a
        // plain draw.
        mMask = null;
        if (w > 0 && h > 0) {
            mMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // For a 200x100 view the circle has centre (100, 50) and radius 50, so it touches the
            // top and bottom edges.
            new Canvas(mMask).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMask == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer limits DST_IN to the image pixels; without it the mask would also
        // erase whatever is already drawn behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(mMask, 0, 0, mPaint);
        // Cleared so that mPaint carries no transfer mode between frames.
        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
