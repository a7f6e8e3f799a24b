/*
 * Bottom sheet of room management actions for one target user: set or remove admin, open the admin
 * list, open the block list, cut the user's chat, kick the user, or cancel. The caller stores the
 * target with setUserId and a callback with setListener. onClick routes each tapped view to the
 * matching Listener method, passing the stored id and admin flag where needed, then dismisses. The
 * admin button label depends on the stored flag, so it is written both in setUserId and again in
 * afterOnCreate, which covers calls made before or after the views are bound.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.inject.Inject;

public class GuanliDialog extends BaseDialog
{
    /**
     * Target user id forwarded to onSetAdmin, onSwitchChat and onKickOut; it stays null if
     * setUserId is never called.
     */
    private String mUserId;
    /**
     * Current admin state of the target. It picks the label of tv_setadmin and is passed unchanged
     * to onSetAdmin, so the listener decides whether to grant or revoke.
     */
    private boolean isAdmin;

    @Inject(R.id.tv_setadmin)
    private TextView tv_setadmin;

    @Inject(R.id.tv_adminlist)
    private TextView tv_adminlist;

    @Inject(R.id.tv_blocklist)
    private TextView tv_blocklist;

    @Inject(R.id.tv_switchchat)
    private TextView tv_switchchat;

    @Inject(R.id.tv_kick)
    private TextView tv_kick;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    private Listener listener;

    public GuanliDialog(Context context)
    {
        super(context);
    }

    public GuanliDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    protected GuanliDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.dialog_room_guanli);
    }

    @Override
    protected void initViews()
    {
        initWindow(0.85f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener()
    {
        tv_setadmin.setOnClickListener(this);
        tv_adminlist.setOnClickListener(this);
        tv_blocklist.setOnClickListener(this);
        tv_switchchat.setOnClickListener(this);
        tv_kick.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * @param userid 目标用户id
     * @param isadmin 目标用户当前是否是管理员
     */
    public void setUserId(String userid, boolean isadmin)
    {
        mUserId = userid;
        isAdmin = isadmin;
        // The view may not be bound yet when this runs before the dialog is created; the stored
        // flag is then applied by afterOnCreate.
        if (tv_setadmin != null)
        {
            tv_setadmin.setText(isadmin ? "删除管理员" : "设为管理员");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every action row dismisses after notifying; a missing listener only skips the callback,
        // and the dialog still closes.
        switch (v.getId())
        {
            case R.id.tv_setadmin:
                if (listener != null)
                {
                    listener.onSetAdmin(mUserId, isAdmin);
                }
                dismiss();
                break;

            case R.id.tv_adminlist:
                if (listener != null)
                {
                    listener.onOpenAdminList();
                }
                dismiss();
                break;

            case R.id.tv_blocklist:
                if (listener != null)
                {
                    listener.onOpenBlockList();
                }
                dismiss();
                break;

            case R.id.tv_switchchat:
                if (listener != null)
                {
                    listener.onSwitchChat(mUserId);
                }
                dismiss();
                break;

            case R.id.tv_kick:
                if (listener != null)
                {
                    listener.onKickOut(mUserId);
                }
                dismiss();
                break;

            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        // Reapplies the label from the stored flag, so a setUserId call made before creation still
        // shows; for example, isAdmin true shows the remove text.
        tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
    }

    public void setListener(Listener li)
    {
        listener = li;
    }

    /**
     * A concrete class with empty methods, so a caller overrides only the actions it handles and
     * the rest do nothing.
     */
    public static class Listener
    {

        /**
         * 设为/删除管理员
         * 
         * @param userid 目标用户id
         * @param isadmin 目标用户当前是否是管理员
         */
        public void onSetAdmin(String userid, boolean isadmin)
        {

        }

        /**
         * 打开管理员列表
         */
        public void onOpenAdminList()
        {

        }

        /**
         * 打开黑名单列表
         */
        public void onOpenBlockList()
        {

        }

        /**
         * 切断目标用户连麦
         * 
         * @param userid 目标用户id
         */
        public void onSwitchChat(String userid)
        {

        }

        /**
         * 踢出用户
         * 
         * @param userid 目标用户id
         */
        public void onKickOut(String userid)
        {

        }
    }
}
