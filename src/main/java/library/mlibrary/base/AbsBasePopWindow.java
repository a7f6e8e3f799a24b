/*
 * Wraps a PopupWindow whose content is built lazily through template hooks the first time it is
 * shown. The constructor sets defaults: wrap-content size, focusable, outside-touchable and a
 * transparent background. create then runs onSetContentView, initViews, onSetListener, onSetAttr
 * and afterOnCreate once, so sizes set in onSetAttr replace the defaults, and later shows reuse
 * the same content.
 */
package library.mlibrary.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Template around a PopupWindow, built on first show: content, @Inject views, views, listeners,
 * size (onSetAttr), then afterOnCreate.
 */
public abstract class AbsBasePopWindow {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private boolean mCreated;

    public AbsBasePopWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * mCreated is set before the hooks run, so a hook that shows the window again does not build
     * the content a second time.
     */
    private void create() {
        if (!mCreated) {
            mCreated = true;
            onSetContentView();
            initViews();
            onSetListener();
            onSetAttr();
            afterOnCreate();
        }
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate();

    /** Sets the size, e.g. setWidth(1.0f) / setHeight(0.5f). */
    public abstract void onSetAttr();

    protected void setContentView(int layoutResId) {
        // The layout is inflated with no parent, so layout_ size attributes on its root are not
        // applied; the popup size comes from the window's width and height instead.
        View view = LayoutInflater.from(mContext).inflate(layoutResId, null);
        mPopupWindow.setContentView(view);
        InjectUtil.inject(this, view);
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /** Width as a fraction of the screen width. */
    public void setWidth(float screenWidthRatio) {
        // Example: a display 1080 pixels wide and a ratio of 0.8 give 864; the cast truncates
        // toward zero.
        mPopupWindow.setWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * screenWidthRatio));
    }

    /** Height as a fraction of the screen height. */
    public void setHeight(float screenHeightRatio) {
        mPopupWindow.setHeight((int) (mContext.getResources().getDisplayMetrics().heightPixels * screenHeightRatio));
    }

    /**
     * The overload is chosen by the literal's type: setHeight(1) sets one pixel, while
     * setHeight(1f) sets the full screen height.
     */
    public void setHeight(int px) {
        mPopupWindow.setHeight(px);
    }

    public void showAsDropDown(View anchor) {
        create();
        mPopupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        create();
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * This works even before the first show, since the PopupWindow exists from construction.
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
