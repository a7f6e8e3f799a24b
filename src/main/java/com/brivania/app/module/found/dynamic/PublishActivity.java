/*
 * Screen for writing a post with text, photos and one tag, then uploading it. `mPhotos` backs the
 * photo grid: photo entries plus at most one non-photo "add" tile. `checkPhotoNum` keeps that tile
 * present or absent after each add or delete. Camera shots are inserted before the tile, while a
 * gallery result replaces the whole list. Tags are fetched when the screen is created, and if that
 * load fails the tag entry is hidden. `publish` sends the text, each photo file and the chosen tag
 * id as a POST, then broadcasts a `NotifyDynamicEntity` through EventBus and closes the screen.
 */
package com.brivania.app.module.found.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.config.DIR;
import com.brivania.app.entity.event.NotifyDynamicEntity;
import com.brivania.app.pojo.home.HomeTagsResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.MultiImagePickActivity;
import com.brivania.app.widget.dialog.ConfirmDialog;
import com.brivania.app.widget.dialog.DynamicTagChooseDialog;
import com.brivania.app.widget.dialog.PhotoChooseDialog;
import com.brivania.app.widget.dialog.TipDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/**
 *发布动态
 */
public class PublishActivity extends BaseActivity {

    private Adapter mAdapter;

    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_DCIM = 1;
    /**
     * Grid data shared with `mAdapter` by reference, so changes here only show after a
     * `notifyDataSetChanged` call; the entry with `isPhoto() == false` is the add tile.
     */
    private ArrayList<DataItem> mPhotos;

    private ConfirmDialog mDeletePhotoDialog;
    /**
     * Set on each tap of a photo and read later by the delete dialog's confirm callback, which is
     * created only once.
     */
    private int mDeletePosition;
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Kept in a field because the camera result carries no path; `onActivityResult` reads it back
     * when `REQUEST_CAMERA` returns `RESULT_OK`.
     */
    private String mTakePhoto;

    private DynamicTagChooseDialog mTagDialog;

    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Defaults to the first fetched tag and is replaced by the tag dialog; it is sent as `cateid`
     * only when non-null.
     */
    private HomeTagsResponse.Data mSelectedTag;

    private TipDialog mTip;
    // 输入的文字内容
    public String text;
    // 选中的图片
    ArrayList<String> selectedPic;

