/*
 * Shows a bottom sheet of five age ranges plus a cancel entry, and reports each tap to an optional
 * Listener. Ranges are reported as an id from "1" to "5" along with a display label. Cancel
 * reports two empty strings, so a caller can tell that no choice was made. The dialog is cancelled
 * after every tap, whether or not a listener is set.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

public class AgeSelectDialog extends BaseDialog {
    public AgeSelectDialog(Context context) {
        super(context);
    }

    public AgeSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AgeSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.tv_18_20)
    private TextView tv_18_20;

    @Inject(R.id.tv_20_24)
    private TextView tv_20_24;

    @Inject(R.id.tv_24_28)
    private TextView tv_24_28;

    @Inject(R.id.tv_28_35)
    private TextView tv_28_35;

    @Inject(R.id.tv_35above)
    private TextView tv_35above;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    /**
     * Optional; each callback site checks for null, so the dialog works without one and just
     * closes.
     */
    private Listener listener;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_ageselect);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_18_20.setOnClickListener(this);
        tv_20_24.setOnClickListener(this);
        tv_24_28.setOnClickListener(this);
        tv_28_35.setOnClickListener(this);
        tv_35above.setOnClickListener(this);
    }

    /**
     * Each range maps to a fixed id and label pair. For example, tapping tv_24_28 calls
     * onSelected("3", "24-28") and then cancel().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_18_20:
                if (listener != null) {
                    listener.onSelected("1", "18-20");
                }
                break;
            case R.id.tv_20_24:
                if (listener != null) {
                    listener.onSelected("2", "20-24");
                }
                break;
            case R.id.tv_24_28:
                if (listener != null) {
                    listener.onSelected("3", "24-28");
                }
                break;
            case R.id.tv_28_35:
                if (listener != null) {
                    listener.onSelected("4", "28-35");
                }
                break;
            case R.id.tv_35above:
                if (listener != null) {
                    listener.onSelected("5", "35以上");
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    // Empty strings mark a dismissal without a selection rather than a real range.
                    listener.onSelected("", "");
                }
                break;
        }
        // The dialog closes after every tap, including a view id that no case handles.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty default instead of an interface, so an empty anonymous subclass
     * compiles and ignores selections.
     */
    public static class Listener {
        public void onSelected(String id, String age){}
    }
}
