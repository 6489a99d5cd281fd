/*
 * Stand-in for the native library ROT3Sec that com.nortafen.secret.Keytool loads, which cannot be
 * had in this build. Its encoding is the wire's stand-in encoding, shared with the server
 * stand-in: encode gives standard Base64 (no line breaks) of the string's UTF-8 bytes, decode
 * reverses it. A null string, or text that is not Base64, gives null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int b64_value(char c) {
    const char *p = c ? strchr(B64, c) : NULL;
    return p ? (int) (p - B64) : -1;
}

/* The string's UTF-8 bytes, through String.getBytes("UTF-8"). */
static jbyteArray utf8_bytes(JNIEnv *env, jstring text) {
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, charset);
}

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, jsize length) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jstring) (*env)->NewObject(env, string_class, init, array, charset);
}

JNIEXPORT jstring JNICALL Java_com_nortafen_secret_Keytool_encode(JNIEnv *env, jclass clazz, jobject context, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    jbyteArray array = utf8_bytes(env, text);
    jsize length = (*env)->GetArrayLength(env, array);
    unsigned char *in = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) in);
    char *out = malloc(4 * ((length + 2) / 3) + 1);
    jsize o = 0;
    for (jsize i = 0; i < length; i += 3) {
        unsigned int n = in[i] << 16;
        if (i + 1 < length) n |= in[i + 1] << 8;
        if (i + 2 < length) n |= in[i + 2];
        out[o++] = B64[(n >> 18) & 63];
        out[o++] = B64[(n >> 12) & 63];
        out[o++] = i + 1 < length ? B64[(n >> 6) & 63] : '=';
        out[o++] = i + 2 < length ? B64[n & 63] : '=';
    }
    out[o] = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(in);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_nortafen_secret_Keytool_decode(JNIEnv *env, jclass clazz, jobject context, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *in = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(in);
    jstring result = NULL;
    unsigned char *out = malloc(length / 4 * 3 + 1);
    size_t o = 0;
    int valid = length % 4 == 0;
    for (size_t i = 0; valid && i < length; i += 4) {
        int v[4];
        int pad = 0;
        for (int k = 0; k < 4; k++) {
            char c = in[i + k];
            if (c == '=' && i + 4 == length && k >= 2) {
                v[k] = 0;
                pad++;
            } else if (pad > 0 || (v[k] = b64_value(c)) < 0) {
                valid = 0;
            }
        }
        if (!valid) break;
        unsigned int n = (v[0] << 18) | (v[1] << 12) | (v[2] << 6) | v[3];
        out[o++] = (n >> 16) & 255;
        if (pad < 2) out[o++] = (n >> 8) & 255;
        if (pad < 1) out[o++] = n & 255;
    }
    if (valid) {
        result = utf8_string(env, out, (jsize) o);
    }
    free(out);
    (*env)->ReleaseStringUTFChars(env, text, in);
    return result;
}
