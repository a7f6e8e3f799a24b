/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (not served by any registry), in the app's customised form: an
 * AbsBaseActivity whose subclass points mFrameLayout at its game layer and adds mGLSurfaceView to it in
 * afterOnCreate. The cocos2d-x renderer is not rebuilt: the GL view gets no renderer and draws nothing. The
 * native library is loaded by the app's LivingActivity itself.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import library.mlibrary.base.AbsBaseActivity;

public abstract class Cocos2dxActivity extends AbsBaseActivity {
    protected FrameLayout mFrameLayout;
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before the hooks run, since afterOnCreate adds it to mFrameLayout.
        mGLSurfaceView = new GLSurfaceView(this);
        super.onCreate(savedInstanceState);
    }
}
