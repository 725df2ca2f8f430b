/*
 * Stand-in for the native library "game" (the native game and its cocos2d-x engine), which is
 * not rebuilt here: the natives that the Java code calls, as no-ops.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_valdazo_core_VideoActivity_NativePlayVideoEnd(JNIEnv *env, jclass cls)
{
}
