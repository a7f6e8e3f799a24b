/*
 * Popup window base that supplies an empty click handler, so subclasses can act as their views'
 * listener.
 */
package com.brivania.app.base;

import android.content.Context;
import android.view.View;

import library.mlibrary.base.AbsBasePopWindow;

public abstract class BasePopWindow extends AbsBasePopWindow implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    public BasePopWindow(Context context) {
        super(context);
    }
}
