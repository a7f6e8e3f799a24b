package library.mlibrary.view.notification.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An entry and exit animation of a notification view. Subclasses fill getAnimatorSet() with the
 * animators of the target, timed by mDuration.
 */
public abstract class BaseEffect {
    protected long mDuration = 500;
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public void animateIn(View target, long duration) {
        play(target, duration, true, null);
    }

    public void animateOut(View target, long duration, Animator.AnimatorListener endListener) {
        play(target, duration, false, endListener);
    }

    private void play(View target, long duration, boolean in, Animator.AnimatorListener endListener) {
        // A running set is cancelled so an entry and an exit never run together on the target. A
        // fresh set is then built, so animators from the previous play do not pile up in it.
        mAnimatorSet.cancel();
        // Must be assigned before setIn/OutAnimation, which read mDuration.
        mDuration = getAnimDuration(duration);
        mAnimatorSet = new AnimatorSet();
        if (in) {
            setInAnimation(target);
        } else {
            setOutAnimation(target);
        }
        if (endListener != null) {
            mAnimatorSet.addListener(endListener);
        }
        mAnimatorSet.start();
    }

    protected abstract void setInAnimation(View target);

    protected abstract void setOutAnimation(View target);

    /** The duration the effect uses for a configured animation duration. */
    protected abstract long getAnimDuration(long animDuration);
}
