/*
 * Keeps one shared instance with at most one MediaPlayer active at a time. play stops and releases
 * any current player, then prepares a new one asynchronously. Prepare, completion and error
 * callbacks start playback or release the player, and report to the listener that was set when
 * play was called. release clears the current-player field only when it still refers to the player
 * being released.
 */
package library.mlibrary.util.common;

import android.media.MediaPlayer;

import library.mlibrary.util.log.LogDebug;

/**
 * Plays one audio file or url at a time, reporting start, error and end to its listener.
 */
public class MediaPlayerUtil {

    public interface Listener {
        void onStart();

        void onException();

        void onFinish();
    }

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static MediaPlayerUtil mInstance;
    private MediaPlayer mPlayer;
    private Listener mListener;

    public static synchronized MediaPlayerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayerUtil();
        }
        return mInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void play(String path) {
        play(path, 1.0f);
    }

    public synchronized void play(String path, float volume) {
        stop();
        // The listener is captured now, so a later setListener affects only later play calls.
        final Listener listener = mListener;
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogDebug.d("media error " + what + "/" + extra);
                release(mp);
                if (listener != null) {
                    listener.onException();
                }
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion and onFinish is not reported as well.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            LogDebug.e(e);
            release(player);
            if (listener != null) {
                listener.onException();
            }
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            release(mPlayer);
        }
    }

    private synchronized void release(MediaPlayer player) {
        player.release();
        // A callback from an older, already replaced player releases only that player and leaves
        // the current one in place.
        if (mPlayer == player) {
            mPlayer = null;
        }
    }
}
