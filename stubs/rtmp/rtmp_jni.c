/*
 * Stand-in for the native part of com.lib.rtmp.RtmpClient (System.loadLibrary("rtmp")): the five
 * JNI functions of that class, each handing on to Debian's librtmp (librtmp-dev). Not the maker's
 * library. The Maven build compiles it with gcc into target/native/librtmp.so, which comes first on
 * java.library.path in tests:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux stubs/rtmp/rtmp_jni.c \
 *       -o target/native/librtmp.so -lrtmp
 * A handle is the address of a Client: the connection and the URL text librtmp keeps pointing into.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>

typedef struct {
    RTMP *rtmp;
    char *url;
} Client;

static void release(Client *c) {
    RTMP_Close(c->rtmp);
    RTMP_Free(c->rtmp);
    free(c->url);
    free(c);
}

/* alloc, set the URL, enable writing when publishing, connect, connect the stream; 0 on failure */
JNIEXPORT jlong JNICALL Java_com_lib_rtmp_RtmpClient_open(JNIEnv *env, jobject thiz, jstring url,
                                                          jboolean isPublishMode) {
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    Client *c = calloc(1, sizeof(Client));
    c->url = strdup(text);
    (*env)->ReleaseStringUTFChars(env, url, text);
    RTMP_LogSetLevel(RTMP_LOGERROR);
    c->rtmp = RTMP_Alloc();
    RTMP_Init(c->rtmp);
    if (!RTMP_SetupURL(c->rtmp, c->url)) {
        release(c);
        return 0;
    }
    if (isPublishMode) {
        RTMP_EnableWrite(c->rtmp);
    }
    if (!RTMP_Connect(c->rtmp, NULL) || !RTMP_ConnectStream(c->rtmp, 0)) {
        release(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_lib_rtmp_RtmpClient_read(JNIEnv *env, jobject thiz, jlong rtmpPointer,
                                                         jbyteArray data, jint offset, jint size) {
    Client *c = (Client *) (intptr_t) rtmpPointer;
    char *buffer = malloc(size);
    int read = RTMP_Read(c->rtmp, buffer, size);
    if (read > 0) {
        (*env)->SetByteArrayRegion(env, data, offset, read, (jbyte *) buffer);
    }
    free(buffer);
    return read;
}

/* one RTMP message of the given type (8 audio, 9 video) and timestamp; 0 when sent, else -1 */
JNIEXPORT jint JNICALL Java_com_lib_rtmp_RtmpClient_write(JNIEnv *env, jobject thiz, jlong rtmpPointer,
                                                          jbyteArray data, jint size, jint type, jint ts) {
    Client *c = (Client *) (intptr_t) rtmpPointer;
    if (!RTMP_IsConnected(c->rtmp)) {
        return -1;
    }
    RTMPPacket packet;
    RTMPPacket_Reset(&packet);
    if (!RTMPPacket_Alloc(&packet, size)) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) packet.m_body);
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_packetType = type;
    packet.m_nChannel = 0x04;
    packet.m_nTimeStamp = ts;
    packet.m_nInfoField2 = c->rtmp->m_stream_id;
    packet.m_nBodySize = size;
    int sent = RTMP_SendPacket(c->rtmp, &packet, 0);
    RTMPPacket_Free(&packet);
    return sent ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_lib_rtmp_RtmpClient_close(JNIEnv *env, jobject thiz, jlong rtmpPointer) {
    release((Client *) (intptr_t) rtmpPointer);
    return 0;
}

/* the peer's address, e.g. "127.0.0.1", or null when not connected */
JNIEXPORT jstring JNICALL Java_com_lib_rtmp_RtmpClient_getIpAddr(JNIEnv *env, jobject thiz, jlong rtmpPointer) {
    Client *c = (Client *) (intptr_t) rtmpPointer;
    struct sockaddr_storage peer;
    socklen_t len = sizeof(peer);
    char text[INET6_ADDRSTRLEN];
    if (getpeername(RTMP_Socket(c->rtmp), (struct sockaddr *) &peer, &len) != 0) {
        return NULL;
    }
    void *address = peer.ss_family == AF_INET6 ? (void *) &((struct sockaddr_in6 *) &peer)->sin6_addr
                                               : (void *) &((struct sockaddr_in *) &peer)->sin_addr;
    return (*env)->NewStringUTF(env, inet_ntop(peer.ss_family, address, text, sizeof(text)));
}
