/*
 * ndk1: the photo warper of PhotoManipulationActivity. It uses plain JNI calls on
 * android.graphics.Bitmap, so the same source serves a device and the tests' host.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define WARPER_TRANSLATE 0
#define WARPER_GROW 1
#define WARPER_SHRINK 2
/* One expand or shrink step moves the circle's middle by this part of its distance. */
#define STEP 0.08f

static jint *image;    /* the current image, ARGB */
static jint *warped;   /* the image after the stroke's last update */
static jint *previous; /* where the next expand or shrink step is written, then swapped in */
static int width, height;
static int centreX, centreY, radius, type, inStroke;
/* The timer thread's ticks and the main thread's calls, releases included, take turns. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static float clamp(float value, int max) {
	return value < 0 ? 0 : value > max ? max : value;
}

/* Bilinear sample of an ARGB image, each channel on its own. */
static jint sample(const jint *from, float x, float y) {
	x = clamp(x, width - 1);
	y = clamp(y, height - 1);
	int x0 = (int) x, y0 = (int) y;
	int x1 = x0 + 1 < width ? x0 + 1 : x0, y1 = y0 + 1 < height ? y0 + 1 : y0;
	float fx = x - x0, fy = y - y0;
	unsigned a = from[y0 * width + x0], b = from[y0 * width + x1];
	unsigned c = from[y1 * width + x0], d = from[y1 * width + x1];
	unsigned out = 0;
	for (int shift = 0; shift < 32; shift += 8) {
		float top = ((a >> shift) & 255) * (1 - fx) + ((b >> shift) & 255) * fx;
		float bottom = ((c >> shift) & 255) * (1 - fx) + ((d >> shift) & 255) * fx;
		out |= (unsigned) (top * (1 - fy) + bottom * fy + 0.5f) << shift;
	}
	return (jint) out;
}

/*
 * Writes only the pixels inside the circle: beginWarp gave every buffer the image, so the rest
 * already match it. Stretch moves them by (dx, dy), fully at the centre and
 * fading to nothing at the edge; expand takes each from nearer the centre, shrink from farther.
 */
static void warp(const jint *from, jint *to, int dx, int dy) {
	for (int y = centreY - radius; y <= centreY + radius; y++) {
		for (int x = centreX - radius; x <= centreX + radius; x++) {
			float px = x - centreX, py = y - centreY;
			float t = (px * px + py * py) / ((float) radius * radius);
			if (x < 0 || y < 0 || x >= width || y >= height || t >= 1)
				continue;
			float weight = (1 - t) * (1 - t), scale = 1;
			if (type == WARPER_GROW)
				scale = 1 - STEP * (1 - t);
			else if (type == WARPER_SHRINK)
				scale = 1 + STEP * (1 - t);
			if (type == WARPER_TRANSLATE)
				to[y * width + x] = sample(from, x - weight * dx, y - weight * dy);
			else
				to[y * width + x] = sample(from, centreX + px * scale, centreY + py * scale);
		}
	}
}

static jobject newBitmap(JNIEnv *env, const jint *pixels) {
	jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jobject config = (*env)->GetStaticObjectField(env, configClass, (*env)->GetStaticFieldID(env,
			configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, (*env)->GetStaticMethodID(env,
			bitmapClass, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
			width, height, config);
	jintArray array = (*env)->NewIntArray(env, width * height);
	(*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels",
			"([IIIIIII)V"), array, 0, width, 0, 0, width, height);
	return bitmap;
}

static void release(void) {
	free(image);
	free(warped);
	free(previous);
	image = warped = previous = NULL;
	inStroke = 0;
}

JNIEXPORT void JNICALL Java_com_elsavik_iplasticme_activity_PhotoManipulationActivity_releaseWarper(
		JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	release();
	pthread_mutex_unlock(&lock);
}

/* Keeps a copy of the bitmap's pixels as the current image, in place of any earlier one. */
JNIEXPORT void JNICALL Java_com_elsavik_iplasticme_activity_PhotoManipulationActivity_createWarper(
		JNIEnv *env, jobject thiz, jobject bitmap) {
	pthread_mutex_lock(&lock);
	release();
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	jintArray array = (*env)->NewIntArray(env, width * height);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels",
			"([IIIIIII)V"), array, 0, width, 0, 0, width, height);
	image = malloc(sizeof(jint) * width * height);
	warped = malloc(sizeof(jint) * width * height);
	previous = malloc(sizeof(jint) * width * height);
	(*env)->GetIntArrayRegion(env, array, 0, width * height, image);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_elsavik_iplasticme_activity_PhotoManipulationActivity_beginWarp(
		JNIEnv *env, jobject thiz, jint x, jint y, jint circleRadius, jint warperType) {
	pthread_mutex_lock(&lock);
	if (image != NULL) {
		centreX = x;
		centreY = y;
		radius = circleRadius;
		type = warperType;
		memcpy(warped, image, sizeof(jint) * width * height);
		memcpy(previous, image, sizeof(jint) * width * height);
		inStroke = 1;
	}
	pthread_mutex_unlock(&lock);
}

/*
 * Expand and shrink take one more step on each call. Stretch is worked out from the image as the
 * stroke began, so the finger back at the press point gives that image back.
 */
JNIEXPORT jobject JNICALL Java_com_elsavik_iplasticme_activity_PhotoManipulationActivity_updateWarp(
		JNIEnv *env, jobject thiz, jint x, jint y) {
	jobject bitmap = NULL;
	pthread_mutex_lock(&lock);
	if (inStroke) {
		if (type == WARPER_TRANSLATE) {
			warp(image, warped, x - centreX, y - centreY);
		} else {
			warp(warped, previous, 0, 0);
			jint *last = warped;
			warped = previous;
			previous = last;
		}
		bitmap = newBitmap(env, warped);
	}
	pthread_mutex_unlock(&lock);
	return bitmap;
}

JNIEXPORT void JNICALL Java_com_elsavik_iplasticme_activity_PhotoManipulationActivity_endWarp(
		JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	if (inStroke)
		memcpy(image, warped, sizeof(jint) * width * height);
	inStroke = 0;
	pthread_mutex_unlock(&lock);
}
