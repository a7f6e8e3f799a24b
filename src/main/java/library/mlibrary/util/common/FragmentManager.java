/*
 * Switches which fragment is visible in one container view, using either the activity's support
 * fragment manager or a parent fragment's child manager. Each show call adds the fragment to the
 * container if it is not yet added, hides the previously current fragment and shows the new one in
 * a single transaction. It then records the new fragment as current. Hide calls clear that record
 * when they hide the current fragment. The show and hide methods for both managers share this one
 * current-fragment field.
 */
package library.mlibrary.util.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentManager {
	private Context mContext;
	private int resId;
	private Fragment mCurrentFragment;
	private Fragment mParent;

	/**
	 * Activity-level constructor; mContext must be a FragmentActivity because showFragment and
	 * hideFragment cast it.
	 */
	public FragmentManager(Context context, int layoutid) {
		this.mCurrentFragment = null;
		this.mContext = context;
		this.resId = layoutid;
	}

	public FragmentManager(Fragment f, int layoutid) {
		this.mCurrentFragment = null;
		this.mParent = f;
		this.resId = layoutid;
	}

	public void showFragment(Fragment fragment) {
		// Returns without starting a transaction when the fragment is null or already current.
		if (fragment == null || mCurrentFragment == fragment) {
			return;
		}
		android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(this.resId, fragment);
		}
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		ft.show(fragment);
		ft.commit();
		mCurrentFragment = fragment;
	}

	public void showChildFragment(Fragment fragment) {
		if (fragment == null || mCurrentFragment == fragment) {
			return;
		}
		FragmentTransaction ft = mParent.getChildFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(this.resId, fragment);
		}
		if (mCurrentFragment != null)
			ft.hide(mCurrentFragment);
		ft.show(fragment);
		ft.commit();
		mCurrentFragment = fragment;
	}

	public void hideFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragment.isAdded()) {
			ft.hide(fragment);
			ft.commit();
			if (mCurrentFragment == fragment)
				mCurrentFragment = null;
		}
	}

	public void hideChildFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		FragmentTransaction ft = mParent.getChildFragmentManager().beginTransaction();
		if (fragment.isAdded()) {
			ft.hide(fragment);
			ft.commit();
			if (mCurrentFragment == fragment)
				mCurrentFragment = null;
		}
	}
}
