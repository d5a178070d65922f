/*
 * libplugins: the native side of com.garbevan.api.jni.Native.
 *
 * A plain IPv4 UDP socket (the socket id is the file descriptor), the hardware address of the
 * first non-loopback interface, and a loopback send/receive check.
 * NativeSocket treats 0 from OpenDatagramSocket as failure; the other calls return -1 (or null)
 * on failure.
 */
#include <jni.h>

#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <netpacket/packet.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* the largest UDP payload */
#define MAX_DATAGRAM 65536

/* TTL is a socket option: setting it and sending must not interleave with another sender */
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;

/* Reads the dotted IPv4 text of a Java byte[] (no terminating NUL) into addr. */
static int to_in_addr(JNIEnv *env, jbyteArray text, struct in_addr *addr)
{
	char buf[INET_ADDRSTRLEN];
	jsize len;

	if (text == NULL)
		return -1;
	len = (*env)->GetArrayLength(env, text);
	if (len <= 0 || len >= (jsize)sizeof(buf))
		return -1;
	(*env)->GetByteArrayRegion(env, text, 0, len, (jbyte *)buf);
	buf[len] = '\0';
	return inet_pton(AF_INET, buf, addr) == 1 ? 0 : -1;
}

static int send_datagram(int fd, const void *data, size_t length,
			 const struct sockaddr_in *to, int ttl)
{
	ssize_t sent;

	pthread_mutex_lock(&send_lock);
	if (ttl > 0 && setsockopt(fd, IPPROTO_IP, IP_TTL, &ttl, sizeof(ttl)) != 0) {
		pthread_mutex_unlock(&send_lock);
		return -1;
	}
	do {
		sent = sendto(fd, data, length, 0, (const struct sockaddr *)to, sizeof(*to));
	} while (sent < 0 && errno == EINTR);
	pthread_mutex_unlock(&send_lock);
	return (int)sent;
}

static ssize_t recv_datagram(int fd, void *buf, size_t size, struct sockaddr_in *from)
{
	socklen_t fromlen;
	ssize_t n;

	do {
		fromlen = sizeof(*from);
		memset(from, 0, sizeof(*from));
		n = recvfrom(fd, buf, size, 0, (struct sockaddr *)from, &fromlen);
	} while (n < 0 && errno == EINTR);
	return n;
}

JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_OpenDatagramSocket(JNIEnv *env, jclass cls)
{
	int fd = socket(AF_INET, SOCK_DGRAM, 0);

	return fd < 0 ? 0 : fd;
}

JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_Bind(JNIEnv *env, jclass cls, jbyteArray ipv4, jint port, jint sockid)
{
	struct sockaddr_in addr;

	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons((unsigned short)port);
	if (to_in_addr(env, ipv4, &addr.sin_addr) != 0)
		return -1;
	return bind(sockid, (struct sockaddr *)&addr, sizeof(addr));
}

JNIEXPORT jstring JNICALL
Java_com_garbevan_api_jni_Native_GetLocalAddress(JNIEnv *env, jclass cls, jint sockid)
{
	struct sockaddr_in addr;
	socklen_t len = sizeof(addr);
	char text[INET_ADDRSTRLEN];

	if (getsockname(sockid, (struct sockaddr *)&addr, &len) != 0
	    || inet_ntop(AF_INET, &addr.sin_addr, text, sizeof(text)) == NULL)
		return NULL;
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_GetLocalPort(JNIEnv *env, jclass cls, jint sockid)
{
	struct sockaddr_in addr;
	socklen_t len = sizeof(addr);

	if (getsockname(sockid, (struct sockaddr *)&addr, &len) != 0)
		return -1;
	return ntohs(addr.sin_port);
}

JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_SendTo(JNIEnv *env, jclass cls, jobject packet, jint sockid)
{
	jclass pc;
	jbyteArray data;
	jstring address;
	jint length, port, ttl;
	const char *host;
	struct sockaddr_in to;
	char *buf;
	int ok, sent;

	if (packet == NULL)
		return -1;
	pc = (*env)->GetObjectClass(env, packet);
	data = (jbyteArray)(*env)->GetObjectField(env, packet, (*env)->GetFieldID(env, pc, "data", "[B"));
	address = (jstring)(*env)->GetObjectField(env, packet,
		(*env)->GetFieldID(env, pc, "address", "Ljava/lang/String;"));
	length = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, pc, "length", "I"));
	port = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, pc, "port", "I"));
	ttl = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, pc, "ttl", "I"));
	if (data == NULL || address == NULL || length < 0
	    || length > (*env)->GetArrayLength(env, data))
		return -1;

	memset(&to, 0, sizeof(to));
	to.sin_family = AF_INET;
	to.sin_port = htons((unsigned short)port);
	host = (*env)->GetStringUTFChars(env, address, NULL);
	if (host == NULL)
		return -1;
	ok = inet_pton(AF_INET, host, &to.sin_addr) == 1;
	(*env)->ReleaseStringUTFChars(env, address, host);
	if (!ok)
		return -1;

	buf = malloc(length > 0 ? (size_t)length : 1);
	if (buf == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)buf);
	sent = send_datagram(sockid, buf, (size_t)length, &to, ttl);
	free(buf);
	return sent;
}

