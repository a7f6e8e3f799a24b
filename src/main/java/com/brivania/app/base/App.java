/*
 * Keeps a static reference to itself that is set in onCreate, so getApp returns null before then.
 * Activities are pushed onto a stack when created and removed when destroyed, and exitApplication
 * walks that stack to finish them. A connectivity receiver posts a NetWorkChangeEvent on
 * EventBus's default bus. The user, login type, config and gift list are stored as JSON strings in
 * the private "app" preferences. The XMPP connection is held from initXmpp until cancelAccount
 * disconnects it.
 */
package com.brivania.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;

import com.brivania.app.entity.ConfigInfo;
import com.brivania.app.entity.UserInfo;
import com.brivania.app.entity.event.NetWorkChangeEvent;
import com.brivania.app.pojo.room.GiftListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The application: the logged-in user and the settings kept in preferences, the stack of open
 * activities and the chat connection; it tells the rooms when the network comes and goes.
 */
public class App extends Application {
    /**
     * Null until onCreate runs.
     */
    private static App mApp;
    /**
     * Holds activities in creation order; remove takes an activity out wherever it sits, not only
     * from the top.
     */
    private final Stack<Activity> mActivityStack = new Stack<>();
    /**
     * In-memory copy of the saved user, read lazily by getUserInfo.
     */
    private UserInfo mUserInfo;
    private XMPPTCPConnection mXmppConnection;

    public static App getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // Registered before any activity is created, so every activity passes through the stack.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivityStack.push(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // The event carries true only when an active network exists and reports connected; with no
        // active network, getActiveNetworkInfo returns null and false is posted.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                EventBus.getDefault().post(new NetWorkChangeEvent(info != null && info.isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private SharedPreferences getPreferences() {
        // Every stored value shares this single private file.
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        // With no saved user, the string is null and Gson returns null, so the read is retried on
        // every call until a user is saved.
        if (mUserInfo == null) {
            mUserInfo = new Gson().fromJson(getPreferences().getString("userinfo", null), UserInfo.class);
        }
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // Putting a null string removes the key; commit writes synchronously on the calling
        // thread.
        getPreferences().edit().putString("userinfo", userInfo == null ? null : new Gson().toJson(userInfo)).commit();
    }

    public void setLoginType(String loginType) {
        getPreferences().edit().putString("logintype", loginType).commit();
    }

    public void saveConfigInfoToPrefrence(ConfigInfo configInfo) {
        getPreferences().edit().putString("configinfo", new Gson().toJson(configInfo)).commit();
    }

    public ConfigInfo getConfigInfoFromPrefrence() {
        ConfigInfo configInfo = new Gson().fromJson(getPreferences().getString("configinfo", null), ConfigInfo.class);
        // A default ConfigInfo stands in when nothing is saved, so callers never get null.
        return configInfo == null ? new ConfigInfo() : configInfo;
    }

    public void saveGiftListToPreference(ArrayList<GiftListResponse.Gift> gifts) {
        getPreferences().edit().putString("giftlist", new Gson().toJson(gifts)).commit();
    }

    public ArrayList<GiftListResponse.Gift> getGiftListFromPreference() {
        // Unlike the config, this returns null when no list has been saved; the TypeToken keeps
        // the element type that erasure would lose.
        return new Gson().fromJson(getPreferences().getString("giftlist", null),
                new TypeToken<ArrayList<GiftListResponse.Gift>>() {
                }.getType());
    }

    public void initXmpp(XMPPTCPConnection connection) {
        mXmppConnection = connection;
    }

    public XMPPConnection getXmppConnection() {
        return mXmppConnection;
    }

    /**
     * Logs out: forgets the user and the login type, and closes the chat connection and its
     * service.
     */
    public void cancelAccount(Context context) {
        setUserInfo(null);
        // Stores an empty string rather than removing the key.
        setLoginType("");
        if (mXmppConnection != null) {
            // Cleared after disconnecting, so getXmppConnection returns null until initXmpp is
            // called again.
            mXmppConnection.disconnect();
            mXmppConnection = null;
        }
        // The service is named by class string; stopService on a service that is not running does
        // nothing.
        context.stopService(new Intent().setClassName(context, "com.brivania.app.module.message.XmppService"));
    }

    public Stack<Activity> getActivityStack() {
        return mActivityStack;
    }

    public void exitApplication() {
        exitApplication(false);
    }

    /**
     * Finishes every open activity; with killProcess the process ends as well.
     */
    public void exitApplication(boolean killProcess) {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            activity.finish();
        }
        if (killProcess) {
            // finish only requests closing; killing the process straight after means the
            // activities' onDestroy may never run.
            Process.killProcess(Process.myPid());
        }
    }
}
