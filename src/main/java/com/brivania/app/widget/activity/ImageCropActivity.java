/*
 * Decodes the image at the path given under "photo", shows it, and on confirm cuts the largest
 * centred region of a fixed aspect into a new JPEG in the temp directory. onGetIntent must run
 * before initViews, since the decode uses the stored path and crop uses the stored type. Confirm
 * returns RESULT_OK with the new file's path under "photo" only when cropping succeeds; cancel or
 * a failed crop just finishes without setting a result.
 */
package com.brivania.app.widget.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.DIR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

/** Shows the "photo" extra and centre-crops it (square, or 250:310 for "type" 1) into a temp file returned under "photo". */
public class ImageCropActivity extends BaseActivity {
    @Inject(R.id.iv_photo)
    private ImageView iv_photo;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mPath;
    private int mType;
    /**
     * Stays null when the path does not decode to an image, which makes crop return null.
     */
    private Bitmap mBitmap;

    @Override
    protected void onGetIntent(Intent intent) {
        mPath = intent.getStringExtra("photo");
        mType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_imagecrop);
    }

    @Override
    protected void initViews() {
        mBitmap = BitmapFactory.decodeFile(mPath);
        iv_photo.setImageBitmap(mBitmap);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                String out = crop();
                if (out != null) {
                    setResult(RESULT_OK, new Intent().putExtra("photo", out));
                }
                finish();
                break;
        }
    }

    /** Cuts the largest centred part of the requested aspect and writes it as JPEG; null when it fails. */
    private String crop() {
        if (mBitmap == null) {
            return null;
        }
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        // Aspect is width over height: 250/310 ≈ 0.806 for type 1, otherwise 1 for a square.
        float aspect = mType == 1 ? 250f / 310f : 1f;
        // Tries the full width first and falls back to the full height when the implied height is
        // too tall. Example: a 1000×1000 image with type 1 gives ch = round(1000/0.806) = 1240 >
        // 1000, so ch = 1000, cw = round(1000×0.806) = 806, and the cut starts at x = 97, y = 0.
        int cw = w, ch = Math.round(w / aspect);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * aspect);
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // A millisecond timestamp in the name gives each crop its own file; mkdirs creates the
        // temp directory when it does not exist yet.
        File file = new File(DIR.TEMP + "crop_" + CommonUtil.getCurrentMS() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogDebug.e(e);
            return null;
        }
    }
}
