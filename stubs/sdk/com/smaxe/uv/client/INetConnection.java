/*
 * Stand-in for smaxe JUV's RTMP NetConnection interface (commercial jar, not served by any registry), with
 * the members the app's UltraNetConnection and FloatPlayerHelper use. A connection reports its status
 * ("code" and friends) to its listeners through onNetStatus.
 */
package com.smaxe.uv.client;

import com.smaxe.uv.Responder;

import java.util.Map;

public interface INetConnection {
    void addEventListener(IListener listener);

    /** Sets the object whose public methods the server calls by name. */
    void client(Object handler);

    void connect(String url, Object... args);

    void call(String procedure, Responder responder, Object... args);

    void close();

    boolean connected();

    interface IListener {
        void onNetStatus(INetConnection source, Map<String, Object> info);
    }

    /** A listener that ignores every event; subclasses override what they need. */
    class ListenerAdapter implements IListener {
        @Override
        public void onNetStatus(INetConnection source, Map<String, Object> info) {
        }
    }
}