/*
 * Blocks until a datagram arrives, then fills data (a new array of the datagram's size), length,
 * address and port. Returns the length, or -1 with the packet left as it was.
 */
JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_RecvFrom(JNIEnv *env, jclass cls, jobject packet, jint sockid)
{
	jclass pc;
	jbyteArray data;
	jstring address;
	struct sockaddr_in from;
	char text[INET_ADDRSTRLEN];
	char *buf;
	ssize_t n;

	if (packet == NULL)
		return -1;
	buf = malloc(MAX_DATAGRAM);
	if (buf == NULL)
		return -1;
	n = recv_datagram(sockid, buf, MAX_DATAGRAM, &from);
	if (n < 0 || inet_ntop(AF_INET, &from.sin_addr, text, sizeof(text)) == NULL) {
		free(buf);
		return -1;
	}
	data = (*env)->NewByteArray(env, (jsize)n);
	if (data == NULL) {
		free(buf);
		return -1;
	}
	(*env)->SetByteArrayRegion(env, data, 0, (jsize)n, (const jbyte *)buf);
	free(buf);
	address = (*env)->NewStringUTF(env, text);
	if (address == NULL)
		return -1;

	pc = (*env)->GetObjectClass(env, packet);
	(*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, pc, "data", "[B"), data);
	(*env)->SetIntField(env, packet, (*env)->GetFieldID(env, pc, "length", "I"), (jint)n);
	(*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, pc, "address", "Ljava/lang/String;"), address);
	(*env)->SetIntField(env, packet, (*env)->GetFieldID(env, pc, "port", "I"), ntohs(from.sin_port));
	return (jint)n;
}

JNIEXPORT jint JNICALL
Java_com_garbevan_api_jni_Native_Close(JNIEnv *env, jclass cls, jint sockid)
{
	return close(sockid);
}

/* "aa:bb:cc:dd:ee:ff" of the first interface that is not loopback and has a 6-byte address */
JNIEXPORT jstring JNICALL
Java_com_garbevan_api_jni_Native_GetMacAddress(JNIEnv *env, jclass cls)
{
	struct ifaddrs *list, *ifa;
	char text[18];
	int found = 0;

	if (getifaddrs(&list) != 0)
		return NULL;
	for (ifa = list; ifa != NULL && !found; ifa = ifa->ifa_next) {
		struct sockaddr_ll *ll = (struct sockaddr_ll *)ifa->ifa_addr;
		const unsigned char *a;

		if (ll == NULL || ll->sll_family != AF_PACKET || (ifa->ifa_flags & IFF_LOOPBACK)
		    || ll->sll_halen != 6)
			continue;
		a = ll->sll_addr;
		if ((a[0] | a[1] | a[2] | a[3] | a[4] | a[5]) == 0)
			continue;
		snprintf(text, sizeof(text), "%02x:%02x:%02x:%02x:%02x:%02x",
			 a[0], a[1], a[2], a[3], a[4], a[5]);
		found = 1;
	}
	freeifaddrs(list);
	return found ? (*env)->NewStringUTF(env, text) : NULL;
}

/*
 * Sends one datagram from a socket on 127.0.0.1 to itself and receives it (waiting at most a
 * second). Returns "OK ..." with the sizes and the sender, or "NG <step>: <error>".
 */
JNIEXPORT jstring JNICALL
Java_com_garbevan_api_jni_Native_UDPSendAndRecvTest(JNIEnv *env, jclass cls)
{
	static const char message[] = "UDPSendAndRecvTest";
	struct sockaddr_in self, from;
	socklen_t len = sizeof(self);
	struct timeval timeout;
	char buf[64], text[INET_ADDRSTRLEN], result[160];
	const char *step = NULL;
	int fd, sent = -1;
	ssize_t n = -1;

	fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0) {
		snprintf(result, sizeof(result), "NG socket: %s", strerror(errno));
		return (*env)->NewStringUTF(env, result);
	}
	memset(&self, 0, sizeof(self));
	self.sin_family = AF_INET;
	self.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	timeout.tv_sec = 1;
	timeout.tv_usec = 0;
	if (bind(fd, (struct sockaddr *)&self, sizeof(self)) != 0)
		step = "bind";
	else if (getsockname(fd, (struct sockaddr *)&self, &len) != 0)
		step = "getsockname";
	else if (setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout)) != 0)
		step = "setsockopt";
	else if ((sent = send_datagram(fd, message, sizeof(message) - 1, &self, 64)) < 0)
		step = "sendto";
	else if ((n = recv_datagram(fd, buf, sizeof(buf), &from)) < 0)
		step = "recvfrom";

	if (step != NULL)
		snprintf(result, sizeof(result), "NG %s: %s", step, strerror(errno));
	else if (n != sent || memcmp(buf, message, (size_t)n) != 0)
		snprintf(result, sizeof(result), "NG compare: sent %d bytes, received %d bytes", sent, (int)n);
	else
		snprintf(result, sizeof(result), "OK sent %d bytes, received %d bytes from %s:%d", sent, (int)n,
			 inet_ntop(AF_INET, &from.sin_addr, text, sizeof(text)) ? text : "?", ntohs(from.sin_port));
	close(fd);
	return (*env)->NewStringUTF(env, result);
}
