/*
 * Base activity that fixes the creation order for subclasses: window setup, content, view
 * injection, intent reading, view setup, listeners, then the subclass's own work. It also wraps
 * runtime permission requests and routes each answer to a per-permission callback chosen by the
 * first permission returned. It keeps one progress dialog per activity that can be shown or hidden
 * from any thread, can swap in fade and slide transitions on start and finish, and offers toast
 * and soft-keyboard helpers.
 */
package library.mlibrary.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.InjectUtil;
import library.mlibrary.util.log.LogDebug;

/**
 * Template activity: content, @Inject views, intent, views, listeners, then afterOnCreate; plus
 * permission checks, progress dialog, toasts and keyboard helpers.
 */
public abstract class AbsBaseActivity extends FragmentActivity {
    private boolean mOverridePending;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so subclasses can still request window features, which must
        // come before content is set.
        beforeSetContentView();
        super.onCreate(savedInstanceState);
        // Made here, on the main thread: getProgressDialog is also called from network callbacks.
        mProgressDialog = new ProgressDialog(this);
        onSetContentView();
        // Injection follows setting the content at once, so the @Inject fields are filled before
        // any later hook uses them.
        InjectUtil.inject(this, getWindow().getDecorView());
        beforeOnCreate(savedInstanceState);
        // The intent is read before initViews so views can be set up from its extras.
        onGetIntent(getIntent());
        initViews();
        onSetListener();
        afterOnCreate(savedInstanceState);
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /** Optional hook, before super.onCreate (window features). */
    protected void beforeSetContentView() {
    }

    /** Optional hook, after the views are injected. */
    protected void beforeOnCreate(Bundle savedInstanceState) {
    }

    /** Optional hook to read the starting intent before initViews. */
    protected void onGetIntent(Intent intent) {
    }

    /**
     * When on, startActivity(Intent) fades and finish slides; it affects only calls made after it
     * is set.
     */
    public void setOverridePending(boolean overridePending) {
        mOverridePending = overridePending;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (mOverridePending) {
            // overridePendingTransition must follow the start or finish call whose animation it
            // replaces.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mOverridePending) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public void startActivity(Class<?> cls) {
        // Goes through the overridden startActivity(Intent), so the transition flag applies here
        // too.
        startActivity(new Intent(this, cls));
    }

    public Activity getThis() {
        return this;
    }

    public FragmentManager initFragmentManager(int containerId) {
        return new FragmentManager(this, containerId);
    }

    //******************* 权限 *******************
    public boolean checkCameraPermission(int requestCode) {
        return checkPermissions(requestCode, Manifest.permission.CAMERA);
    }

    public boolean checkLocationPermission(int requestCode) {
        return checkPermissions(requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkStoragePermission(int requestCode) {
        return checkPermissions(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkRecordAudioPermission(int requestCode) {
        return checkPermissions(requestCode, Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkReadPhoneStatePermission(int requestCode) {
        return checkPermissions(requestCode, Manifest.permission.READ_PHONE_STATE);
    }

    /** True when all are granted; otherwise requests the missing ones and answers later. */
    private boolean checkPermissions(int requestCode, String... permissions) {
        // Only the missing permissions are requested. Example: location with fine granted and
        // coarse denied requests just coarse, so the answer's first permission is coarse, which is
        // why both location permissions map to onLocationPermission below.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // A false return means the answer arrives later in onRequestPermissionsResult with the
        // same requestCode.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // upper bits set: a fragment's request, answered by the fragment; empty: request interrupted
        if ((requestCode & 0xffff0000) != 0 || permissions.length == 0) {
            // As a result, request codes passed to the check methods must stay below 65536, or
            // their answers are dropped here.
            return;
        }
        // true only when every returned result is granted, so a partial grant reports false.
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Only the first permission picks the callback; a permission not listed here gets none.
        switch (permissions[0]) {
            case Manifest.permission.CAMERA:
                onCameraPermission(requestCode, granted);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                onLocationPermission(requestCode, granted);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                onStoragePermission(requestCode, granted);
                break;
            case Manifest.permission.RECORD_AUDIO:
                onRecordAudioPermission(requestCode, granted);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                onReadPhoneStatePermission(requestCode, granted);
                break;
        }
    }

    /**
     * These defaults only log; subclasses override the ones they request.
     */
    public void onCameraPermission(int requestCode, boolean granted) {
        LogDebug.d("camera permission " + requestCode + " " + granted);
    }

    public void onLocationPermission(int requestCode, boolean granted) {
        LogDebug.d("location permission " + requestCode + " " + granted);
    }

    public void onStoragePermission(int requestCode, boolean granted) {
        LogDebug.d("storage permission " + requestCode + " " + granted);
    }

    public void onRecordAudioPermission(int requestCode, boolean granted) {
        LogDebug.d("record audio permission " + requestCode + " " + granted);
    }

    public void onReadPhoneStatePermission(int requestCode, boolean granted) {
        LogDebug.d("read phone state permission " + requestCode + " " + granted);
    }

    //******************* 进度条 / 提示 *******************
    public ProgressDialog getProgressDialog(String message) {
        // Recreated if null, though onCreate already makes one; each call only replaces the
        // message, so repeated showProgress calls reuse one dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }

    public void showProgress(final String message) {
        // Posted to the UI thread so callers on any thread can use it; a finishing activity is
        // skipped because showing a dialog on a closing window can fail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    getProgressDialog(message).show();
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not stay attached to a
        // destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showToastShort(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AbsBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void hideSoftInput() {
        // Falls back to the decor view so a window token exists even when nothing has focus.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(EditText editText) {
        // Focus comes first because the input method shows only for the focused view.
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
