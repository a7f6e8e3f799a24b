/*
 * Stand-in for smaxe JUV's Responder (commercial jar, not served by any registry): receives the result of
 * an RTMP remote call. The app always passes null.
 */
package com.smaxe.uv;

public interface Responder {
    void onResult(Object result);
}
