/*
 * Lets the user replace their profile cover image. The current cover is loaded from the app's user
 * info when the screen opens. Tapping the cover opens a chooser for camera or gallery, and either
 * result goes through ImageCropActivity. The cropped file path is kept in changedPath and
 * previewed. Submit uploads that file with the user's token; on a successful upload it re-fetches
 * the user detail and posts the refreshed user info on EventBus so other screens can update.
 */
package com.brivania.app.module.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.ImageCropActivity;
import com.brivania.app.widget.dialog.PhotoChooseDialog;

import java.io.File;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改封面
 */
public class EditCoverActivity extends BaseActivity {
    //从相册中选取
    private static final int REQUEST_DCIM = 1;
    //照相
    private static final int REQUEST_CAMERA = 2;
    /**
     * 截图请求码
     */
    private final static int REQUEST_AVATAR_CROP = 3;
    /**
     * Created lazily on the first tap of the cover and reused afterwards, so the listener below is
     * attached only once.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    private
    @Inject(R.id.iv_back)
    ImageView iv_back;
    private
    @Inject(R.id.iv_cover)
    ImageView iv_cover;
    /**
     * Holds the cropped image path returned by ImageCropActivity. It stays empty until a crop
     * succeeds, and saveCover uses that to decide between uploading and simply closing.
     */
    private String changedPath;
    private
    @Inject(R.id.tv_submit)
    TextView tv_submit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editcover);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_cover:
                showPhotoChooseDialog();
                break;

            case R.id.tv_submit:
                saveCover();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Shows the cover URL from the cached user info at 250x310, the same size used for the
        // cropped preview in onActivityResult.
        Utils.showImage(this, iv_cover, 250, 310, NetConfig.getImageUrl(App.getApp().getUserInfo().getShowcover()));
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {

                @Override
                public void onSelectedCamera() {
                    // The camera opens only when checkCameraPermission returns true. Otherwise
                    // nothing starts from this tap.
                    if (checkCameraPermission(0))
                        takePhoto();

                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    private void saveCover() {
        // With no new cropped image, submit behaves like back and sends no request.
        if (CommonUtil.isEmpty(changedPath)) {
            finish();
        } else {
            upLoadCover(changedPath);
        }
    }

    private void upLoadCover(String path) {
        if (!CommonUtil.isEmpty(path)) {
            // The same progress call is reused with an updated message from onRequestProgress, so
            // a single indicator shows the percentage.
            showProgress("正在上传封面");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("upload_cover");
            params.add("upload_cover", new File(path));
            // The token goes in the query string, while the file is sent as the multipart field
            // "upload_cover" alongside the action of the same name.
            HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?token=" + App.getApp()
                    .getUserInfo()
                    .getToken())
                    .params(params)
                    .executePost(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable tr) {
                            super.onException(tr);
                            dismissProgress();
                            showToastShort("网络异常");

                        }

                        @Override
                        public void onRequestProgress(long current,
                                                      long total, boolean
                                                              isUploading) {
                            // Converts bytes sent into a percentage. For example, 1 of 3 gives
                            // 33.333336, which is cut to its first five characters, "33.33". A
                            // value like 25.0 is already short enough and is shown unchanged.
                            float per = (float) current / total * 100f;
                            String pers = String.valueOf(per);
                            if (pers.length() > 5) {
                                pers = pers.substring(0, 5);
                            }
                            showProgress("正在上传封面 " + pers + "%");

                        }

                        @Override
                        public void onHttpSuccess(String s) {
                            dismissProgress();
                            // Both outcomes dismiss the progress first. Only a response that
                            // HttpUtils.isSuccess accepts triggers the user-detail refresh.
                            if (HttpUtils.isSuccess(s)) {
                                showToastShort("封面上传成功");
                                getUserInfo();
                            } else {
                                showToastShort("封面上传失败");
                            }
                        }
                    });
        }
    }

    private void getUserInfo() {
        // Fetches the detail of the current user id so the locally cached user info picks up the
        // new cover after upload.
        HttpUtils.getInstance()
                .interfaceapi("users/detail/" + App.getApp()
                        .getUserInfo()
                        .getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(final String s) {
                        try {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson
                                    .fromJson(s, type);
                            // Only an api_code of exactly "200" counts as success. Any other code
                            // shows the server's api_msg, and parse failures are logged and
                            // swallowed.
                            if (responseResult.getApi_code().equals("200")) {
                                // The event is posted only when saveUserInfo returns true, and it
                                // carries the user info read back from App after saving.
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp()
                                            .getUserInfo());
                                }
                            } else {
                                showToastShort(responseResult.getApi_msg() + "");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }

                    @Override
                    public void onException(Throwable tr) {
                    }
                });
    }

    private void takePhoto() {
        // Builds a unique temp file name from the current time in milliseconds. The camera writes
        // to this path, and onActivityResult later reads it through mTakePhoto.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        SysUtil.choosePhoto(this, REQUEST_DCIM);
    }

    /**
     * Set in takePhoto and read when the REQUEST_CAMERA result arrives, because the camera result
     * is identified by this path rather than by the returned intent.
     */
    private String mTakePhoto;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results from any of the three requests are ignored, so changedPath
        // and the preview keep their previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DCIM:
                    // Converts the gallery content URI into a file path before passing it to the
                    // cropper.
                    String picPath = SysUtil.getRealpathFromUri(this, data
                            .getData());
                    cropImage(picPath);
                    break;
                case REQUEST_CAMERA:
                    cropImage(mTakePhoto);
                    break;
                case REQUEST_AVATAR_CROP:
                    // The crop result returns its output path under the same "photo" key used to
                    // send the input path in cropImage.
                    changedPath = data.getStringExtra("photo");
                    Utils.showImage(this, iv_cover, 250, 310, changedPath);
                    break;
                default:
                    break;
            }
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("photo", path);
        intent.putExtra("type", 1);
        // Both the gallery and camera flows end here, so changedPath is only ever set from a
        // cropped image.
        startActivityForResult(intent, REQUEST_AVATAR_CROP);
    }


}
