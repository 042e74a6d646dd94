/*
 * Stand-in for the game's native engine library, cocos2dcpp (the cocos2d-x game itself is not
 * rebuilt here). Each native method of the Java side logs its name and arguments through
 * android.util.Log with tag "cocos2dcpp", e.g. "adEvent(-4)" or "purchaseCompleted(gem_1, 42)".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void engine_log(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
}

/* Appends a string argument to buf, "null" for a null reference. */
static void add_str(JNIEnv *env, char *buf, size_t size, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    strncat(buf, c, size - strlen(buf) - 1);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void log_str(JNIEnv *env, const char *name, jstring s) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s(", name);
    add_str(env, buf, sizeof buf, s);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    engine_log(env, buf);
}

static void log_str2(JNIEnv *env, const char *name, jstring a, jstring b) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s(", name);
    add_str(env, buf, sizeof buf, a);
    strncat(buf, ", ", sizeof buf - strlen(buf) - 1);
    add_str(env, buf, sizeof buf, b);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    engine_log(env, buf);
}

static void log_bool_str(JNIEnv *env, const char *name, jboolean v, jstring s) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s(%s, ", name, v ? "true" : "false");
    add_str(env, buf, sizeof buf, s);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    engine_log(env, buf);
}

static void log_bool(JNIEnv *env, const char *name, jboolean v) {
    char buf[128];
    snprintf(buf, sizeof buf, "%s(%s)", name, v ? "true" : "false");
    engine_log(env, buf);
}

static void log_ints(JNIEnv *env, const char *name, int count, jint a, jint b) {
    char buf[128];
    if (count == 1) snprintf(buf, sizeof buf, "%s(%d)", name, (int) a);
    else snprintf(buf, sizeof buf, "%s(%d, %d)", name, (int) a, (int) b);
    engine_log(env, buf);
}

#define ACTIVITY(m) Java_org_ixlario_roosterwars_RoosterWarsActivity_##m
#define CHARTBOOST(m) Java_org_ixlario_roosterwars_ChartboostAd_##m
#define INTOUCH(m) Java_org_ixlario_roosterwars_InTouchWrapper_##m

JNIEXPORT void JNICALL ACTIVITY(skuInformationResponse)(JNIEnv *env, jclass c, jstring json) { log_str(env, "skuInformationResponse", json); }
JNIEXPORT void JNICALL ACTIVITY(purchaseCompleted)(JNIEnv *env, jclass c, jstring sku, jstring order) { log_str2(env, "purchaseCompleted", sku, order); }
JNIEXPORT void JNICALL ACTIVITY(consumptionCompleted)(JNIEnv *env, jclass c, jstring sku, jstring order) { log_str2(env, "consumptionCompleted", sku, order); }
JNIEXPORT void JNICALL ACTIVITY(onSignInFinished)(JNIEnv *env, jclass c, jboolean ok) { log_bool(env, "onSignInFinished", ok); }
JNIEXPORT void JNICALL ACTIVITY(onGetSavedDataFinished)(JNIEnv *env, jclass c, jboolean ok, jstring data) { log_bool_str(env, "onGetSavedDataFinished", ok, data); }
JNIEXPORT void JNICALL ACTIVITY(onSignOutFinished)(JNIEnv *env, jclass c, jboolean ok) { log_bool(env, "onSignOutFinished", ok); }
JNIEXPORT void JNICALL ACTIVITY(onUpdateSavedDataFinished)(JNIEnv *env, jclass c, jboolean ok) { log_bool(env, "onUpdateSavedDataFinished", ok); }
JNIEXPORT void JNICALL ACTIVITY(adAvailability)(JNIEnv *env, jclass c, jboolean available) { log_bool(env, "adAvailability", available); }
JNIEXPORT void JNICALL ACTIVITY(adEvent)(JNIEnv *env, jclass c, jint status) { log_ints(env, "adEvent", 1, status, 0); }

JNIEXPORT void JNICALL CHARTBOOST(didCacheRewardedVideoNative)(JNIEnv *env, jclass c, jint loc) { log_ints(env, "didCacheRewardedVideoNative", 1, loc, 0); }
JNIEXPORT void JNICALL CHARTBOOST(didFailCacheRewardedVideoNative)(JNIEnv *env, jclass c, jint loc) { log_ints(env, "didFailCacheRewardedVideoNative", 1, loc, 0); }
JNIEXPORT void JNICALL CHARTBOOST(didCompleteRewardedVideoNative)(JNIEnv *env, jclass c, jint loc, jint reward) { log_ints(env, "didCompleteRewardedVideoNative", 2, loc, reward); }
JNIEXPORT void JNICALL CHARTBOOST(didDisplayRewardedVideoNative)(JNIEnv *env, jclass c, jint loc) { log_ints(env, "didDisplayRewardedVideoNative", 1, loc, 0); }

JNIEXPORT void JNICALL INTOUCH(initSuccess)(JNIEnv *env, jclass c, jint ret) { log_ints(env, "initSuccess", 1, ret, 0); }
JNIEXPORT void JNICALL INTOUCH(purchaseSuccess)(JNIEnv *env, jclass c, jstring pid, jstring id) { log_str2(env, "purchaseSuccess", pid, id); }
JNIEXPORT void JNICALL INTOUCH(purchaseFail)(JNIEnv *env, jclass c, jstring pid, jstring id) { log_str2(env, "purchaseFail", pid, id); }
JNIEXPORT void JNICALL INTOUCH(purchaseCancel)(JNIEnv *env, jclass c, jstring pid, jstring id) { log_str2(env, "purchaseCancel", pid, id); }
JNIEXPORT void JNICALL INTOUCH(purchaseUnknownError)(JNIEnv *env, jclass c, jstring pid, jstring id) { log_str2(env, "purchaseUnknownError", pid, id); }
