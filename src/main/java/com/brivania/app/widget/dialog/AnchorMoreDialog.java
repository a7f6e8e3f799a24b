/*
 * Shows a full-width bottom menu of anchor actions: admin, camera, beauty and light. Admin and
 * camera forward to the Listener and close the menu. Beauty and light forward but keep the menu
 * open, and their icons change only when the caller reports the new state through updateStatus.
 * State is kept in fields, so a call made before the views exist is applied in afterOnCreate. When
 * the face flag is set, the light row is disabled and shows its disabled icon.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

public class AnchorMoreDialog extends BaseDialog {
    @Inject(R.id.adminLL)
    private LinearLayout adminLL;

    @Inject(R.id.cameraLL)
    private LinearLayout cameraLL;

    @Inject(R.id.beautyLL)
    private LinearLayout beautyLL;

    @Inject(R.id.lightLL)
    private LinearLayout lightLL;

    @Inject(R.id.iv_light)
    private ImageView iv_light;

    @Inject(R.id.iv_beauty)
    private ImageView iv_beauty;

    /**
     * Initial state shown on first creation if updateStatus was not called earlier: beauty on,
     * light off, face off.
     */
    private boolean mBeauty = true;
    private boolean mLight = false;
    private boolean mIsFace = false;

    public AnchorMoreDialog(Context context) {
        super(context);
    }

    public AnchorMoreDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AnchorMoreDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private Listener listener;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_anchormore);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        adminLL.setOnClickListener(this);
        cameraLL.setOnClickListener(this);
        beautyLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adminLL:
                if (listener != null) {
                    listener.onClickAdmin();
                }
                dismiss();
                break;
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onClickCamera();
                }
                dismiss();
                break;
            // Beauty and light do not dismiss, so the user can watch the icon flip once the caller
            // calls updateStatus.
            case R.id.beautyLL:
                if (listener != null) {
                    listener.onClickBeauty();
                }
                break;
            case R.id.lightLL:
                if (listener != null) {
                    listener.onClickLight();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Replays the stored flags now that the views exist, covering updateStatus calls made
        // before creation.
        updateStatus(mBeauty, mLight, mIsFace);
    }

    /**
     * Always stores the flags. Icons update only when iv_beauty is set, which guards against calls
     * made before the views are bound.
     */
    public void updateStatus(boolean beauty, boolean light, boolean isface) {
        mBeauty = beauty;
        mLight = light;
        mIsFace = isface;
        if (iv_beauty != null) {
            iv_beauty.setImageResource(mBeauty ? R.drawable.anchor_beauty_on : R.drawable.anchor_beauty_off);
            // With the face flag set, the light row is disabled so it stops taking taps, and
            // mLight is not shown; with it cleared, the icon follows mLight again.
            if (!mIsFace) {
                lightLL.setEnabled(true);
                iv_light.setImageResource(mLight ? R.drawable.anchor_light_on : R.drawable.anchor_light_off);
            } else {
                lightLL.setEnabled(false);
                iv_light.setImageResource(R.drawable.anchor_light_disable);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty defaults, so a caller overrides only the actions it handles.
     */
    public static class Listener {
        public void onClickCamera(){}
        public void onClickAdmin(){}
        public void onClickBeauty(){}
        public void onClickLight(){}
    }
}
