/*
 * Shows the user's identity-verification progress as two status images, chosen from the stored
 * person_verify value, with a back button that closes the screen.
 */
package com.brivania.app.module.personal.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;

import library.mlibrary.util.inject.Inject;

public class IdentitingActivity extends BaseActivity {
	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.iv_ing)
	private ImageView iv_ing;
	@Inject(R.id.iv_ok)
	private ImageView iv_ok;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_identiting);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_back:
				finish();
				break;
		}
	}
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Status 2 shows the in-progress and fail images, and status 3 shows pass on both; any
		// other value keeps the images from the layout.
		int status= App.getApp().getUserInfo().getPerson_verify();
		switch (status){
			case 2:
				iv_ing.setImageResource(R.drawable.ing);
				iv_ok.setImageResource(R.drawable.fail);
				break;
			case 3:
				iv_ing.setImageResource(R.drawable.pass);
				iv_ok.setImageResource(R.drawable.pass);
				break;
		}

	}
}
