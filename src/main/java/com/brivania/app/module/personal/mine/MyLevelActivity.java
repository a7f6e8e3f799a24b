/*
 * Shows the current user's level number, level name and experience progress, read from the cached
 * UserInfo and the local level table with no network call. afterOnCreate turns off the pull header
 * and footer, then fills the views once through showInfo.
 */
package com.brivania.app.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.db.level.LevelTable;
import com.brivania.app.db.level.LevelTableManager;
import com.brivania.app.entity.UserInfo;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.progress.roundcorner.RoundCornerProgressBar;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

public class MyLevelActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_levelname)
    private TextView tv_levelname;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
    @Inject(R.id.progress)
    private RoundCornerProgressBar progress;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylevel);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                super.onHeading(pullToRefreshLayout);

                // Steps the bar by 10 and wraps it: with a max of 100 and progress at 95, the
                // result 105 exceeds the max and resets to 0.
                float p = progress.getProgress() + 10;
                if (p > progress.getMax()) {
                    p = 0;
                }
                progress.setProgress(p);
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        showInfo();
    }

    private void showInfo() {
        UserInfo info = App.getApp().getUserInfo();
        // With no rank id, fixed level-1 defaults are shown with an empty bar.
        if (CommonUtil.isEmpty(info.getRankid())) {
            tv_level.setText("LV 1");
            tv_levelname.setText("1级");
            progress.setMax(100);
            progress.setProgress(0);
            tv_exp.setText("0/0");
        } else {
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(info.getRankid());
            // If the rank id is not found in the table, the views keep their layout defaults.
            if (levelTable != null) {
                tv_levelname.setText(levelTable.getName());
                tv_level.setText("LV " + levelTable.getLevel());
                // The text compares experience with the level's upper bound, while the bar
                // measures progress inside the level's range. With min 100, max 500 and exp 260,
                // the bar shows 160 of 400 and the text reads 260/500. Long.parseLong throws
                // NumberFormatException on non-numeric bounds.
                tv_exp.setText(info.getExp() + "/" + Long.parseLong(levelTable.getMax()));
                long value1 = info.getExp() - Long.parseLong(levelTable.getMin());
                long value2 = Long.parseLong(levelTable.getMax()) - Long.parseLong(levelTable.getMin());
                progress.setMax(value2);
                progress.setProgress(value1);
            }
        }
    }
}
