/* Stand-in for the native DICOM codec library that tordeDex.TordeDex loads (DcmCodecJ).
 * It handles uncompressed pixel data only: encoding leaves the data as it is and returns its
 * length for the uncompressed transfer syntaxes; decoding copies the data into the output buffer
 * and returns the number of bytes copied. Compressed syntaxes and JPEG-coded data give -1. */
#include <jni.h>
#include <string.h>

static int is_uncompressed_syntax(JNIEnv *env, jstring uid)
{
	if (uid == NULL)
		return 0;
	const char *s = (*env)->GetStringUTFChars(env, uid, NULL);
	int ok = strcmp(s, "1.2.840.10008.1.2") == 0 || strcmp(s, "1.2.840.10008.1.2.1") == 0
		|| strcmp(s, "1.2.840.10008.1.2.2") == 0;
	(*env)->ReleaseStringUTFChars(env, uid, s);
	return ok;
}

static jint encode(JNIEnv *env, jbyteArray buf, jlong len, jstring uid)
{
	if (buf == NULL || len < 0 || len > (*env)->GetArrayLength(env, buf) || !is_uncompressed_syntax(env, uid))
		return -1;
	return (jint) len;
}

static jint decode(JNIEnv *env, jbyteArray in, jlong inLen, jbyteArray out, jlong outLen)
{
	if (in == NULL || out == NULL || inLen < 0 || inLen > (*env)->GetArrayLength(env, in)
		|| outLen > (*env)->GetArrayLength(env, out))
		return -1;
	jbyte head[2] = { 0, 0 };
	if (inLen >= 2)
		(*env)->GetByteArrayRegion(env, in, 0, 2, head);
	if ((unsigned char) head[0] == 0xFF && (unsigned char) head[1] == 0xD8)
		return -1; /* JPEG-coded (baseline, lossless or LS): not handled here */
	jlong n = inLen < outLen ? inLen : outLen;
	jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, (jsize) n, src);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	return (jint) n;
}

JNIEXPORT jint JNICALL Java_tordeDex_TordeDex_Encode(JNIEnv *env, jobject self, jbyteArray buf, jlong len, jstring uid)
{
	return encode(env, buf, len, uid);
}

JNIEXPORT jint JNICALL Java_tordeDex_TordeDex_EncodeLS(JNIEnv *env, jobject self, jbyteArray buf, jlong len, jstring uid)
{
	return encode(env, buf, len, uid);
}

JNIEXPORT jint JNICALL Java_tordeDex_TordeDex_Decode(JNIEnv *env, jobject self, jbyteArray in, jlong inLen, jbyteArray out, jlong outLen)
{
	return decode(env, in, inLen, out, outLen);
}

JNIEXPORT jint JNICALL Java_tordeDex_TordeDex_Decode32(JNIEnv *env, jobject self, jbyteArray in, jint inLen, jbyteArray out, jint outLen)
{
	return decode(env, in, inLen, out, outLen);
}

JNIEXPORT jint JNICALL Java_tordeDex_TordeDex_DecodeLS(JNIEnv *env, jobject self, jbyteArray in, jlong inLen, jbyteArray out, jlong outLen)
{
	return decode(env, in, inLen, out, outLen);
}
