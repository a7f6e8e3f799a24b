/*
 * Pops a view in with uneven scale keyframes, so X and Y wobble out of step while alpha fades in
 * over 1.5 times the scale duration. On the way out it only fades, taking two thirds of mDuration.
 */
package library.mlibrary.view.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View-抖动动画
 */
public class Jelly extends BaseEffect
{
	@Override
	protected void setInAnimation(final View target)
	{
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 0.5f, 0.9f, 0.8f, 0.9f, 1.0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 0.5f, 0.8f, 0.9f, 0.8f, 1.0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
		);
	}

	@Override
	protected void setOutAnimation(final View target)
	{
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration * 2 / 3)
		);
	}

	@Override
	protected long getAnimDuration(long animDuration)
	{
		return animDuration;
	}
}
