/*
 * Stand-in for ijkplayer's sample IjkVideoView (not served by any registry). No player is rebuilt and no
 * stream is fetched: start() on a path with a playable scheme prepares through the main looper, reports
 * OnPreparedListener and then counts play time on the app's clock; an empty path or another scheme is a
 * playback error (logged, never prepared). A live stream has no duration (0); the video size is the view's.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, ERROR = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private int mState = IDLE;
    private boolean mWantPlay;
    private boolean mPlaying;
    private long mPosition;
    private long mPlayingSince;
    private int mCurrentRender;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;

    private final IMediaPlayer mPlayer = new IMediaPlayer() {
        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public long getCurrentPosition() {
            return position();
        }

        @Override
        public int getVideoWidth() {
            // The video size given here is the view's own width and height, whereas ijkplayer's
            // player reports the size of the decoded video.
            return getWidth();
        }

        @Override
        public int getVideoHeight() {
            return getHeight();
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRender(int render) {
        removeAllViews();
        mCurrentRender = render;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (render == RENDER_SURFACE_VIEW) {
            addView(new SurfaceView(getContext()), lp);
        } else if (render == RENDER_TEXTURE_VIEW) {
            addView(new TextureView(getContext()), lp);
        }
    }

    public int getCurrentRender() {
        return mCurrentRender;
    }

    public void setVideoPath(String path) {
        release();
        mPath = path;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void start() {
        mWantPlay = true;
        if (mState == PREPARED) {
            play();
        } else if (mState == IDLE && mPath != null) {
            openVideo();
        }
    }

    private void openVideo() {
        String scheme = Uri.parse(mPath).getScheme();
        if (!(scheme == null ? mPath.startsWith("/") : scheme.matches("(?i)rtmp|rtsp|http|https|file|content"))) {
            mState = ERROR;
            Log.e(TAG, "playback error: cannot open '" + mPath + "'");
            return;
        }
        mState = PREPARING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = PREPARED;
                Log.d(TAG, "prepared " + mPath);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mPlayer);
                }
                if (mWantPlay) {
                    play();
                }
            }
        });
    }

    private void play() {
        if (!mPlaying) {
            mPlaying = true;
            mPlayingSince = SystemClock.uptimeMillis();
            Log.d(TAG, "playing " + mPath);
        }
    }

    private long position() {
        return mPosition + (mPlaying ? SystemClock.uptimeMillis() - mPlayingSince : 0);
    }

    public void pause() {
        mWantPlay = false;
        mPosition = position();
        mPlaying = false;
    }

    public void seekTo(int msec) {
        // This only resets the counted play position and seeks no stream; ijkplayer's view asks
        // its player to seek, or keeps the seek until the player is prepared.
        mPosition = msec;
        mPlayingSince = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getDuration() {
        return mState == PREPARED ? (int) mPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mState == PREPARED ? (int) position() : 0;
    }

    public int getBufferPercentage() {
        // This is a fixed 100 once prepared; ijkplayer's view reports how far its player has
        // actually buffered.
        return mState == PREPARED ? 100 : 0;
    }

    public void stopPlayback() {
        release();
        mPath = null;
    }

    private void release() {
        mHandler.removeCallbacksAndMessages(null);
        mState = IDLE;
        mWantPlay = false;
        mPlaying = false;
        mPosition = 0;
    }
}
