/*
 * Stand-in for ijkplayer's IMediaPlayer (not served by any registry): the player the app is handed in
 * OnPreparedListener, with the members the app reads. The stand-in player is IjkVideoView's.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
