/*
 * Wraps a custom view in a FrameLayout and runs it through a fixed cycle. show finds the container
 * by id and adds itself, then waits for its first layout before starting the effect's entry
 * animation. It then schedules hide after the animation and display durations. hide runs the exit
 * animation and removes the view from its parent when that ends.
 */
package library.mlibrary.view.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import library.mlibrary.view.notification.effects.BaseEffect;

/**
 * Shows a custom view in a container of the activity with an effect, keeps it for the display
 * duration, then hides it with the effect and removes it.
 */
public class NotificationView extends FrameLayout {
    private final Activity mActivity;
    private final int mViewGroupResId;
    private final Configuration mConfiguration;
    private final BaseEffect mEffect;

    private NotificationView(Activity activity, Effects effects, int viewGroupResId, View customView,
                             Configuration configuration) {
        super(activity);
        mActivity = activity;
        mViewGroupResId = viewGroupResId;
        mConfiguration = configuration;
        mEffect = effects.newEffect();
        // The custom view spans the full width and takes its height from its own content.
        addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static NotificationView build(Activity activity, Effects effects, int viewGroupResId, View customView,
                                         Configuration configuration) {
        return new NotificationView(activity, effects, viewGroupResId, customView, configuration);
    }

    public void show() {
        // The id must name a ViewGroup in the activity's current layout.
        ViewGroup parent = (ViewGroup) mActivity.findViewById(mViewGroupResId);
        // The effect starts once laid out, so it knows the view's size.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Removing the listener first means later layouts neither restart the entry
                // animation nor schedule another hide.
                removeOnLayoutChangeListener(this);
                mEffect.animateIn(NotificationView.this, mConfiguration.getAnimDuration());
                // With the defaults this fires 500 + 1500 = 2000 ms after the first layout; the
                // exit animation then takes another 500 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, mConfiguration.getAnimDuration() + mConfiguration.getDispalyDuration());
            }
        });
        // Adding the view triggers the layout that fires the listener; the listener is registered
        // before this call so that first layout is not missed.
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void hide() {
        // The end listener is attached to the effect's animator set, so the view is removed only
        // once the exit animation ends.
        mEffect.animateOut(this, mConfiguration.getAnimDuration(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) getParent()).removeView(NotificationView.this);
            }
        });
    }
}
