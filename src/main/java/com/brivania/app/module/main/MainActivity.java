package com.brivania.app.module.main;

import android.os.Bundle;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;

/**
 * The main screen with the tabs.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }
}
