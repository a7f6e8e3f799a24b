/*
 * Counts down from millisInFuture, calling onStart, then onTick with the remaining time every
 * countDownInterval, then onFinish, all on the main looper. Ticks are posted at absolute uptime
 * points from the start, so late runs do not push later ticks back, and the last tick is clamped
 * to the stop time. A generation counter, bumped by cancel and therefore by start, lets a callback
 * that cancels or restarts the timer end the current chain.
 */
package library.mlibrary.util.timecount;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown with onStart, a tick after every interval and onFinish, all on the main thread.
 */
public abstract class CountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTime;
    private long mNextTick;
    private volatile int mGeneration;

    private final Runnable mStart = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            mStopTime = now + mMillisInFuture;
            mNextTick = now;
            int generation = mGeneration;
            onStart();
            // A cancel or start from inside onStart changed the generation, so this chain must not
            // schedule a tick.
            if (generation != mGeneration) {
                return;
            }
            schedule();
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, mStopTime - SystemClock.uptimeMillis());
            int generation = mGeneration;
            onTick(left);
            // onTick cancelled or restarted the timer, so neither onFinish nor another tick may
            // follow.
            if (generation != mGeneration) {
                return;
            }
            if (left <= 0) {
                onFinish();
            } else {
                schedule();
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    private void schedule() {
        // E.g. 10000 ms in steps of 3000 started at uptime 1000 ticks at 4000, 7000, 10000 and
        // 11000; the last reports 0 and is followed by onFinish.
        mNextTick = Math.min(mNextTick + mCountdownInterval, mStopTime);
        mHandler.postAtTime(mTick, mNextTick);
    }

    public void start() {
        cancel();
        // On the main thread the start runs at once; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mStart.run();
        } else {
            mHandler.post(mStart);
        }
    }

    public void reStart() {
        start();
    }

    public void cancel() {
        mGeneration++;
        mHandler.removeCallbacks(mStart);
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onStart();

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
