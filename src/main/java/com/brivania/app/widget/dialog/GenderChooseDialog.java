/*
 * Bottom-anchored, animated sheet offering two gender options; each tap calls the matching
 * Listener method, if a listener is set, and then cancels the sheet.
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

/**
 * function: 性别选择对话框
 */

public class GenderChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_boy)
    private TextView tv_boy;

    @Inject(R.id.tv_girl)
    private TextView tv_girl;

    /**
     * Optional; when null, a tap only closes the sheet.
     */
    private Listener listener;

    public GenderChooseDialog(Context context) {
        super(context);
    }

    public GenderChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GenderChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_genderchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_boy.setOnClickListener(this);
        tv_girl.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Each option has its own callback rather than a value, so the listener needs no id or string
     * to know which was chosen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_boy:
                if (listener != null) {
                    listener.onSelectedBoy();
                }
                break;
            case R.id.tv_girl:
                if (listener != null) {
                    listener.onSelectedGirl();
                }
                break;
        }
        // Reached after every click; cancel() also fires any registered cancel listener before the
        // dialog is dismissed.
        cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both methods default to empty, so a caller may override only the one it needs.
     */
    public static class Listener{
        public void onSelectedBoy(){}
        public void onSelectedGirl(){}
    }
}
