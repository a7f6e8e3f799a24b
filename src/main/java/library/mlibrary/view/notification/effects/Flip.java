/*
 * Flips a view down from its top edge. On the way in it rotates about the X axis from -90 to 0
 * degrees while fading in. On the way out it does the reverse. Each alpha tween runs 1.5 times as
 * long as its rotation.
 */
package library.mlibrary.view.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View-翻转动画
 */
public class Flip extends BaseEffect
{
	/**
	 * These take mDuration's value when the object is built, so later changes to mDuration do not
	 * reach them.
	 */
	long inDuration = mDuration;
	long outDuration = mDuration;
	@Override
	protected void setInAnimation(final View target)
	{
		target.setPivotX(target.getWidth() / 2);
		target.setPivotY(0);

		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationX", -90, 0).setDuration(inDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(inDuration * 3 / 2)
		);
	}

	@Override
	protected void setOutAnimation(final View target)
	{
		target.setPivotX(target.getWidth() / 2);
		target.setPivotY(0);

		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationX", 0, -90).setDuration(outDuration),
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(outDuration * 3 / 2)
		);
	}

	@Override
	protected long getAnimDuration(long animDuration)
	{
		return animDuration;
	}
}
