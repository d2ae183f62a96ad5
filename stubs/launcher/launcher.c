/*
 * Stand-in for the native engine (liblauncher), which can't be had here. It is not the engine:
 * it runs no web app and draws nothing. It defines every native method that the Java code
 * declares, under its JNI name:
 *  - FileUtils.mkdirs / createFile do the real file work and say whether it worked;
 *  - LaunchActivity.getExternalPath returns the external storage directory's path;
 *  - launcher and every callback log one line "name arg1 arg2 ..." through android.util.Log with
 *    tag "launcher"; where the engine reads something back during a callback (the HTTP response
 *    at END, the input text on OK, the message of messageCallback) it reads it through the same
 *    Java methods and logs what it read.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define HTTP_RESPONSE_END 10000001

static void logLine(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *buf = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(buf, n + 1, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "launcher");
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
    free(buf);
}

/* A malloc'd copy of a Java string ("null" for null); free it with free(). */
static char *cstr(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("null");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* The elements of a String[] joined by spaces ("null" for null). */
static char *joined(JNIEnv *env, jobjectArray array) {
    if (array == NULL) {
        return strdup("null");
    }
    jsize count = (*env)->GetArrayLength(env, array);
    size_t size = 1;
    char *out = calloc(1, size);
    for (jsize k = 0; k < count; k++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, array, k);
        char *s = cstr(env, item);
        size += strlen(s) + 1;
        out = realloc(out, size);
        if (k > 0) {
            strcat(out, " ");
        }
        strcat(out, s);
        free(s);
        (*env)->DeleteLocalRef(env, item);
    }
    return out;
}

/* Calls a no-argument method that returns a String and gives a malloc'd copy. */
static char *callString(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, m);
    (*env)->DeleteLocalRef(env, cls);
    return cstr(env, s);
}

/* The bytes decoded as UTF-8 by java.lang.String, as a malloc'd copy. */
static char *utf8(JNIEnv *env, jbyteArray bytes, jint length) {
    if (bytes == NULL) {
        return strdup("null");
    }
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BIILjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring s = (jstring) (*env)->NewObject(env, cls, init, bytes, 0, length, charset);
    return cstr(env, s);
}

static char *objectString(JNIEnv *env, jobject obj) {
    return obj == NULL ? strdup("null") : callString(env, obj, "toString");
}

