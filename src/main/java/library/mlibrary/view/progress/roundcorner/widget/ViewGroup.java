/*
 * Replaces the normal look of the children at indexes 1 and 2 with its own compositing in onDraw.
 * Each of those children is hidden and its drawing cache is copied into a bitmap the size of this
 * layout. When the parent has a background, the copy is masked by child 0's cache with DST_IN. The
 * left half is then drawn as is and mirrored into the right half. Child 0's cache is held weakly
 * and reused between frames. The casts require the children and the parent to be LinearLayouts.
 */
package library.mlibrary.view.progress.roundcorner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class ViewGroup extends RelativeLayout {

    /**
     * DST_IN keeps destination pixels scaled by the source alpha, so drawing the mask onto the
     * child copy cuts it to child 0's opaque shape.
     */
    protected Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected Paint mPaint;

    public ViewGroup(Context context) {
        super(context);
        initPaint();
    }

    public ViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @SuppressLint("NewApi")
    public ViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();

    }

    private void initPaint() {
        // ViewGroups skip onDraw by default, so this flag must be cleared for the compositing
        // below to run at all.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index 0 is never drawn here; it only supplies the mask and is made invisible when that
        // mask is built.
        drawChild(1, canvas);
        drawChild(2, canvas);
    }

    /**
     * Held weakly so child 0's cache can be collected; it is rebuilt when cleared or recycled.
     */
    private WeakReference<Bitmap> maskBitmap;

    private void drawChild(int i, Canvas canvas) {
        final int childcount = getChildCount();
        // Missing children are skipped, so with fewer than three children only the existing ones
        // are composited.
        if (i >= childcount) {
            return;
        }
        // 获取播放部分View
        android.widget.LinearLayout childView = (android.widget.LinearLayout) getChildAt(i);
        // 隐藏播放部分View
        childView.setVisibility(View.INVISIBLE);
        android.widget.LinearLayout parent = (android.widget.LinearLayout) getParent();
        // 创建BITMAP
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        // 绘制播放部分View到BITMAP
        Canvas childcanvas = new Canvas(bmp);
        // 获取播放部分view缓存图片
        childView.buildDrawingCache();
        // 获取播放部分View缓存图片
        Bitmap childBitmap = childView.getDrawingCache();
        // 绘制到当前BITMAP上
        if (childBitmap != null) {
            childcanvas.drawBitmap(childBitmap, 0, 0, mPaint);
            childView.destroyDrawingCache();
            childBitmap.recycle();
        }
        // 判断如果父视图的背景为空的话不进行透明处理
        if (parent.getBackground() != null) {
            // reset also clears the antialiasing set in initPaint, and later draws keep that plain
            // state.
            mPaint.reset();
            mPaint.setFilterBitmap(false);
            mPaint.setXfermode(mXfermode);

            // The mask is rebuilt from child 0 only when none is cached or the cached one was
            // recycled.
            Bitmap maskbmp = maskBitmap == null ? null : maskBitmap.get();
            if (maskbmp == null || maskbmp.isRecycled()) {
                android.widget.LinearLayout backchild = (android.widget.LinearLayout) getChildAt(0);
                backchild.setVisibility(View.INVISIBLE);
                backchild.buildDrawingCache();
                maskbmp = backchild.getDrawingCache();
                maskBitmap = new WeakReference<Bitmap>(maskbmp);
            }
            if (maskbmp != null) {
                childcanvas.drawBitmap(maskbmp, 0, 0, mPaint);
            }
            mPaint.setXfermode(null);

            // The left half of the copy is drawn in place, then flipped and drawn from the middle;
            // a child 200 wide draws columns 0-99 at x 0 and their mirror at x 100.
            int width = childView.getWidth() / 2;
            int height = childView.getHeight();
            if (width > 0) {
                Bitmap newb = Bitmap.createBitmap(bmp, 0, 0, width, height);
                canvas.drawBitmap(newb, 0, 0, mPaint);
                // 创建操作图片是用的matrix对象
                Matrix matrix = new Matrix();
                // Scaling X by -1 flips horizontally, and createBitmap moves the flipped result
                // back to start at 0, so it is drawn at x = width.
                float[] values = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
                matrix.setValues(values);
                // 通过新的matrix创建新的BITMAP
                Bitmap dstbmp = Bitmap.createBitmap(newb, 0, 0, newb.getWidth(), newb.getHeight(), matrix, true);
                canvas.drawBitmap(dstbmp, width, 0, mPaint);
                newb.recycle();
                dstbmp.recycle();
            } else {
                canvas.drawBitmap(bmp, 0, 0, mPaint);
            }
        } else {
            // Without a parent background, the unmasked copy is drawn whole.
            mPaint.setXfermode(null);
            canvas.drawBitmap(bmp, 0, 0, mPaint);
        }
        // Every bitmap made in this call is recycled before it returns, so each frame allocates
        // new ones.
        if (bmp != null) {
            bmp.recycle();
        }
    }

    private Bitmap drawable2Bitmap(Drawable d, int off) {
        int intrinsicWidth = getWidth();
        int intrinsicHeight = getHeight();
        int width = getWidth() - off * 2;
        int height = getHeight() - off * 2;

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);//取 drawable 的颜色格式
        Canvas canvas = new Canvas(bitmap);//建立对应 bitmap 的画布
        float bi = Math.max(width * 1.0f / intrinsicWidth, height * 1.0f / intrinsicHeight);
        d.setBounds((width - (int) (intrinsicWidth * bi)) / 2, (height - (int) (intrinsicHeight * bi)) / 2, ((int) (intrinsicWidth * bi) + width) / 2, ((int) (intrinsicHeight * bi) + height) / 2);
        d.draw(canvas);//把 drawable 内容画到画布中
        d.setBounds(0, 0, getWidth(), getHeight());
        return bitmap;
    }
}
