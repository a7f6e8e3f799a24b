/*
 * Builds a fragment's view through fixed template hooks and reports each moment the fragment
 * becomes visible to the user. onCreateView stores the inflater and container, then calls
 * onSetContentView, which must call setContentView to inflate and inject the layout. It then
 * passes any arguments, runs initViews, onSetListener and afterOnCreate, and returns the inflated
 * view. onVisible is reached from three paths: resuming, being shown after a hide, and getting a
 * true visible hint, and each path also checks the other state it needs, such as being resumed.
 * Location permission answers flow from checkLocationPermission through the system callback into
 * onLocationPermission.
 */
package library.mlibrary.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.InjectUtil;
import library.mlibrary.util.log.LogDebug;

/**
 * Template fragment: content, @Inject views, arguments, views, listeners, then afterOnCreate;
 * onVisible whenever the page becomes visible.
 */
public abstract class AbsBaseFragment extends Fragment {
    /**
     * Fine and coarse location are requested together, and both must be granted for
     * checkLocationPermission to return true.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are saved before onSetContentView because setContentView inflates with them; if
        // that hook never calls setContentView, mContentView stays null and the fragment has no
        // view.
        mInflater = inflater;
        mContainer = container;
        onSetContentView();
        if (getArguments() != null) { // UserListFragment reads its bundle unchecked
            onGetArguments(getArguments());
        }
        initViews();
        onSetListener();
        afterOnCreate(savedInstanceState);
        return mContentView;
    }

    protected void setContentView(int layoutResId) {
        mContentView = mInflater.inflate(layoutResId, mContainer, false);
        InjectUtil.inject(this, mContentView);
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /** Optional hook with getArguments() when the fragment has arguments, before initViews. */
    protected void onGetArguments(Bundle bundle) {
    }

    /** Optional hook, called each time the fragment becomes visible to the user. */
    public void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the activity resumes, so a hidden fragment or a page whose
        // visible hint is false is skipped here.
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment that is not yet resumed is left to onResume, which calls onVisible at
        // that point.
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed; that case is likewise left to
        // onResume.
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public FragmentManager initFragmentManager(int containerId) {
        return new FragmentManager(this, containerId);
    }

    /**
     * Returns silently when the fragment has no activity; runOnUiThread lets callers on any thread
     * show the toast.
     */
    public void showToastShort(final String message) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** True when granted; otherwise requests it and answers in onLocationPermission. */
    public boolean checkLocationPermission(int requestCode) {
        // Stops at the first permission not yet granted and requests the whole pair with the
        // caller's request code; the answer arrives later through onRequestPermissionsResult.
        for (String permission : LOCATION) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(LOCATION, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array means the request was interrupted, so no answer is reported.
        if (permissions.length == 0) {
            return;
        }
        // granted is the AND of all results, so one denial makes it false; every permission result
        // reaching this fragment is forwarded, whatever its request code.
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onLocationPermission(requestCode, granted);
    }

    /**
     * The default only logs; subclasses override it to act on the answer.
     */
    public void onLocationPermission(int requestCode, boolean granted) {
        LogDebug.d("location permission " + requestCode + " " + granted);
    }
}
