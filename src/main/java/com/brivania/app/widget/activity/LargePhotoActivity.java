/*
 * Full-screen pager that shows one or more images in a ConvenientBanner and closes when the back
 * area is tapped. onGetIntent builds the image list from the "list" or "photo" extras and drops
 * empty entries. afterOnCreate then hands that list to PhotoAdapter, sets the indicator and
 * looping by image count, and jumps to the requested position. PhotoAdapter decides for each item
 * whether the path is loaded directly or first passed through NetConfig.getImageUrl.
 */
package com.brivania.app.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseBannerAdapter;
import com.brivania.app.config.NetConfig;
import com.brivania.app.util.Utils;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

public class LargePhotoActivity extends BaseActivity {

    @Inject(R.id.cb_photo)
    private ConvenientBanner cb_photo;

    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    private ArrayList<String> mImages;
    private String mPhoto;
    private int currentPosition;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_largephoto);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // Index into the filtered list, defaulting to 0; it is applied only after the adapter has
        // been set in afterOnCreate.
        currentPosition = intent.getIntExtra("position", 0);
        mImages = (ArrayList<String>) intent.getSerializableExtra("list");
        mPhoto = intent.getStringExtra("photo");
        // The single photo extra is used only when the list is empty; e.g. no list and photo
        // "a.jpg" gives ["a.jpg"]. Otherwise photo is ignored.
        if (CommonUtil.isEmpty(mImages) && !CommonUtil.isEmpty(mPhoto)) {
            mImages = new ArrayList<>();
            mImages.add(mPhoto);
        } else {
            // Empty entries are gathered first and removed afterwards, because removing from
            // mImages inside the for-each would throw ConcurrentModificationException.
            ArrayList<String> emptys = new ArrayList<>();
            for (String img : mImages) {
                if (CommonUtil.isEmpty(img)) {
                    emptys.add(img);
                }
            }
            mImages.removeAll(emptys);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        PhotoAdapter adapter = new PhotoAdapter(this, mImages);
        cb_photo.setAdapter(adapter);
        // With one image there is no indicator and no looping, so swiping does not cycle the same
        // picture.
        if (mImages.size() == 1) {
            cb_photo.setPageIndicatorVisible(false);
            cb_photo.setCanLoop(false);
        } else {
            cb_photo.setPageIndicatorVisible(true);
            cb_photo.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mImages.size());
            cb_photo.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            cb_photo.setPageIndicatorBacground(R.drawable.shape_indicator_on_largepic);
            cb_photo.setCanLoop(true);
        }
        cb_photo.setCurrentItem(currentPosition);
    }

    private class PhotoAdapter extends BaseBannerAdapter<PhotoHolder, String> {

        public PhotoAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_largephoto, parent, false);
        }

        @Override
        public PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            String path = getItem(position);
            String url = NetConfig.getImageUrl(path);
            // A path containing the external storage root anywhere in it (contains, not a prefix
            // check) is loaded unchanged as a local file. Anything else is turned into a URL by
            // NetConfig.getImageUrl.
            if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                url = path;
            }
            Utils.showImage(getContext(), holder.iv_photo, url);
        }

    }


    private class PhotoHolder extends RecyclerView.ViewHolder {

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

}