JNIEXPORT jboolean JNICALL Java_com_talridex_io_FileUtils_mkdirs(JNIEnv *env, jclass cls, jstring path) {
    char *p = cstr(env, path);
    jboolean ok = JNI_TRUE;
    for (char *c = p + 1; ok && *c; c++) {
        if (*c == '/') {
            *c = '\0';
            ok = mkdir(p, 0755) == 0 || errno == EEXIST;
            *c = '/';
        }
    }
    if (ok) {
        ok = mkdir(p, 0755) == 0 || errno == EEXIST;
    }
    struct stat st;
    ok = ok && stat(p, &st) == 0 && S_ISDIR(st.st_mode);
    free(p);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_talridex_io_FileUtils_createFile(JNIEnv *env, jclass cls, jstring path) {
    char *p = cstr(env, path);
    int fd = open(p, O_WRONLY | O_CREAT, 0644);
    free(p);
    if (fd < 0) {
        return JNI_FALSE;
    }
    close(fd);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_talridex_activity_LaunchActivity_getExternalPath(JNIEnv *env, jobject self) {
    jclass environment = (*env)->FindClass(env, "android/os/Environment");
    jmethodID dir = (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory", "()Ljava/io/File;");
    jobject file = (*env)->CallStaticObjectMethod(env, environment, dir);
    jclass fileClass = (*env)->GetObjectClass(env, file);
    jmethodID abs = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, file, abs);
}

JNIEXPORT void JNICALL Java_com_talridex_activity_LaunchActivity_closeEngine(JNIEnv *env, jobject self) {
    logLine(env, "closeEngine");
}

JNIEXPORT void JNICALL Java_com_talridex_view_WindowView_launcher(JNIEnv *env, jobject self,
        jstring name, jstring url, jboolean loaded, jboolean paused, jboolean visible) {
    char *n = cstr(env, name), *u = cstr(env, url);
    logLine(env, "launcher %s %s %d %d %d", n, u, loaded, paused, visible);
    free(n);
    free(u);
}

JNIEXPORT void JNICALL Java_com_talridex_bluetooth_Bluetooth_stateChangedCallback(JNIEnv *env, jclass cls,
        jint id, jint eventType, jobjectArray eventData, jobject param) {
    char *data = joined(env, eventData), *p = objectString(env, param);
    logLine(env, "stateChangedCallback %d %d %s %s", id, eventType, data, p);
    free(data);
    free(p);
}

JNIEXPORT void JNICALL Java_com_talridex_content_CustomBroadcastReceiver_connectionChangeNotify(JNIEnv *env,
        jobject self, jstring type) {
    char *t = cstr(env, type);
    logLine(env, "connectionChangeNotify %s", t);
    free(t);
}

JNIEXPORT void JNICALL Java_com_talridex_device_AppManager_getAppInfosCompletedCallback(JNIEnv *env, jclass cls,
        jint notify, jobjectArray infos) {
    char *list = joined(env, infos);
    logLine(env, "getAppInfosCompletedCallback %d %s", notify, list);
    free(list);
}

JNIEXPORT void JNICALL Java_com_talridex_device_BatteryInfo_chargeLevelChangedCallback(JNIEnv *env, jclass cls,
        jint notify, jint level) {
    logLine(env, "chargeLevelChangedCallback %d %d", notify, level);
}

JNIEXPORT void JNICALL Java_com_talridex_device_BatteryInfo_chargeStateChangedCallback(JNIEnv *env, jclass cls,
        jint notify, jint state) {
    logLine(env, "chargeStateChangedCallback %d %d", notify, state);
}

JNIEXPORT void JNICALL Java_com_talridex_device_BatteryInfo_lowBatteryCallback(JNIEnv *env, jclass cls,
        jint notify, jint level) {
    logLine(env, "lowBatteryCallback %d %d", notify, level);
}

JNIEXPORT void JNICALL Java_com_talridex_device_CameraController_cameraCaptureCallback(JNIEnv *env, jobject self,
        jint callbackId, jstring path) {
    char *p = cstr(env, path);
    logLine(env, "cameraCaptureCallback %d %s", callbackId, p);
    free(p);
}

JNIEXPORT void JNICALL Java_com_talridex_device_OrientationManager_screenOrientationChangeNotify(JNIEnv *env,
        jclass cls, jint width, jint height, jint notifyId) {
    logLine(env, "screenOrientationChangeNotify %d %d %d", width, height, notifyId);
}

JNIEXPORT void JNICALL Java_com_talridex_device_PositionManager_positionFailNotify(JNIEnv *env, jclass cls,
        jint callbackId, jint code, jstring msg) {
    char *m = cstr(env, msg);
    logLine(env, "positionFailNotify %d %d %s", callbackId, code, m);
    free(m);
}

JNIEXPORT void JNICALL Java_com_talridex_device_PositionManager_positionSuccessNotify(JNIEnv *env, jclass cls,
        jint callbackId, jlong time, jfloat accuracy, jdouble altitude, jdouble latitude, jdouble longitude) {
    logLine(env, "positionSuccessNotify %d %lld %g %g %g %g", callbackId, (long long) time, accuracy,
            altitude, latitude, longitude);
}

JNIEXPORT void JNICALL Java_com_talridex_device_SysCameraController_sysCameraCallback(JNIEnv *env, jclass cls,
        jint notifyId, jstring fileName) {
    char *f = cstr(env, fileName);
    logLine(env, "sysCameraCallback %d %s", notifyId, f);
    free(f);
}

JNIEXPORT void JNICALL Java_com_talridex_event_EventDispatcher_writeKeyEvent(JNIEnv *env, jclass cls,
        jint type, jint value) {
    logLine(env, "writeKeyEvent %d %d", type, value);
}

JNIEXPORT void JNICALL Java_com_talridex_event_EventDispatcher_writePenEvent(JNIEnv *env, jclass cls,
        jint type, jint x, jint y) {
    logLine(env, "writePenEvent %d %d %d", type, x, y);
}

JNIEXPORT void JNICALL Java_com_talridex_media_Audio_audioPlayerChangedCallback(JNIEnv *env, jobject self,
        jint callbackId, jint notifyType, jint status, jint error) {
    logLine(env, "audioPlayerChangedCallback %d %d %d %d", callbackId, notifyType, status, error);
}

JNIEXPORT void JNICALL Java_com_talridex_message_Message_messageCallback(JNIEnv *env, jobject self,
        jobject message, jint resultCode, jlong callback, jint failReason) {
    char *address = strdup("null"), *body = strdup("null");
    if (message != NULL) {
        jclass cls = (*env)->GetObjectClass(env, message);
        jmethodID dest = (*env)->GetMethodID(env, cls, "getDestAddr", "()[Ljava/lang/String;");
        free(address);
        address = joined(env, (jobjectArray) (*env)->CallObjectMethod(env, message, dest));
        free(body);
        body = callString(env, message, "getBody");
    }
    logLine(env, "messageCallback %d %lld %d %s %s", resultCode, (long long) callback, failReason,
            address, body);
    free(address);
    free(body);
}

JNIEXPORT void JNICALL Java_com_talridex_net_HttpConnection_httpCallBack(JNIEnv *env, jobject self,
        jint session, jint stat, jint notifyCallBack) {
    logLine(env, "httpCallBack %d %d %d", session, stat, notifyCallBack);
    if (stat != HTTP_RESPONSE_END) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID header = (*env)->GetMethodID(env, cls, "getResponseHeader", "()[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, self, header);
    char *text = utf8(env, bytes, bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes));
    logLine(env, "getResponseHeader %s", text);
    free(text);

    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 4096);
    jbyteArray body = (*env)->NewByteArray(env, 0);
    jint total = 0, n;
    while ((n = (*env)->CallIntMethod(env, self, read, chunk)) > 0) {
        jbyteArray grown = (*env)->NewByteArray(env, total + n);
        jbyte *old = (*env)->GetByteArrayElements(env, body, NULL);
        (*env)->SetByteArrayRegion(env, grown, 0, total, old);
        (*env)->ReleaseByteArrayElements(env, body, old, JNI_ABORT);
        jbyte *part = (*env)->GetByteArrayElements(env, chunk, NULL);
        (*env)->SetByteArrayRegion(env, grown, total, n, part);
        (*env)->ReleaseByteArrayElements(env, chunk, part, JNI_ABORT);
        (*env)->DeleteLocalRef(env, body);
        body = grown;
        total += n;
    }
    text = utf8(env, body, total);
    logLine(env, "read %d %s", n, text);
    free(text);
}

JNIEXPORT void JNICALL Java_com_talridex_phone_CallRecord_onCallLogChange(JNIEnv *env, jclass cls,
        jlong callbackId, jint changedItemId, jstring number) {
    char *num = cstr(env, number);
    logLine(env, "onCallLogChange %lld %d %s", (long long) callbackId, changedItemId, num);
    free(num);
}

JNIEXPORT void JNICALL Java_com_talridex_phone_CustomPhoneStateListener_signalStrengthChangeNotify(JNIEnv *env,
        jobject self, jlong callbackId, jint asu) {
    logLine(env, "signalStrengthChangeNotify %lld %d", (long long) callbackId, asu);
}

JNIEXPORT void JNICALL Java_com_talridex_view_InputView_onClickInputOkButton(JNIEnv *env, jobject self) {
    char *text = callString(env, self, "getText");
    logLine(env, "onClickInputOkButton %s", text);
    free(text);
}

JNIEXPORT void JNICALL Java_com_talridex_view_InputView_onClickInputCancelButton(JNIEnv *env, jobject self) {
    logLine(env, "onClickInputCancelButton");
}

JNIEXPORT void JNICALL Java_com_talridex_view_VideoView_videoPlayerChangedCallback(JNIEnv *env, jobject self,
        jint playerId, jint statusId, jint eventType) {
    logLine(env, "videoPlayerChangedCallback %d %d %d", playerId, statusId, eventType);
}

JNIEXPORT void JNICALL Java_com_talridex_weibo_WeiBo_weiboSuccessCallBack(JNIEnv *env, jclass cls,
        jlong callbackId, jstring code) {
    char *c = cstr(env, code);
    logLine(env, "weiboSuccessCallBack %lld %s", (long long) callbackId, c);
    free(c);
}

JNIEXPORT void JNICALL Java_com_talridex_weibo_WeiBo_weiboFailCallBack(JNIEnv *env, jclass cls,
        jlong callbackId, jstring msg) {
    char *m = cstr(env, msg);
    logLine(env, "weiboFailCallBack %lld %s", (long long) callbackId, m);
    free(m);
}
