/*
 * Stand-in for the game's native side (the Cocos2d-x engine and game code, not rebuilt here).
 * It receives the dialog click result and hands it on to android.util.Log, as native code logs.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_obtetix_lib_PlatformFunc_nativeSetDialogWithButtonsClickResult(JNIEnv *env, jclass clazz, jint indexAt, jint tag)
{
	char text[96];
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");

	snprintf(text, sizeof(text), "nativeSetDialogWithButtonsClickResult index=%d tag=%d", (int) indexAt, (int) tag);
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
}
