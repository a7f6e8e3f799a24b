/*
 * Lets the user pick images through a MultiImagePickFragment and returns the chosen file paths.
 * The count and any preselected paths arrive as extras, and afterOnCreate makes sure mImages is
 * non-null before showing the fragment. The fragment's listener adds and removes paths in mImages
 * and refreshes the 完成(n/max) label. When loading finishes, the folders are wrapped in MFolder
 * objects with the first one marked selected. tv_folder opens FolderPop, where a row switches the
 * fragment's folder. tv_ok sends mImages back under "photo" with RESULT_OK.
 */
package com.brivania.app.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.BasePopWindow;
import com.brivania.app.base.adapter.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.multiimagepick.Folder;
import library.mlibrary.util.multiimagepick.Image;
import library.mlibrary.util.multiimagepick.MultiImagePickFragment;
import library.mlibrary.view.recyclerview.RecyclerView;

/**
 * 多张图片选择
 */
public class MultiImagePickActivity extends BaseActivity {

    @Inject(R.id.tv_ok)
    private TextView tv_ok;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_folder)
    private TextView tv_folder;


    private FragmentManager mFragmentManager;
    private MultiImagePickFragment mFragment;
    private FolderPop mFolderPop;

    private ArrayList<MFolder> mFolders;
    private ArrayList<String> mImages;
    /**
     * Stays 9 when no "count" extra is sent; within this activity it only feeds the label text.
     */
    private int maxCount = 9;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_multiimagepick);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onGetIntent(Intent intent) {
        maxCount = intent.getIntExtra("count", maxCount);
        // May be null when the extra is absent; afterOnCreate replaces null with an empty list
        // before the fragment can report any selections.
        mImages = intent.getStringArrayListExtra("photo");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_folder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                Intent intent = new Intent();
                // Returns the same list the listener has been editing. Leaving through iv_back
                // sets no result, so the caller sees the default RESULT_CANCELED.
                intent.putExtra("photo", mImages);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_folder:
                showFolders();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mImages == null) {
            mImages = new ArrayList<>();
        }

        mFragmentManager = initFragmentManager(R.id.framelayout);
        showPickerFragment();
        // Must come after showPickerFragment, because mFragment is null until that call creates
        // it.
        mFragment.setBottomHight(40);
    }

    private void showPickerFragment() {
        // The fragment and its listener are built only once; later calls just reapply the defaults
        // and show the fragment again.
        if (this.mFragment == null) {
            this.mFragment = new MultiImagePickFragment();
            this.mFragment.setListener(new MultiImagePickFragment.Listener() {
                @Override
                public void onFolderSelected(Folder folder, ArrayList<Image> images_in) {
                }

                @Override
                public void onSelected(ArrayList<Image> selectedimages, int selectedcount, Image image) {
                    // Paths are added as they are reported. The label shows the fragment's
                    // selectedcount, not mImages.size().
                    mImages.add(image.getPath());
                    tv_ok.setText("完成(" + selectedcount + "/" + maxCount + ")");
                }

                @Override
                public void onRemove(ArrayList<Image> selectedimages, int selectedcount, Image image) {
                    mImages.remove(image.getPath());
                    tv_ok.setText("完成(" + selectedcount + "/" + maxCount + ")");
                }

                @Override
                public void onFinishLoad(ArrayList<Folder> folders, ArrayList<Image> allimages) {
                    tv_ok.setText("完成(" + mFragment.getSelectedCount() + "/" + maxCount + ")");
                    // With no folders, mFolders stays null and showFolders then does nothing.
                    if (!CommonUtil.isEmpty(folders)) {
                        tv_folder.setText(folders.get(0).getName());
                        mFolders = new ArrayList<>();
                        for (Folder folder : folders) {
                            MFolder mFolder = new MFolder();
                            mFolder.setFolder(folder);
                            mFolders.add(mFolder);
                        }
                        // Marks the first folder as selected to match the name just written into
                        // tv_folder.
                        mFolders.get(0).setSelected(true);
                    }
                }
            });
        }
        // Passes mImages as the fragment's preselected paths before showing it.
        mFragment.setDefaults(mImages);
        this.mFragmentManager.showFragment(this.mFragment);
    }


    /**
     * Popup listing the folders, with a check mark on the selected one. Its own mFolders field
     * holds whatever list setFolders was given.
     */
    private class FolderPop extends BasePopWindow {

        @Inject(R.id.rv_folder)
        private RecyclerView rv_folder;

        private Adapter mAdapter;

        private ArrayList<MFolder> mFolders;

        private int mHeight;

        public FolderPop(Context context) {
            super(context);
        }

        @Override
        public void onSetAttr() {
            setWidth(1.0f);
        }

        @Override
        protected void onSetContentView() {
            setContentView(R.layout.pop_multiimage_folder);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void onSetListener() {
        }

        @Override
        protected void afterOnCreate() {
            // Falls back to an empty list so the adapter has data even if setFolders was never
            // called.
            if (mFolders == null) {
                mFolders = new ArrayList<>();
            }
            rv_folder.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new Adapter(getContext(), mFolders);
            rv_folder.setAdapter(mAdapter);

            // Applies a height that setHeight stored before the view existed. setHeight also
            // applies it directly once rv_folder is bound, so either call order works.
            rv_folder.getLayoutParams().height = mHeight;
        }

        @Override
        public void setHeight(int px) {
            this.mHeight = px;
            if (rv_folder != null) {
                rv_folder.getLayoutParams().height = px;
            }
        }


        public void setFolders(ArrayList<MFolder> folders) {
            this.mFolders = folders;
        }


        private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

            @Inject(R.id.tv_folder)
            public TextView tv_folder;

            @Inject(R.id.iv_status)
            public ImageView iv_status;

            public Holder(View itemView) {
                super(itemView);
            }
        }

        private class Adapter extends BaseAdapter<Holder, MFolder> {

            public Adapter(Context context, ArrayList<MFolder> datas) {
                super(context, datas);
            }

            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_multiimage_folder, parent, false);
            }

            @Override
            protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
                return new Holder(itemView);
            }

            @Override
            protected void afterBindViewHolder(Holder holder, int position) {
                final MFolder folder = getItem(position);
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not they are selected.
                if (folder.isSelected) {
                    holder.iv_status.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_status.setVisibility(View.INVISIBLE);
                }
                holder.tv_folder.setText(folder.getFolder().getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This loop variable shadows the captured folder only inside the loop;
                        // after the loop, folder is again the tapped row's item.
                        for (MFolder folder : mFolders) {
                            folder.setSelected(false);
                        }
                        folder.setSelected(true);
                        // Redraws every row, because both the old and the new selection change.
                        notifyDataSetChanged();
                        // Switches the fragment's grid to the tapped folder and mirrors its name
                        // in the activity's tv_folder label.
                        mFragment.showPhotos(folder.getFolder());
                        tv_folder.setText(folder.getFolder().getName());
                        dismiss();
                    }
                });
            }
        }
    }


    /**
     * Pairs a Folder with the selection flag that drives the check icon in FolderPop rows.
     */
    private class MFolder implements Serializable {

        private boolean isSelected;

        private Folder folder;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public Folder getFolder() {
            return folder;
        }

        public void setFolder(Folder folder) {
            this.folder = folder;
        }
    }


    private void showFolders() {
        if (!CommonUtil.isEmpty(mFolders)) {
            // The popup is created once and keeps the folder list it was given on first open.
            if (mFolderPop == null) {
                mFolderPop = new FolderPop(this);
                mFolderPop.setFolders(mFolders);
            }

            int items = mFolders.size();
            // Caps the list height at 7 rows of 40dp. E.g. 10 folders give 280dp and 3 folders
            // give 120dp, which dip2px then converts to px.
            if (items > 7) {
                items = 7;
            }
            int height = CommonUtil.dip2px(items * 40, this);
            mFolderPop.setHeight(height);
            // The negative y offset equals the anchor height plus the popup height, which moves
            // the popup from below tv_folder to sit just above it. E.g. a 120px anchor and a 560px
            // popup give -680.
            int offy = -(tv_folder.getHeight() + height);
            mFolderPop.showAsDropDown(tv_folder, 0, offy);
        }
    }

}
