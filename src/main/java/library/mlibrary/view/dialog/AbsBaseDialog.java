/*
 * Base dialog whose onCreate runs a fixed sequence of hooks for subclasses, with helpers for the
 * window's size, gravity and animation, a reused progress dialog and toasts. The content view must
 * be set in onSetContentView before the @Inject fields are filled from the decor view, so
 * initViews, onSetListener and afterOnCreate then find those fields set.
 */
package library.mlibrary.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Template dialog: content, @Inject views, views, listeners, then afterOnCreate; window size,
 * gravity and animation helpers.
 */
public abstract class AbsBaseDialog extends Dialog {
    private final Context mContext;
    private ProgressDialog mProgressDialog;

    public AbsBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected AbsBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView();
        // Injection searches the decor view, so it has to follow onSetContentView; initViews can
        // then use the fields.
        InjectUtil.inject(this, getWindow().getDecorView());
        initViews();
        onSetListener();
        afterOnCreate(savedInstanceState);
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /** The activity this dialog was created with. */
    public Activity getActivity() {
        // Throws ClassCastException when the dialog was built with a context that is not an
        // Activity.
        return (Activity) mContext;
    }

    /** Size as fractions of the screen; 0 (or less) wraps the content. */
    protected void initWindow(float widthRatio, float heightRatio) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // E.g. widthRatio 0.8 on a 1080 px wide screen gives 864 px.
        params.width = widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    protected void initWindow(float widthRatio, float heightRatio, int gravity) {
        initWindow(widthRatio, heightRatio);
        // Gravity is applied after the size, on the same window.
        setGravity(gravity);
    }

    protected void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    protected void setAnimate(int windowAnimationStyle) {
        getWindow().setWindowAnimations(windowAnimationStyle);
    }

    public ProgressDialog getProgressDialog(String message) {
        // One instance is created lazily and reused; each call only changes its message, and
        // showing it is left to the caller.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }

    public void showToastShort(final String message) {
        // Posting to the main looper lets callers use this from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
