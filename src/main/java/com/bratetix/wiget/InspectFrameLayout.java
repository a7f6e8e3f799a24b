package com.bratetix.wiget;

import android.content.Context;
import android.util.AttributeSet;

import library.mlibrary.view.other.FixCameraScaleLayout;

/**
 * The live screens' camera-preview frame: crops its first child (the preview surface) to the camera's aspect
 * ratio through FixCameraScaleLayout's setOriginalWH/setTargetWH.
 */
public class InspectFrameLayout extends FixCameraScaleLayout {

    /**
     * Used when the frame is created in code.
     */
    public InspectFrameLayout(Context context) {
        super(context);
    }

    /**
     * Needed to inflate this view from an XML layout. Without it, inflation fails.
     */
    public InspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
