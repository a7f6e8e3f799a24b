/*
 * Stand-in for the RTMP push engine's publisher interface (the engine is a device stand-in, see
 * com.bratetix.live.core.Publisher): the events it reports to the screen that pushes.
 */
package com.bratetix.rtmp;

public interface RtmpPublisher {

    interface EventHandler {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpOutputFps(double fps);

        void onRtmpException(Throwable e);
    }
}
