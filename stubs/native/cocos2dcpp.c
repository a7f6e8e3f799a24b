/*
 * Stand-in for the cocos2d-x game library libcocos2dcpp.so (not served by any registry). It implements the
 * one JNI entry the app declares, LivingActivity.playGame(int, String), which starts a gift animation in the
 * cocos2d-x scene. No engine is rebuilt: it logs what it received through android.util.Log (stderr if that
 * class cannot be reached) and returns.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_bratetix_live_LivingActivity_playGame(JNIEnv *env, jclass cls, jint id, jstring path)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    size_t n = (p ? strlen(p) : 4) + 40;
    char *msg = malloc(n);
    if (msg) snprintf(msg, n, "playGame type=%d params=%s", (int) id, p ? p : "null");
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (!msg) return;
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = log ? (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
    if (d) {
        (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
    }
    if (!d || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "cocos2dcpp: %s\n", msg);
    }
    free(msg);
}
