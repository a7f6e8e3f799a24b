/*
 * Dialog base that forwards progress display, activity launches and user-info saving to its host
 * activity when that host is a BaseActivity or BaseLivingActivity. With any other host the calls
 * do nothing, and the value-returning ones give false or null.
 */
package com.brivania.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brivania.app.R;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.pojo.login.UserDetailResponse;

import library.mlibrary.view.dialog.AbsBaseDialog;

public abstract class BaseDialog extends AbsBaseDialog implements View.OnClickListener{

    /**
     * Empty default so subclasses can register the dialog itself as a view listener.
     */
    @Override
    public void onClick(View v) {

    }

    public BaseDialog(Context context) {
        // Uses the shared CommonDialog style unless a theme is passed.
        super(context,R.style.CommonDialog);
    }

    public BaseDialog(Context context, int themResId) {
        super(context, themResId);
    }

    protected BaseDialog(Context context, boolean cancelAble, DialogInterface.OnCancelListener listnner) {
        super(context, cancelAble, listnner);
    }




    //******************* 显示进度条 *******************
    public void showBbProgress() {
        // Unlike the methods below this one has no try, so an exception from the host's call
        // reaches the caller.
        if(this.getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showBbProgress();
        }
        else if(this.getActivity() instanceof BaseLivingActivity){
            ((BaseLivingActivity)getActivity()).showBbProgress();
        }
    }


    public void showBbProgress(final String message) {
        try {
            if(this.getActivity() instanceof  BaseActivity){
                ((BaseActivity)getActivity()).showBbProgress(message);
            }
            else if(this.getActivity() instanceof  BaseLivingActivity){
                ((BaseLivingActivity)getActivity()).showBbProgress(message);
            }
        } catch (Exception e) {
        }

    }

    public void dismissBbProgress() {
        try {
            if(this.getActivity() instanceof BaseActivity){
                ((BaseActivity)this.getActivity()).dismissBbProgress();
            }
            else if(this.getActivity() instanceof BaseLivingActivity){
                ((BaseLivingActivity)getActivity()).dismissBbProgress();
            }
        } catch (Exception e) {
        }

    }

    public void startActivity(Class<?> targetActivityClass) {
        try {
            if(this.getActivity() instanceof BaseActivity){
                ((BaseActivity)getActivity()).startActivity(targetActivityClass);
            }
            else if(this.getActivity() instanceof BaseLivingActivity){
                ((BaseLivingActivity)getActivity()).startActivity(targetActivityClass);
            }
        } catch (Exception e) {
        }
    }



    /**
     * False here cannot be told apart from a failed save in the host.
     */
    public boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        if(this.getActivity() instanceof BaseActivity){
            return ((BaseActivity) this.getActivity()).saveUserInfo(userInfoResponse);
        }
        else if(this.getActivity() instanceof BaseLivingActivity){
            return ((BaseLivingActivity) this.getActivity()).saveUserInfo(userInfoResponse);
        }
        return false;
    }

    public UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        if(this.getActivity() instanceof BaseActivity){
            return ((BaseActivity) this.getActivity()).userInfoTrans(userInfo, userInfoResponse);
        }
        else if(this.getActivity() instanceof BaseLivingActivity){
            return ((BaseLivingActivity) this.getActivity()).userInfoTrans(userInfo, userInfoResponse);
        }

        // With an unsupported host the passed userInfo is returned untouched as null rather than
        // mapped.
        return null;
    }
}
