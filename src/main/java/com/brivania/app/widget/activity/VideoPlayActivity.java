/*
 * Plays the video named by the "videopath" extra in an IjkVideoView, with a play/pause toggle, a
 * seek bar and an elapsed/total time label. afterOnCreate starts playback with the seek bar
 * disabled and starts a single-thread scheduler. Its PlayTimeTask reads the position every 500 ms
 * and posts it to mHandler, which updates the label and the bar on the main thread. Once the
 * player is prepared, the bar is enabled with its max set to the duration, and the view is sized
 * to the parent's height at the video's aspect ratio. onDestroy stops the scheduler before
 * stopping playback.
 */
package com.brivania.app.widget.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import library.mlibrary.util.inject.Inject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class VideoPlayActivity extends BaseActivity {

    @Inject(R.id.coloseRL)
    private RelativeLayout coloseRL;

    @Inject(R.id.controlRL)
    private RelativeLayout controlRL;

    @Inject(R.id.iv_status)
    private ImageView iv_status;

    @Inject(R.id.videoview)
    private IjkVideoView videoView;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.tv_progress)
    private TextView tv_progress;

    @Inject(R.id.sb_progress)
    private SeekBar sb_progress;

    private String mVideoPath;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Created on the thread that constructs the activity, so handleMessage runs on the main looper
     * and can safely touch the views updated from the background task's messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_progress.setText(String.valueOf(msg.obj));
                    sb_progress.setProgress(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_show_replay);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        coloseRL.setOnClickListener(this);
        controlRL.setOnClickListener(this);
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags should seek; the handler's setProgress every 500 ms also fires
                // this callback and must not trigger a seek.
                if (fromUser) {
                    videoView.seekTo(progress);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                sb_progress.setEnabled(true);
                // Duration and position are milliseconds cast from long, which matches the
                // msg.arg1 position that the handler sets as progress.
                sb_progress.setMax((int) mp.getDuration());
                sb_progress.setProgress((int) mp.getCurrentPosition());
                measureVideoView(mp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlRL:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_status.setImageResource(R.drawable.play_replay);
                } else {
                    videoView.start();
                    iv_status.setImageResource(R.drawable.pause_replay);
                }
                break;
            case R.id.coloseRL:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mVideoPath = getIntent().getStringExtra("videopath");
        initVideoView();
        startTimeTask();
    }

    private void initVideoView() {
        videoView.setVideoPath(mVideoPath);
        videoView.start();
        iv_status.setImageResource(R.drawable.pause_replay);
        // Placeholder max of 100, with the bar disabled until onPrepared supplies the real
        // duration.
        sb_progress.setMax(100);
        sb_progress.setProgress(0);
        sb_progress.setEnabled(false);
    }

    private void measureVideoView(MediaPlayer mediaPlayer) {
        int parentHeight = parentLL.getMeasuredHeight();
        int videoHeight = mediaPlayer.getVideoHeight();
        int videoWidth = mediaPlayer.getVideoWidth();
        // Fits the view to the parent's height and scales the width by the aspect ratio; e.g. a
        // 1920x1080 video in a 900px-tall parent gets a 1600px width. A height of 0 makes the
        // ratio Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        float aspectRatio = videoWidth / (float) videoHeight;
        int videoViewWidth = (int) (parentHeight * aspectRatio);
        videoView.getLayoutParams().width = videoViewWidth;
        videoView.getLayoutParams().height = parentHeight;
    }

    private void measureVideoView(IMediaPlayer mediaPlayer) {
        int parentHeight = parentLL.getMeasuredHeight();
        int videoHeight = mediaPlayer.getVideoHeight();
        int videoWidth = mediaPlayer.getVideoWidth();
        float aspectRatio = videoWidth / (float) videoHeight;
        int videoViewWidth = (int) (parentHeight * aspectRatio);
        videoView.getLayoutParams().width = videoViewWidth;
        videoView.getLayoutParams().height = parentHeight;
    }

    @Override
    protected void onDestroy() {
        if (mScheduledExecutorService != null) {
            // Stops the 500 ms ticks first, so no more progress messages are posted once playback
            // has stopped.
            mScheduledExecutorService.shutdownNow();
        }
        videoView.stopPlayback();
        super.onDestroy();
    }

    private void startTimeTask() {
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first run is immediate, then it repeats every 500 ms at a fixed rate on one
        // background thread.
        mScheduledExecutorService.scheduleAtFixedRate(new PlayTimeTask(), 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes milliseconds and formats them as HH:MM:SS, dropping the hour part below one hour; e.g.
     * 3725000 gives 01:02:05 and 65000 gives 01:05. Zero or negative input gives 00:00.
     */
    private String second2String(int time) {
        String result = "";
        int second = 1000;
        int minute = second * 60;
        int hour = minute * 60;
        int showhour = time / hour;
        int showminute = (time % (hour)) / minute;
        int showsecond = (time % (hour)) % minute / second;
        if (showhour <= 0) {
            result += "";
        } else if (showhour > 0 && showhour < 10) {
            result += "0" + showhour + ":";
        } else {
            // Hours of 10 or more print without padding, e.g. 12:00:00.
            result += showhour + ":";
        }
        if (showminute <= 0) {
            result += "00:";
        } else if (showminute > 0 && showminute < 10) {
            result += "0" + showminute + ":";
        } else {
            result += showminute + ":";
        }
        if (showsecond <= 0) {
            result += "00";
        } else if (showsecond > 0 && showsecond < 10) {
            result += "0" + showsecond;
        } else {
            result += showsecond;
        }
        return result;
    }


    private class PlayTimeTask implements Runnable {

        @Override
        public void run() {
            // Reads the player from the scheduler thread and hands only the formatted text and the
            // position to mHandler for the UI update.
            int total = videoView.getDuration();
            int current = videoView.getCurrentPosition();
            int cache = videoView.getBufferPercentage();
            String showtime = second2String(current) + "/" + second2String(total);
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = showtime;
            msg.arg1 = current;
            msg.arg2 = cache;
            mHandler.sendMessage(msg);
        }
    }
}
