/*
 * Sizes and shifts the first child so it covers the layout's stored original size at a target
 * aspect ratio, pushing the overflow equally past both edges. setOriginalWH stores that base size
 * and reapplies any ratio already set. setAspectRatio resets the child to the base size and zero
 * translation, then grows one dimension and offsets it.
 */
package library.mlibrary.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FixCameraScaleLayout extends FrameLayout
{
	private int mInitWidth;
	private int mInitHeight;
	/**
	 * -1 means no ratio has been set yet, and setOriginalWH reapplies a ratio only when this is
	 * positive.
	 */
	private double mTargetAspect = -1.0;

	public FixCameraScaleLayout(Context context)
	{
		super(context);
	}

	public FixCameraScaleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTargetWH(int targetWidth, int targetHeight)
	{
		double aspectRatio = (double) targetWidth / targetHeight;
		setAspectRatio(aspectRatio);
	}

	public void setAspectRatio(double aspectRatio)
	{
		// A targetHeight of 0 yields infinity or NaN, and neither is rejected here.
		if (aspectRatio < 0)
		{
			throw new IllegalArgumentException();
		}

		mTargetAspect = aspectRatio;
		int childwidth = mInitWidth;
		int childheight = mInitHeight;
		double viewAspectRatio = (double) mInitWidth / mInitHeight;

		// Needs at least one child and the base size set first; if both base sizes are 0, the view
		// ratio is NaN, no branch matches and the child stays 0x0.
		View child = this.getChildAt(0);
		//初始化子View的宽高
		child.getLayoutParams().width = mInitWidth;
		child.getLayoutParams().height = mInitHeight;
		//初始化相对位移
		child.setTranslationX(0);
		child.setTranslationY(0);

		if (mTargetAspect == viewAspectRatio)
		{
			child.requestLayout();
			return;
		}
		if (mTargetAspect < viewAspectRatio)
		{
			// A target narrower than the base keeps the width, grows the height and shifts up by
			// half the excess; 1000x1000 at 0.75 gives height 1333 and translationY -166.
			childheight = (int) (mInitWidth/mTargetAspect);
			child.getLayoutParams().height = childheight;
			int pd = (childheight-mInitHeight)/2 ;
			child.setTranslationY(-pd);
		}
		else if(mTargetAspect > viewAspectRatio)
		{
			// A target wider than the base keeps the height and grows the width; 1000x1000 at 1.5
			// gives width 1500 and translationX -250.
			childwidth = (int) (mInitHeight*mTargetAspect);
			child.getLayoutParams().width = childwidth;
			int pd = (childwidth-mInitWidth)/2 ;
			child.setTranslationX(-pd);
		}
		child.requestLayout();
	}

	public void setOriginalWH(int originalWidth, int originalHeight)
	{
		mInitWidth = originalWidth;
		mInitHeight = originalHeight;

		if (mTargetAspect > 0)
		{
			setAspectRatio(mTargetAspect);
		}
	}


}
