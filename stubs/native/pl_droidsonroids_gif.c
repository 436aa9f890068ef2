/* Stand-in for android-gif-drawable's native renderer libpl_droidsonroids_gif (the library ships
 * it for Android only): every source is answered as not a GIF, with the GifIOException the real
 * library throws for a PNG, so that GifImageView falls back to the plain image. Only the calls
 * made on that path are provided: opening a resource's file descriptor, and the free that the
 * handle's finalizer calls. */
#include <jni.h>

#define NOT_GIF_FILE 103

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openFd(
        JNIEnv *env, jclass cls, jobject fd, jlong offset) {
    (void) cls, (void) fd, (void) offset;
    jclass ex = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init = (*env)->GetMethodID(env, ex, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, ex, init, NOT_GIF_FILE, NULL));
    return 0;
}

JNIEXPORT void JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_free(JNIEnv *env, jclass cls, jlong ptr) {
    (void) env, (void) cls, (void) ptr;
}
