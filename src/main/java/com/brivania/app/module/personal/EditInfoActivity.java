/*
 * Lets the signed-in user view and edit their profile. Each row click opens a dialog or another
 * screen. Confirming a dialog stores the value in a field and calls saveUserInfo, which posts
 * every field set so far to users/save. After a successful save or avatar upload, the response
 * goes to saveUserInfo(UserDetailResponse), and the App's user is posted on EventBus; this
 * activity subscribes too, so showUserInfo redraws the rows. Avatars go from camera or gallery
 * through ImageCropActivity to upload, and province and city lists load once in a background task
 * before the address dialog can open.
 */
package com.brivania.app.module.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.config.DIR;
import com.brivania.app.config.NetConfig;
import com.brivania.app.db.city.CityTable;
import com.brivania.app.db.city.CityTableManager;
import com.brivania.app.db.city.ProvinceTable;
import com.brivania.app.db.city.ProvinceTableManager;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.module.personal.verify.BBIdentityActivity;
import com.brivania.app.module.personal.verify.IdentitingActivity;
import com.brivania.app.module.personal.verify.IdentityActivity;
import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.ImageCropActivity;
import com.brivania.app.widget.dialog.CityChooseDialog;
import com.brivania.app.widget.dialog.DateDialog;
import com.brivania.app.widget.dialog.EmotionChooseDialog;
import com.brivania.app.widget.dialog.GenderChooseDialog;
import com.brivania.app.widget.dialog.MultiEditDialog;
import com.brivania.app.widget.dialog.PhotoChooseDialog;
import com.brivania.app.widget.dialog.SingleEditDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditInfoActivity extends BaseActivity{

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.avatarLL)
    private LinearLayout avatarLL;
    @Inject(R.id.coverLL)
    private LinearLayout coverLL;
    @Inject(R.id.nickLL)
    private LinearLayout nickLL;
    @Inject(R.id.genderLL)
    private LinearLayout genderLL;
    @Inject(R.id.summaryLL)
    private LinearLayout summaryLL;
    @Inject(R.id.birthLL)
    private LinearLayout birthLL;
    @Inject(R.id.emotionLL)
    private LinearLayout emotionLL;
    @Inject(R.id.addressLL)
    private LinearLayout addressLL;
    @Inject(R.id.jobLL)
    private LinearLayout jobLL;
    @Inject(R.id.idenLL)
    private LinearLayout idenLL;
    @Inject(R.id.beibeiLL)
    private LinearLayout beibeiLL;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;
    @Inject(R.id.tv_birth)
    private TextView tv_birth;
    @Inject(R.id.tv_job)
    private TextView tv_job;
    @Inject(R.id.tv_bbhao)
    private TextView tv_bbhao;
    @Inject(R.id.tv_gender)
    private TextView tv_gender;
    @Inject(R.id.tv_emotion)
    private TextView tv_emotion;
    @Inject(R.id.tv_address)
    private TextView tv_address;
    @Inject(R.id.tv_iden)
    private TextView tv_iden;
    @Inject(R.id.tv_beibei)
    private TextView tv_beibei;


    /**
     * Request codes matched in onActivityResult; they must stay distinct so camera, gallery and
     * crop results are told apart.
     */
    private static final int REQUEST_DCIM = 0x01;
    private static final int REQUEST_CAMERA = 0x02;
    private static final int REQUEST_AVATAR_CROP = 0x03;

    /**
     * Which field the shared edit dialogs are editing; the reused dialog listeners read
     * currentWitch when the user confirms, not when the listener was built.
     */
    private static final int NICK = 0;
    private static final int JOB = 1;
    private static final int SUMMARY = 2;
    private int currentWitch = NICK;

    /**
     * Each dialog is created on first use and then reused, so its listener is attached only once.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    private GenderChooseDialog mGenderChooseDialog;
    private DateDialog mDateDialog;
    private EmotionChooseDialog mEmotionChooseDialog;
    private SingleEditDialog mSingleEditDialog;
    private MultiEditDialog mMultiEditDialog;
    private CityChooseDialog mCityChooseDialog;

    /**
     * Assigned by QueryCityTask on the main thread; null until it finishes, and while null the
     * address row does nothing.
     */
    private ArrayList<ProvinceTable> mProvinces;
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitis;

    /**
     * Pending edits sent by saveUserInfo. They are never cleared, so each save resends every value
     * changed earlier on this screen: after choosing the first gender option and then editing the
     * job, the job request also carries gender 1.
     */
    private String nickname;
    private String gender;
    private String birthday;
    private String emotion;
    private String province;
    private String city;
    private String job;
    private String summary;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editinfo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        avatarLL.setOnClickListener(this);
        coverLL.setOnClickListener(this);
        birthLL.setOnClickListener(this);
        nickLL.setOnClickListener(this);
        genderLL.setOnClickListener(this);
        summaryLL.setOnClickListener(this);
        idenLL.setOnClickListener(this);
        beibeiLL.setOnClickListener(this);
        emotionLL.setOnClickListener(this);
        addressLL.setOnClickListener(this);
        jobLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.avatarLL:
            showPhotoChooseDialog();
            break;
        case R.id.coverLL:
            startActivity(EditCoverActivity.class);
            break;
        case R.id.nickLL:
            showSingleEditDialog(NICK,  App.getApp().getUserInfo().getNickName());
            break;
        case R.id.genderLL:
            showGenderChooseDialog();
            break;
        case R.id.summaryLL:
            showMultiEditDialog(SUMMARY, App.getApp().getUserInfo().getSummary());
            break;
        case R.id.idenLL:
            // Verification states 0, 1 and 4 open the submission screen IdentityActivity; any
            // other value, such as 2 or 3, opens IdentitingActivity.
            if(App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0){
                startActivity(IdentityActivity.class);
            } else {
                startActivity(IdentitingActivity.class);
            }
            break;
        case R.id.beibeiLL:
            // The second verification is reachable only when person_verify is 3, otherwise a toast
            // is shown. With person_verify 3, bb_verify 0, 1 or 4 opens BBIdentityActivity, and
            // any other bb_verify value leaves the click without effect.
            if(App.getApp().getUserInfo().getPerson_verify() != 3){
                showToastShort("请先通过身份认证");
                break;
            } else {
                if(App.getApp().getUserInfo().getBb_verify() == 1 || App.getApp().getUserInfo().getBb_verify() == 4 || App.getApp().getUserInfo().getBb_verify() == 0){
                    startActivity(BBIdentityActivity.class);
                }
                break;
            }

        case R.id.birthLL:
            showDateDialog();
            break;
        case R.id.emotionLL:
            showEmotionChooseDialog();
            break;
        case R.id.addressLL:
            showCityChooseDialog();
            break;
        case R.id.jobLL:
            showSingleEditDialog(JOB, App.getApp().getUserInfo().getJob());
            break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onUserInfoChanged receives the
        // UserInfo posted after saves and uploads.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // Restores the camera target path saved in onSaveInstanceState; if the activity is
            // recreated while the camera app is open, the REQUEST_CAMERA result still needs this
            // path.
            mTakePhoto = savedInstanceState.getString("takePhoto");
        }
        // Header and footer are off and the stay time is zero, so the pull layout shows no refresh
        // or load indicators.
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        pullView.setStayTime(0);
        showUserInfo();

        // Loads provinces and cities off the main thread for the address dialog.
        new QueryCityTask().execute();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Redraws every row from the App's current UserInfo; called at start and on each UserInfo
     * event.
     */
    private void showUserInfo() {
        UserInfo info = App.getApp().getUserInfo();
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(info));

        String coverurl = info.getShowcover();
        // INVISIBLE rather than GONE keeps the cover view's space in the layout when there is no
        // cover.
        if (CommonUtil.isEmpty(coverurl)) {
            iv_cover.setVisibility(View.INVISIBLE);
        } else {
            iv_cover.setVisibility(View.VISIBLE);
            Utils.showImage(this, iv_cover, 100, 100, NetConfig.getImageUrl(coverurl));
        }

        tv_nick.setText(info.getNickName());
        tv_bbhao.setText(info.getUnique_id());
        // Any user for whom isMan is false gets the second label.
        if (info.isMan()) {
            tv_gender.setText("男");
        } else {
            tv_gender.setText("女");
        }

        if (CommonUtil.isEmpty(info.getSummary())) {
            tv_sign.setText("");
        } else {
            tv_sign.setText(info.getSummary());
        }

        // The birth row shows age plus constellation rather than the raw date, and stays blank
        // when age is empty.
        if (CommonUtil.isEmpty(info.getAge())){
            tv_birth.setText("");
        } else {
            tv_birth.setText(info.getAge() + "岁 " + info.getConstellation());
        }


        tv_emotion.setText(info.getEmotion());
        // The address is shown only when both province and city are present.
        if (CommonUtil.isEmpty(info.getProvince()) || CommonUtil.isEmpty(info.getCity())) {
            tv_address.setText("");
        } else {
            tv_address.setText(info.getProvince() + " " + info.getCity());
        }

        if (CommonUtil.isEmpty(info.getJob())) {
            tv_job.setText("");
        } else {
            tv_job.setText(info.getJob());
        }

        int person_verify = info.getPerson_verify();
        int bb_verify = info.getBb_verify();
        // States 0 and 1 share one label. A value outside 0 to 4 matches no case and leaves the
        // text from the layout or an earlier call.
        switch (person_verify) {
        case 0:
        case 1:
            tv_iden.setText("未认证");
            break;
        case 2:
            tv_iden.setText("审核中");
            break;
        case 3:
            tv_iden.setText("认证通过");
            break;
        case 4:
            tv_iden.setText("未通过审核");
            break;
        }
        switch (bb_verify) {
        case 0:
        case 1:
            tv_beibei.setText("未认证");
            break;
        case 2:
            tv_beibei.setText("审核中");
            break;
        case 3:
            tv_beibei.setText("认证通过");
            break;
        case 4:
            tv_beibei.setText("未通过审核");
            break;
        }
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // takePhoto runs only when checkCameraPermission(0) returns true at this
                    // moment.
                    if (checkCameraPermission(0)) {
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

    private void showEmotionChooseDialog() {
        if (mEmotionChooseDialog == null) {
            mEmotionChooseDialog = new EmotionChooseDialog(this);
            mEmotionChooseDialog.setListener(new EmotionChooseDialog.Listener() {
                @Override
                public void onSelected(String select) {
                    emotion = select;
                    saveUserInfo();
                }
            });
        }
        mEmotionChooseDialog.show();
    }

    private void showGenderChooseDialog() {
        if (mGenderChooseDialog == null) {
            mGenderChooseDialog = new GenderChooseDialog(this);
            mGenderChooseDialog.setListener(new GenderChooseDialog.Listener() {
                @Override
                public void onSelectedBoy() {
                    // Gender is sent as a string: 1 for the first option, 0 for the second.
                    gender = "1";
                    saveUserInfo();
                }

                @Override
                public void onSelectedGirl() {
                    gender = "0";
                    saveUserInfo();
                }
            });
        }
        mGenderChooseDialog.show();
    }

    private void showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(this);
            mDateDialog.setListener(new DateDialog.Listener() {
                @Override
                public void onConfirm(String time) {
                    birthday = time;
                    saveUserInfo();
                }
            });
        }
        mDateDialog.show();
    }

    private void showSingleEditDialog(int witch, String init) {
        // Set before the dialog is created or shown, because the single reused listener branches
        // on it at confirm time.
        this.currentWitch = witch;

        if (mSingleEditDialog == null) {
            mSingleEditDialog = new SingleEditDialog(this);
            mSingleEditDialog.setListener(new SingleEditDialog.Listener() {
                @Override
                public void onConfirm(String edit) {
                    switch (currentWitch) {
                    case NICK:
                        // An empty nickname is dropped without a request, while an empty job is
                        // saved, so the job can be cleared.
                        if (!CommonUtil.isEmpty(edit)) {
                            nickname = edit;
                            saveUserInfo();
                        }
                        break;
                    case JOB:
                        job = edit;
                        saveUserInfo();
                        break;
                    }
                }
            });
        }

        // The title is set on each show because the same dialog serves both nickname and job.
        switch (currentWitch) {
        case NICK:
            mSingleEditDialog.setTitle("昵称");
            break;
        case JOB:
            mSingleEditDialog.setTitle("职业");
            break;
        }
        mSingleEditDialog.setEditInit(init);
        mSingleEditDialog.show();
    }

    /**
     * Same pattern as showSingleEditDialog. Only SUMMARY is handled, and any confirmed text, empty
     * included, is saved.
     */
    private void showMultiEditDialog(int witch, String init) {
        currentWitch = witch;
        if (mMultiEditDialog == null) {
            mMultiEditDialog = new MultiEditDialog(this);
            mMultiEditDialog.setListener(new MultiEditDialog.Listener() {
                @Override
                public void onConfirm(String edit) {
                    switch (currentWitch) {
                    case SUMMARY:
                        summary = edit;
                        saveUserInfo();
                        break;
                    }
                }
            });
        }
        switch (currentWitch) {
        case SUMMARY:
            mMultiEditDialog.setTitle("个性签名");
            break;
        }
        mMultiEditDialog.setEditInit(init);
        mMultiEditDialog.show();
    }

    private void showCityChooseDialog() {
        // Returns quietly until QueryCityTask has delivered data.
        if (mProvinces == null) {
            return;
        }
        if (mCityChooseDialog == null) {
            mCityChooseDialog = new CityChooseDialog(this);
            // City data is bound once, when the dialog is built.
            mCityChooseDialog.setCitys(mProvinces, mCitis);
            mCityChooseDialog.setListener(new CityChooseDialog.Listener() {
                @Override
                public void onSelected(ProvinceTable provincet, CityTable cityt) {
                    // Stores the s_id values rather than display names; they are sent as
                    // hometown_province and hometown_city.
                    province = provincet.getS_id();
                    city = cityt.getS_id();
                    saveUserInfo();
                }
            });
        }
        mCityChooseDialog.show();
    }

    /**
     * Builds one request from all pending fields. summary and job are added whenever non-null, so
     * an empty string is sent for them, while the other fields are skipped when empty. With only
     * birthday set, the request carries just the birthday parameter.
     */
    private void saveUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        if (!CommonUtil.isEmpty(birthday)) {
            params.add("birthday", birthday);
        }
        if (!CommonUtil.isEmpty(gender)) {
            params.add("gender", gender);
        }
        if (!CommonUtil.isEmpty(nickname)) {
            params.add("nickname", nickname);
        }
        if (summary != null) {
            params.add("summary", summary);
        }
        if (!CommonUtil.isEmpty(emotion)) {
            params.add("emotion", emotion);
        }
        if (job != null) {
            params.add("job", job);
        }
        if (!CommonUtil.isEmpty(province)) {
            params.add("hometown_province", province);
        }
        if (!CommonUtil.isEmpty(city)) {
            params.add("hometown_city", city);
        }
        HttpUtils.getInstance().interfaceapi("users/save?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            // On an api_code of 200 the response goes to
                            // saveUserInfo(UserDetailResponse). Only if that returns true is the
                            // App's user posted on EventBus, which also fires this screen's
                            // onUserInfoChanged.
                            UserDetailResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals("200")) {
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            } else {
                                // Any other code shows the server's api_msg. Parse errors, and a
                                // response with no api_code, fall to the catch and are only
                                // logged.
                                showToastShort("" + responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    /**
     * An empty path sends no request and shows no progress dialog.
     */
    private void upLoadAvatar(String path) {
        if (!CommonUtil.isEmpty(path)) {
            showProgress("正在上传头像");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            // Unlike the interfaceapi calls, this uses a full URL with the user's token in the
            // query and an avatar action, and sends the cropped file under the avatar key.
            params.action("avatar");
            params.add("avatar", new File(path));
            HttpUtils.getInstance()
                    .url(NetConfig.HOST + "iumobile/apis/index.php?token=" + App.getApp().getUserInfo().getToken())
                    .params(params)
                    .executePost(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            super.onException(e);
                            dismissProgress();
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onRequestProgress(long progress, long total, boolean done) {
                            // The percentage text is capped at five characters: progress 1 of 3
                            // gives 33.333…, cut to 33.33, and 512 of 2048 gives 25.0.
                            float per = progress / (float)total * 100;
                            String pers = String.valueOf(per);
                            if (pers.length() > 5) {
                                pers = pers.substring(0, 5);
                            }
                            showProgress("正在上传头像 " + pers + "%");
                        }

                        @Override
                        public void onHttpSuccess(String string) {
                            dismissProgress();
                            if (HttpUtils.isSuccess(string)) {
                                showToastShort("头像上传成功");
                                // On success the profile is fetched again, so the new avatar
                                // reaches UserInfo and the posted event redraws it.
                                getUserInfo();
                            } else {
                                showToastShort("头像上传失败");
                            }
                        }
                    });
        }
    }

    /**
     * Fetches users/detail/<userid> and handles the response the same way as saveUserInfo does;
     * network errors are ignored without a message.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {

                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals("200")) {
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            } else {
                                showToastShort("" + responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }

    // Avatar capture and crop

    private String mTakePhoto;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; it is read back in afterOnCreate.
        outState.putString("takePhoto", mTakePhoto);
    }

    private void takePhoto() {
        // The temp file is named from the current milliseconds under DIR.TEMP. The camera writes
        // there, and the same path is cropped afterwards.
        mTakePhoto = DIR.TEMP + CommonUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        SysUtil.choosePhoto(this, REQUEST_DCIM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK are ignored for every request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera result ignores data and crops the file at mTakePhoto.
                cropImage(mTakePhoto);
                break;
            case REQUEST_DCIM:
                // The gallery result is a Uri, turned into a file path before cropping.
                String picPath = SysUtil.getRealpathFromUri(this, data.getData());
                cropImage(picPath);
                break;

            case REQUEST_AVATAR_CROP:
                // ImageCropActivity returns the cropped file path under the same photo extra key
                // used to send it in cropImage.
                String cropedpath = data.getStringExtra("photo");
                upLoadAvatar(cropedpath);
                break;
            }
        }
    }

    private void cropImage(String path) {
        Intent cropped = new Intent(this, ImageCropActivity.class);
        cropped.putExtra("photo", path);
        startActivityForResult(cropped, REQUEST_AVATAR_CROP);
    }

    /**
     * MAIN thread mode keeps the view updates on the UI thread, whatever thread posted the event.
     * The payload is unused because showUserInfo reads the App directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showUserInfo();
    }

    /**
     * Groups cities under their province by matching each city's parent_id to a province's s_id.
     */
    private class QueryCityTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ProvinceTable> provinces;
        private HashMap<ProvinceTable, ArrayList<CityTable>> citis;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ProvinceTable> provinceTables = (ArrayList<ProvinceTable>)ProvinceTableManager.getInstance()
                    .findAll();
            ArrayList<CityTable> cityTables = (ArrayList<CityTable>)CityTableManager.getInstance().findAll();

            if (!CommonUtil.isEmpty(provinceTables)) {
                provinces = new ArrayList<>();
                citis = new HashMap<>();

                for (ProvinceTable p : provinceTables) {
                    boolean valid = false;
                    ArrayList<CityTable> citys = new ArrayList<>();
                    for (CityTable ct : cityTables) {
                        try{
                            // A city whose parent_id is null throws here and is skipped by the
                            // empty catch.
                            if (ct.getParent_id().equals(p.getS_id())) {
                                citys.add(ct);
                                valid = true;
                            }
                        } catch (Exception e){

                        }
                    }
                    citis.put(p, citys);
                    // Removing cities already placed shortens the scan for later provinces, and
                    // each city lands under the first province it matches.
                    cityTables.removeAll(citys);

                    // Provinces with no cities stay out of the list but still get an empty entry
                    // in the map.
                    if (valid) {
                        provinces.add(p);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and swaps the fields in only when the province table had
            // rows; otherwise mProvinces stays null.
            if (provinces != null) {
                mProvinces = provinces;
                mCitis = citis;
            }
        }
    }
}