    // 标签加载失败时隐藏标签入口
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The `Handler` is built during activity construction, so this view change runs on
            // that thread's looper whichever thread the HTTP callback uses.
            tv_tag.setVisibility(View.GONE);
        }
    };


    @Inject(R.id.et_text)
    private EditText et_text;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.rv_photo)
    private RecyclerView rv_photo;

    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    @Inject(R.id.tv_submit)
    private TextView tv_submit;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishdynamic);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                publish();
                break;

			case R.id.tv_tag:
				showTagChoose();
				break;

            default:break;
        }
    }

    @Override
    protected void onSetListener() {
        tv_tag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        rv_photo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position maps straight into `mPhotos`, because the adapter is built on that
                // same list.
                DataItem item = mPhotos.get(position);
                if (item.isPhoto()) {
                    mDeletePosition = position;
                    showAlertDialog();
                } else {
                    showPhotoChooseDialog();
                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPhotoList();
        getTags();
    }

    private void publish() {
        hideSoftInput();

        text = et_text.getText().toString();

        if (CommonUtil.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        } else if (mPhotos.size() < 2) {
            showToastShort("选择一张照片吧");
            return;
        }

        // 选中的文件
        selectedPic = getSelectedPic();

        showProgress("正在上传");

        // Form fields: `content`, then one file part per photo named by its index (three photos
        // give `img0`, `img1`, `img2`), then the optional `cateid`.
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        text = et_text.getText().toString();
        requestParam.add("content", text);

        for (int i = 0; i < selectedPic.size(); i++) {
            requestParam.add("img" + i, new File(selectedPic.get(i)));
        }
        if(mSelectedTag != null) {
            requestParam.add("cateid", mSelectedTag.getId());
        }

        HttpUtils.getInstance().interfaceapi("post?").params(requestParam).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable error) {
                dismissProgress();
                showToastShort("上传失败");

            }

            @Override
            public void onHttpSuccess(String json) {
                // Tag 2 on the event is what listeners receive; the event is posted before
                // `finish()`, so the screen closes only after a successful upload.
                NotifyDynamicEntity event = new NotifyDynamicEntity();
                event.setTag(2);
                EventBus.getDefault().post(event);
                dismissProgress();
                finish();
            }

            /** 文件上传的进度 */
            @Override
            public void onRequestProgress(long progress, long total, boolean done) {
                // Percent as a float, cut to five characters for display, e.g. progress 1 of total
                // 3 gives a string starting "33.33…", shown as "33.33".
                float sss = (float) progress / total * 100;
                String per = String.valueOf(sss);
                if (per.length() > 5) {
                    per = per.substring(0, 5);
                }
                showProgress("正在上传图片 " + per + "%");
            }

        });

    }

    /** 获取选中的图片文件 */
    private ArrayList<String> getSelectedPic() {
        ArrayList<String> pics = new ArrayList<>();

        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                pics.add(item.getPath());
            }
        }

        return pics;
    }

    /**初始化要上传的图片列表*/
    private void initPhotoList() {
        // The list starts with only the add tile, so the grid shows just the plus icon until a
        // photo is added.
        mPhotos = new ArrayList<>();
        mPhotos.add(new DataItem());
        mAdapter = new Adapter(this, mPhotos);

        // 三列的网格布局
        AutoMeasureGrideLayoutManager layoutManager = new AutoMeasureGrideLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        rv_photo.setLayoutManager(layoutManager);
        rv_photo.setAdapter(mAdapter);
    }

    /**显示删除图片的提示框*/
    private void showAlertDialog() {
        // The dialog and its listener are built once and reused; the listener relies on
        // `mDeletePosition` being updated before each `show()`.
        if (mDeletePhotoDialog == null) {
            mDeletePhotoDialog = new ConfirmDialog(this);
            mDeletePhotoDialog.setTitle("删除图片");
            mDeletePhotoDialog.setTip("确认删除图片吗？");
            mDeletePhotoDialog.setConfirm("确定");

            mDeletePhotoDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    // After removal, `checkPhotoNum` re-adds the add tile if the list was full
                    // without one, e.g. 9 photos minus 1 gives 8 photos plus the tile.
                    mPhotos.remove(mDeletePosition);
                    checkPhotoNum();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        mDeletePhotoDialog.show();

    }


    /**
     *选择照片
     */

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);

            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // When permission is already held the photo is taken at once; otherwise
                    // `onCameraPermission` is called later with the outcome.
                    if (checkCameraPermission(REQUEST_CAMERA)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }

        mPhotoChooseDialog.show();
    }

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if (granted) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // The file name is the current millisecond time under the temp directory, so each shot
        // gets its own path.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        File file = new File(mTakePhoto);
        SysUtil.startCamera(this, file, REQUEST_CAMERA);

    }

    private void choosePic() {
        Intent i = new Intent(this, MultiImagePickActivity.class);
        // The picker receives a limit of 9 and the current photo paths; its returned list later
        // replaces `mPhotos` in `onActivityResult`.
        i.putExtra("count", 9);

        ArrayList<String> selPhoto = new ArrayList<>();

        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selPhoto.add(item.getPath());
            }
        }

        i.putExtra("photo", selPhoto);
        startActivityForResult(i, REQUEST_DCIM);

    }

    /**检查加号是否出现*/
    private void checkPhotoNum() {
        // Below nine entries the add tile is ensured; at nine or more it is dropped, so a list
        // that reaches nine with the tile loses it and the photos stay.
        if (mPhotos.size() < 9) {
            checkAddIcon(true);
        } else {
            checkAddIcon(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first non-photo entry. With `true` it appends a tile only if none exists; with
     * `false` it removes the last entry, where the tile sits because camera shots go before it and
     * a gallery rebuild appends it at the end.
     */
    private void checkAddIcon(boolean bool) {
        DataItem icon = null;
        for (DataItem data : mPhotos) {
            if (!data.isPhoto()) {
                icon = data;
                break;
            }
        }

        if (bool && icon == null) {
            mPhotos.add(new DataItem());
        }

        if (!bool && icon != null) {
            int last = mPhotos.size() - 1;
            mPhotos.remove(last);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or picker results leave the list untouched; `mTakePhoto` is simply
        // overwritten on the next shot.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        DataItem i = new DataItem();
        switch (requestCode) {
            case REQUEST_CAMERA:
                i.setPath(mTakePhoto);
                // Inserting at `size - 1` places the new photo just before the add tile, which
                // therefore stays last.
                int last = mPhotos.size() - 1;
                mPhotos.add(last, i);
                checkPhotoNum();
                break;

            case REQUEST_DCIM:
                ArrayList<String> selPhotos = data.getStringArrayListExtra("photo");

                // The picker result rebuilds the list from scratch, dropping the old tile; a null
                // or empty result leaves only the tile once `checkPhotoNum` runs.
                mPhotos.clear();
                if (!CommonUtil.isEmpty(selPhotos)) {
                    for (String photo : selPhotos) {
                        mPhotos.add(new DataItem(photo));
                    }
                }
                checkPhotoNum();
        }

    }

    private void getTags() {
        mTags = new ArrayList<>();

        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable error) {
                super.onException(error);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String json) {
                HomeTagsResponse result;
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    result = gson.fromJson(json, listType);
                    // Only `api_code` "200" with a non-empty data list keeps the tag entry; every
                    // other outcome, including a parse exception, hides it.
                    if(result.getApi_code().equals("200")){
                        mTags.clear();
                        if(!CommonUtil.isEmpty(result.getData())){
                            mTags.addAll(result.getData());
                            // The first tag is preselected, so a post made without opening the
                            // dialog still sends that tag's id.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);

                        }else{
                            mHandler.sendEmptyMessage(0);
                        }


                    }else{
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showTagChoose() {
        if (CommonUtil.isEmpty(mTags)) {
            showToastShort("没有可选的标签");
            return;

        }
        // The dialog is built once over the same `mTags` list object, and a later show reuses it.
        if (mTagDialog == null) {
            mTagDialog = new DynamicTagChooseDialog(this);
            mTagDialog.setData(mTags);
            mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                @Override
                public void onSelected(HomeTagsResponse.Data item) {
                    mSelectedTag = item;
                }

                @Override
                public void onDismiss() {
                    // The tip runs on every dismiss and reads `mSelectedTag`, which is set
                    // whenever `mTags` is non-empty, the only case in which this dialog opens.
                    showTip();
                }
            });
        }

        mTagDialog.show();

    }

    private void showTip() {
        if (mTip == null) {
            mTip = new TipDialog(this);
            mTip.setTitle("温馨提示");
            mTip.setConfirm("知道了");
        }
        mTip.setTip("您已选择了" +mSelectedTag.getName());

        mTip.show();
    }

    /**
     * `setPath` marks an entry as a photo, so the no-argument constructor is the only way to get
     * the add tile.
     */
    private class DataItem implements Serializable {

        private String path;
        private boolean isPhoto;

        public DataItem() {
            isPhoto = false;
        }

        public DataItem(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.isPhoto = true;
            this.path = path;
        }

        public boolean isPhoto() {
            return isPhoto;
        }

        public void setPhoto(boolean photo) {
            isPhoto = photo;
        }

    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_image)
        public ImageView iv_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upphoto, parent, false);
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        /**
         * Photo entries load their file path at 150×150; the add tile shows the plus drawable.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            if(getItem(position).isPhoto()) {
                Utils.showImage(getContext(), holder.iv_image,150,150, getItem(position).getPath());
            }else{
                Utils.showImage(getContext(), holder.iv_image,R.drawable.add_upphoto);
            }
        }
    }

}
