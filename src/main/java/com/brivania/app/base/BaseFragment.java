/*
 * Fragment base that delegates navigation, the progress dialog and user-info saving to its host by
 * casting getActivity() to BaseActivity, so these only work inside a BaseActivity.
 */
package com.brivania.app.base;

import android.view.View;

import com.brivania.app.pojo.login.UserDetailResponse;
import com.brivania.app.widget.dialog.BbProgressDialog;

import library.mlibrary.base.AbsBaseFragment;

public abstract class BaseFragment extends AbsBaseFragment implements View.OnClickListener{


    @Override
    public void onClick(View v) {

    }

    /**
     * Throws if the host is not a BaseActivity or the fragment is detached, because there is no
     * guard here.
     */
    @Override
    public void startActivity(Class<?> targetActivityClass) {
        ((BaseActivity)getActivity()).startActivity(targetActivityClass);
    }

    //******************* 显示进度条 *******************
    public void showBbProgress() {
        showBbProgress("");
    }

    public BbProgressDialog getBbProgressDialog(String message) {
        return ((BaseActivity)getActivity()).getBbProgressDialog(message);
    }


    public void showBbProgress(final String message) {
        // Wrapped so a detached fragment or a different host is ignored; startActivity,
        // getBbProgressDialog and saveUserInfo have no such wrapper.
        try {
            ((BaseActivity) getActivity()).showBbProgress(message);
        } catch (Exception e) {
        }

    }

    public void dismissBbProgress() {
        try {
            ((BaseActivity)getActivity()).dismissBbProgress();
        } catch (Exception e) {
        }

    }

    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        return ((BaseActivity)getActivity()).saveUserInfo(userInfoResponse);
    }
}
