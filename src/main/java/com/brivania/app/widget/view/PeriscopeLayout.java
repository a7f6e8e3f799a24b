/*
 * Each addHeart call adds a new heart ImageView pinned to the bottom-right corner and drives it
 * with a 3-second linear animator along a cubic Bezier curve up to the top, growing in and fading
 * out, then removes it when the animator ends. Only the view's translation, scale and alpha
 * change, so its layout params stay fixed; several hearts can run at once, each on its own random
 * curve.
 */
package com.brivania.app.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivania.app.R;

import java.util.Random;

/** Floating hearts: each addHeart() sends a random heart from the bottom right up a random curve, fading out, then removes it. */
public class PeriscopeLayout extends RelativeLayout {
    private static final int[] HEARTS = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3,
            R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8};
    private static final long DURATION = 3000;
    private final Random mRandom = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[mRandom.nextInt(HEARTS.length)]);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // 20 dp converted to pixels, e.g. 60 px at density 3.
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        lp.setMargins(0, 0, margin, margin);
        addView(heart, lp);
        // cubic Bezier from the start point (0, 0) to the top, offsets relative to the start
        int size = heart.getDrawable().getIntrinsicWidth();
        // nextInt needs a positive bound, so a layout narrower than 2 px, such as one not laid out
        // yet, still gets 1 and every x offset becomes 0.
        int range = Math.max(1, getWidth() / 2);
        // Distance from the heart's start to the layout's top, using the drawable's intrinsic
        // width as the heart's size.
        final float rise = getHeight() - margin - size;
        // X offsets are zero or negative because the heart starts at the right edge; y1 lies in
        // [0.25, 0.5) and y2 in [0.5, 0.75) of the rise, so the control points climb in order and
        // the heart never moves down.
        final float x1 = -mRandom.nextInt(range), x2 = -mRandom.nextInt(range), x3 = -mRandom.nextInt(range);
        final float y1 = rise * (0.25f + mRandom.nextFloat() / 4), y2 = rise * (0.5f + mRandom.nextFloat() / 4);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // Linear timing keeps t proportional to elapsed time, so easing does not distort the path.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue(), u = 1 - t;
                // Bernstein weights of the cubic curve; the start point's weight u³ is left out
                // because that point is (0, 0). At t = 0.5, a = b = 0.375 and d = 0.125.
                float a = 3 * u * u * t, b = 3 * u * t * t, d = t * t * t;
                heart.setTranslationX(a * x1 + b * x2 + d * x3);
                // Negated because screen y grows downward while the heart must rise.
                heart.setTranslationY(-(a * y1 + b * y2 + d * rise));
                // pops in during the first tenth, then fades out
                float scale = Math.min(1f, 0.2f + t * 8);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                // Alpha falls linearly from 1 to 0 over the whole run, while scale has already
                // reached 1 at t = 0.1 (0.2 + 0.1 × 8).
                heart.setAlpha(u);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each finished heart keeps views from piling up in the layout.
                removeView(heart);
            }
        });
        animator.start();
    }
}
