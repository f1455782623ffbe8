/*
 * Stand-in for the native prober libNetProbe, for the example and tests; not the real library.
 * It exists so that System.loadLibrary("NetProbe") in NetProbe's static block succeeds. The code's
 * own API-34+ gate (NetProbe.isBlockList) returns before any native call; these bodies do nothing.
 */
#include <jni.h>

static jboolean initialized = JNI_FALSE;

JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniInstantiate(JNIEnv *env, jclass clazz) { initialized = JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniIsInitialize(JNIEnv *env, jclass clazz) { return initialized; }
JNIEXPORT jstring JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniVersion(JNIEnv *env, jclass clazz) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniSetMagicNum(JNIEnv *env, jclass clazz, jint version) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniSetPingCallback(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniSetTraceRouteCallback(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniDisableNetLog(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniSetErrorLogMode(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniEnableIPV6(JNIEnv *env, jclass clazz, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniStartService(JNIEnv *env, jclass clazz) {}
JNIEXPORT jint JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniPing(JNIEnv *env, jclass clazz, jstring ip, jint id) { return 0; }
JNIEXPORT jint JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniTraceRoute(JNIEnv *env, jclass clazz, jstring ip, jint id) { return 0; }
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniAddIPAddr(JNIEnv *env, jclass clazz, jstring ip, jint port) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniClearIPAddr(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL Java_com_obterex_sdk_net_1probe_NetProbe_jniDestroy(JNIEnv *env, jclass clazz) { initialized = JNI_FALSE; }
