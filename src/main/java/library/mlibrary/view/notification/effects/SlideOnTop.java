/*
 * Slides the view down from above its top edge by its own height while fading it in, and plays the
 * reverse to hide it. Both animations in a set run together for mDuration, which is the configured
 * duration unchanged.
 */
package library.mlibrary.view.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View-从顶部滑入滑出
 */
public class SlideOnTop extends BaseEffect {
    @Override
    protected void setInAnimation(View target) {
        // The height is read when this runs; NotificationView calls it after layout, and a height
        // of 0 would leave only the fade.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration));
    }

    @Override
    protected void setOutAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", 0, -target.getHeight()).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration));
    }

    @Override
    protected long getAnimDuration(long animDuration) {
        // No scaling, so the effect runs exactly as long as the Configuration says.
        return animDuration;
    }
}
