/* Stand-in for the native cipher library libcloudtool (not in the project): the packet calls of
 * com.velroro.common.tool.EncryptTool leave the bytes as they are, so a body "encrypted" in place
 * is sent as plain JSON, and the server stand-in reads it the same way. The signature check is
 * not provided. */
#include <jni.h>

static jbyteArray same(JNIEnv *env, jbyteArray bytes) {
    (void) env;
    return bytes;
}

static jbyteArray range(JNIEnv *env, jbyteArray bytes, jint index, jint len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *src = (*env)->GetByteArrayElements(env, bytes, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, src + index);
    (*env)->ReleaseByteArrayElements(env, bytes, src, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_velroro_common_tool_EncryptTool_encryptPacket(
        JNIEnv *env, jclass cls, jbyteArray bytes) {
    (void) cls;
    return same(env, bytes);
}

JNIEXPORT jbyteArray JNICALL Java_com_velroro_common_tool_EncryptTool_decryptPacket(
        JNIEnv *env, jclass cls, jbyteArray bytes) {
    (void) cls;
    return same(env, bytes);
}

JNIEXPORT jbyteArray JNICALL Java_com_velroro_common_tool_EncryptTool_encryptPacket2(
        JNIEnv *env, jclass cls, jbyteArray bytes, jint index, jint len) {
    (void) cls;
    return range(env, bytes, index, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_velroro_common_tool_EncryptTool_decryptPacket2(
        JNIEnv *env, jclass cls, jbyteArray bytes, jint index, jint len) {
    (void) cls;
    return range(env, bytes, index, len);
}
