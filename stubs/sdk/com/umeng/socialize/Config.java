/*
 * Stand-in for Umeng social's Config (Umeng share 6.x, not served by any registry): the progress dialogs
 * UMShareAPI shows while a platform client is open (wxdialog for WeChat) and the Weibo web-auth redirect.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
    public static Dialog wxdialog;
    public static String REDIRECT_URL;
}
