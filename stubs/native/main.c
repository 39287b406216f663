/*
 * Stand-in for libmain, the game's native engine, which is not rebuilt here. App loads it with
 * System.loadLibrary("main"). Every native method of App and j is here; each one only logs that it
 * was called, with its arguments, through the game's log bridge j.UtilsTrace
 * ("native: <name> <arguments>"), so a run or a test can read what the engine received.
 * AppGetBuyStatus is the engine's purchase check: it always answers false (not bought).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void trace(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list args;
	int n = snprintf(line, sizeof line, "native: ");
	va_start(args, fmt);
	vsnprintf(line + n, sizeof line - n, fmt, args);
	va_end(args);

	jclass cls = (*env)->FindClass(env, "com/g5e/pilotbr1/j");
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "UtilsTrace", "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticVoidMethod(env, cls, mid, s);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, cls);
}

/* A float as Java prints it for whole and short values: 100.0, 0.066. */
static const char *fl(char *buf, float f)
{
	snprintf(buf, 32, "%.7g", f);
	if (!strpbrk(buf, ".einf"))
		strcat(buf, ".0");
	return buf;
}

static const char *bl(jboolean b)
{
	return b ? "true" : "false";
}

/* Logs a call that takes a string first. */
static void traceStr(JNIEnv *env, const char *name, jstring str, const char *fmt, ...)
{
	char rest[256];
	va_list args;
	const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	va_start(args, fmt);
	vsnprintf(rest, sizeof rest, fmt, args);
	va_end(args);
	trace(env, "%s %s%s", name, s ? s : "null", rest);
	if (s)
		(*env)->ReleaseStringUTFChars(env, str, s);
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_App_jniInit(JNIEnv *env, jobject app)
{
	trace(env, "jniInit");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_AppOnBackPressedNative(JNIEnv *env, jclass cls)
{
	trace(env, "AppOnBackPressedNative");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_AppRenderLoad(JNIEnv *env, jclass cls)
{
	trace(env, "AppRenderLoad");
}

JNIEXPORT jboolean JNICALL Java_com_g5e_pilotbr1_j_AppGetBuyStatus(JNIEnv *env, jclass cls)
{
	trace(env, "AppGetBuyStatus false");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_AppSertInit(JNIEnv *env, jclass cls, jstring intent)
{
	traceStr(env, "AppSertInit", intent, "");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubRenderCreate(JNIEnv *env, jclass cls)
{
	trace(env, "SurfaceViewStubRenderCreate");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubRenderInit(JNIEnv *env, jclass cls, jint w, jint h)
{
	trace(env, "SurfaceViewStubRenderInit %d %d", w, h);
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubRenderTick(JNIEnv *env, jclass cls, jfloat t)
{
	char b[32];
	trace(env, "SurfaceViewStubRenderTick %s", fl(b, t));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubRenderSuspend(JNIEnv *env, jclass cls)
{
	trace(env, "SurfaceViewStubRenderSuspend");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubRenderResume(JNIEnv *env, jclass cls)
{
	trace(env, "SurfaceViewStubRenderResume");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubSplashFinished(JNIEnv *env, jclass cls, jint id)
{
	trace(env, "SurfaceViewStubSplashFinished %d", id);
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubOnTouchDown(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	char a[32], b[32];
	trace(env, "SurfaceViewStubOnTouchDown %s %s", fl(a, x), fl(b, y));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubOnTouchMove(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	char a[32], b[32];
	trace(env, "SurfaceViewStubOnTouchMove %s %s", fl(a, x), fl(b, y));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_SurfaceViewStubOnTouchUp(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	char a[32], b[32];
	trace(env, "SurfaceViewStubOnTouchUp %s %s", fl(a, x), fl(b, y));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_UtilsPlatformReport(JNIEnv *env, jclass cls, jstring value)
{
	traceStr(env, "UtilsPlatformReport", value, "");
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_UtilsDataLength(JNIEnv *env, jclass cls, jint length)
{
	trace(env, "UtilsDataLength %d", length);
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_VideoActivityOnEndVideo(JNIEnv *env, jclass cls, jint type)
{
	trace(env, "VideoActivityOnEndVideo %d", type);
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_BillingHelperUpdatePurchase1(JNIEnv *env, jclass cls,
		jstring sku, jint durationDay, jboolean resume)
{
	traceStr(env, "BillingHelperUpdatePurchase1", sku, " %d %s", durationDay, bl(resume));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_BillingHelperUpdatePurchase2(JNIEnv *env, jclass cls,
		jstring sku, jint successResult, jint inAppResult, jboolean resume)
{
	traceStr(env, "BillingHelperUpdatePurchase2", sku, " %d %d %s", successResult, inAppResult, bl(resume));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_BillingHelperUpdatePurchase3(JNIEnv *env, jclass cls,
		jstring sku, jint successResult, jint inAppResult, jboolean resume)
{
	traceStr(env, "BillingHelperUpdatePurchase3", sku, " %d %d %s", successResult, inAppResult, bl(resume));
}

JNIEXPORT void JNICALL Java_com_g5e_pilotbr1_j_NativeGameCircleInited(JNIEnv *env, jclass cls, jboolean inited)
{
	trace(env, "NativeGameCircleInited %s", bl(inited));
}
