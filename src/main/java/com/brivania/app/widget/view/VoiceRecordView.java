/*
 * Records microphone audio to a file while showing a tip and a volume icon that is redrawn every
 * 500 ms. start prepares the target file, configures and starts a MediaRecorder, shows the view
 * and begins the volume loop. stop or cancel then stop and release that recorder, hide the view
 * and report to the Listener. The isCurrentRecording flag is shared between these calls and the
 * Handler loop, which redraws only while the flag is set; without a prior start, stop and cancel
 * fall into their exception paths.
 */
package com.brivania.app.widget.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.app.R;

import java.io.File;
import java.io.IOException;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

public class VoiceRecordView extends RelativeLayout {

    /**
     * Divisor applied to the raw amplitude before the log scale in getVolumeValue.
     */
    private static final int BASE = 600;
    private String mFileName;
    private MediaRecorder mMediaRecorder;
    private long startTime = 0L;//开始录音时间  

    private long endTime = 0L;//结束录音时间  

    /**
     * Wall-clock length in ms between start and stop or cancel; it is passed to onFinish.
     */
    private long totalTime = 0L;//录音时间

    private ImageView iv_volume;
    private TextView tv_tip;


    public VoiceRecordView(Context context) {
        super(context);
        initView();
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_voicerecord, null);
        addView(view);
        iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
    }

    public void notifyTip(String tip) {
        if (tv_tip != null) {
            tv_tip.setText(tip);
        }
    }

    private boolean isCurrentRecording = false;

    /**
     * savepath must be a file path; missing parent directories and the file are created first, and
     * a failure there is only logged before recording is attempted anyway.
     */
    public void start(String savepath) {
        notifyTip("上滑取消发送");
        mFileName = savepath;
        File tempFile = new File(mFileName);
        if (!tempFile.exists()) {

            try {
                File f = tempFile.getParentFile();
                if (!f.exists()) {
                    f.mkdirs();
                }
                tempFile.createNewFile();
            } catch (IOException e) {
                LogDebug.e(e);
            }
        }
        try {
            // The setters run in the order MediaRecorder requires (source, then format, then file
            // and encoder) before prepare and start. Any failure lands in the catch, which reports
            // onException and leaves isCurrentRecording false.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(mFileName);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            LogDebug.d("startRecorder");
            startTime = CommonUtil.getCurrentMS();

            isCurrentRecording = true;
            setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onStart();
            }
            // Draws the first icon and starts the 500 ms redraw loop.
            showVolumeValue();

        } catch (Exception e) {
            LogDebug.e(e);
            if (listener != null) {
                listener.onException();
            }
        }
    }

    public void stop() {
        try {
            // The inner finally resets and releases the recorder even when stop throws, for
            // example when it is stopped too soon to have any data. The exception then reaches the
            // outer catch, so the listener gets onException instead of onFinish.
            try {
                mMediaRecorder.stop();
            } finally {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            endTime = CommonUtil.getCurrentMS();
            totalTime = endTime - startTime;
            LogDebug.d("stopRecorder|" + mFileName + "|" + totalTime);
            if (listener != null) {
                listener.onFinish(mFileName, totalTime);
            }
        } catch (Exception e) {
            LogDebug.e(e);
            if (listener != null) {
                listener.onException();
            }
        } finally {
            isCurrentRecording = false;
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops and releases the recorder like stop, but never reports onFinish; onCancel is called
     * from finally, so it fires even when stopping the recorder fails.
     */
    public void cancel() {
        try {
            try {
                mMediaRecorder.stop();
            } finally {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            endTime = CommonUtil.getCurrentMS();
            totalTime = endTime - startTime;
            LogDebug.d("cancelRecorder|" + mFileName + "|" + totalTime);
        } catch (Exception e) {
            LogDebug.e(e);
        } finally {
            isCurrentRecording = false;
            setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Maps the peak amplitude since the last call to a level. The amplitude is divided by BASE in
     * integer math, then 20*log10 is taken, the result is cast to int and divided by 4. For
     * example, 6000 gives 10, then 20 and level 5; the 16-bit maximum 32767 gives 54, then about
     * 34.6 and level 8. Ratios of 0 or 1 give 0.
     */
    private int getVolumeValue() {
        int fen = 0;
        if (mMediaRecorder != null) {

            int tempp = mMediaRecorder.getMaxAmplitude() / BASE;  //取得当前振幅比值
            if (tempp > 1) {
                double shuzi = 20 * Math.log10(tempp);  //对比值取对数
                fen = (int) shuzi / 4;
            }
        }
        return fen;
    }

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * view. Each message redraws once and, through showVolumeValue, schedules the next; the chain
     * ends at the first message after isCurrentRecording turns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isCurrentRecording) {
                showVolumeValue();
            }
            return true;
        }
    });

    private void showVolumeValue() {
        switch (getVolumeValue()) {
            case 0:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone1));
                break;
            case 1:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone2));
                break;
            case 2:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone3));
                break;
            case 3:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone3));
                break;
            case 4:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone4));
                break;
            case 5:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone4));
                break;
            case 6:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            case 7:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            case 8:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            default:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone1));
                break;
        }
        // Reschedules whatever the state; the check in the Handler is what stops the loop.
        mHandler.sendEmptyMessageDelayed(0, 500);

    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty methods, so callers override only the events they need.
     */
    public static class Listener {
        public void onStart() {
        }

        public void onFinish(String filepath, long interval) {
        }

        public void onCancel() {
        }

        public void onException() {

        }

    }
}
