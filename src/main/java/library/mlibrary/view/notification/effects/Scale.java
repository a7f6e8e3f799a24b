/*
 * Brings a view in by sliding it down from half its height above, growing it from 0.3 scale with a
 * brief Y overshoot to 1.1, and fading it in. On the way out it slides back up, shrinks both axes
 * to zero and fades to transparent.
 */
package library.mlibrary.view.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View-缩放动画
 */
public class Scale extends BaseEffect
{
	@Override
	protected void setInAnimation(final View target)
	{
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", -target.getHeight() / 2, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 0.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 0.5f, 1, 1.1f, 1.0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3 / 2))
		);
	}

	@Override
	protected void setOutAnimation(final View target)
	{
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", 0, -target.getHeight() / 2).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleX", 1, 0.5f, 0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 1, 0.5f, 0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(mDuration * 3 / 2)
		);
	}

	@Override
	protected long getAnimDuration(long animDuration)
	{
		return animDuration;
	}
}
