/*
 * STAND-IN for the maker's native library "stpcwrapper-lib" (secure transport and certificates),
 * which can't be had. It is NOT the maker's STP: no handshake, no encryption. It implements the
 * native methods of com.zenlelio.stpcwrapper.StpCwrapper from their callers, with libsodium
 * (Ed25519 signatures, X25519 keys) doing the crypto. Built by app/pom.xml into
 * target/native/libstpcwrapper-lib.so (the JNI prototypes come from javac -h of StpCwrapper).
 *
 * ---- Framing (what a stand-in lock must speak from the other side) ----
 * Every packet this side sends (one BLE write or notification) is at most 20 bytes (it takes
 * longer ones, up to 1024, as well):
 *     byte 0      header:  bit 7 (0x80) MORE   another packet of the same message follows
 *                          bit 6 (0x40) CLOSE  the sender closes the connection after this message
 *                                              (only on a message's last packet)
 *                          bits 0-5            transfer id (0..63)
 *     bytes 1..   the next 0..19 bytes of the application message (one SAP frame)
 * A message of n bytes goes out as max(1, ceil(n / 19)) packets in order; all but the last carry
 * MORE; packets of two messages never interleave. A packet that is only a header with CLOSE (and
 * no message in progress) just closes. The receiver appends the payloads until a packet without
 * MORE; that message is then whole, and its transfer id is the one in that packet's header.
 * No acknowledgements, no handshake: either side may send first.
 * An answer goes back on the transfer id of the request (stpw_rx_from_app(xfer, ...)); a new
 * transfer (xfer -1) takes the sender's next id, counting 0..63 and round again.
 *
 * ---- Behaviour of the wrapper ----
 * stpw_rx_from_iface: one packet; consumed = its length, immediately_tx = false. The first packet
 *   after stpw_create_server calls stpw_cb_event_established(peer, 32 zero bytes: no handshake, so
 *   the peer's key is unknown). A whole message calls stpw_cb_event_rx(peer, xfer, data, 0, len,
 *   peer_wants_close = CLOSE bit, end_of_message = true); a CLOSE then calls
 *   stpw_cb_event_closed(peer, 0).
 * stpw_rx_from_app queues a message; stpw_tx_to_iface hands out its next packet (at most
 *   min(20, max) bytes), returns 0, and calls stpw_cb_event_tx(peer, xfer) after a message's last
 *   packet; -61 with len 0 when nothing is queued. After stpw_connection_close the queue still
 *   drains; its last packet gets CLOSE (or a bare CLOSE header is sent) and comes with -1039;
 *   later calls return -1039 with len 0.
 * stpw_connection_close / _terminate take peer -1 (no server) and return 0.
 * stpw_xfer_stat: length of the transfer's message and bytes of it handed out so far (-2 for a
 *   transfer id nothing was queued on).
 * Return codes: 0 ok, -22 invalid argument or unknown peer, -2 unknown transfer, -12 out of
 * memory, -28 output buffer too small, -74 certificate does not verify, -61 no data,
 * -1039 connection finished.
 *
 * ---- Certificates (all integers little-endian) ----
 * idrw_root_generate: an Ed25519 key pair; the 32-byte secret is the Ed25519 seed.
 * stpw_key_generate: an X25519 key pair derived from BLAKE2b(random).
 * idrw_device_end_generate: the certificate carries the values and the device key, nothing else
 *   (65 bytes for the 8-byte rig id the callers pass, so it fits the QR code of a phone key):
 *     01 | auth_uid(4) | obj_id_len(1) | obj_id | dev_public_key(32) | dev_type(4) | dev_usage(2) |
 *     dev_uid(4) | cert_id(4) | id_type(1) | id_context(4)
 *   signature_out (64) = Ed25519(auth, certificate).
 * idrw_device_end_cert_check: 0 when the certificate is exactly that for the given values and
 *   the signature verifies with auth_public_key, else -74.
 * aoiw_v1_gen_tlv: A1 | len(1) | auth_uid(4) | obj_len(1) | obj | not_before(4) | not_after(4) |
 *   id_type(1) | id_context(4) | dev_type(4) | dev_id(4) | dev_uid(4) | Ed25519(auth, all before).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sodium.h>
#include "com_zenlelio_stpcwrapper_StpCwrapper.h"

#define E_INVAL (-22)
#define E_NOENT (-2)
#define E_NOMEM (-12)
#define E_NOSPC (-28)
#define E_BADMSG (-74)
#define E_NO_DATA (-61)
#define E_FINISHED (-1039)

#define PACKET_MAX 20
#define RX_PACKET_MAX 1024 /* received packets may be longer than 20 bytes (bigger MTU) */
#define HDR_MORE 0x80
#define HDR_CLOSE 0x40
#define XFER_MASK 0x3f
#define XFERS 64

enum { OPEN, CLOSING, FINISHED };

typedef struct msg {
    struct msg *next;
    int xfer, len, off;
    uint8_t data[];
} msg;

typedef struct wrapper {
    struct wrapper *next;
    jweak obj;
    int peer, established, state, next_xfer;
    msg *q_head, *q_tail;
    uint8_t *rx;
    int rx_len, rx_cap;
    struct { int used, len, off; } stat[XFERS];
} wrapper;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static wrapper *wrappers;
static int next_peer;

/* ---------- wrapper table (one entry per live StpCwrapper object; weak refs, so an object
 * that is never freed can still be collected; its entry goes at the next init) ---------- */

static wrapper **find_slot(JNIEnv *env, jobject thiz) {
    wrapper **p = &wrappers;
    while (*p && !(*env)->IsSameObject(env, (*p)->obj, thiz)) p = &(*p)->next;
    return p;
}

static void drop_connection(wrapper *w) {
    while (w->q_head) { msg *m = w->q_head; w->q_head = m->next; free(m); }
    w->q_tail = NULL;
    free(w->rx);
    w->rx = NULL;
    w->rx_len = w->rx_cap = 0;
}

static void destroy(JNIEnv *env, wrapper **p) {
    wrapper *w = *p;
    *p = w->next;
    drop_connection(w);
    (*env)->DeleteWeakGlobalRef(env, w->obj);
    free(w);
}

/* Looks up this object's wrapper and takes the lock; NULL (lock released) if there is none. */
static wrapper *get(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    wrapper *w = *find_slot(env, thiz);
    if (!w) pthread_mutex_unlock(&lock);
    return w;
}

static wrapper *get_peer(JNIEnv *env, jobject thiz, jint peer) {
    wrapper *w = get(env, thiz);
    if (w && (peer < 0 || peer != w->peer)) { pthread_mutex_unlock(&lock); return NULL; }
    return w;
}

/* ---------- small helpers ---------- */

/* Copies exactly n bytes of a Java array; -1 if it is null or shorter. */
static int get_bytes(JNIEnv *env, jbyteArray a, uint8_t *out, int n) {
    if (!a || n < 0 || (*env)->GetArrayLength(env, a) < n) return -1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
    return 0;
}

static int put_bytes(JNIEnv *env, jbyteArray a, const uint8_t *in, int n) {
    if (!a || (*env)->GetArrayLength(env, a) < n) return -1;
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) in);
    return 0;
}

static int put_int(JNIEnv *env, jintArray a, jint v) {
    if (!a || (*env)->GetArrayLength(env, a) < 1) return -1;
    (*env)->SetIntArrayRegion(env, a, 0, 1, &v);
    return 0;
}

static int get_int(JNIEnv *env, jintArray a, jint *v) {
    if (!a || (*env)->GetArrayLength(env, a) < 1) return -1;
    (*env)->GetIntArrayRegion(env, a, 0, 1, v);
    return 0;
}

static uint8_t *le(uint8_t *p, uint32_t v, int n) {
    for (int i = 0; i < n; i++) p[i] = (uint8_t) (v >> (8 * i));
    return p + n;
}

/* The Ed25519 signing key of an authority from its 32-byte seed; -22 unless it gives auth_pub. */
static int auth_key(JNIEnv *env, jbyteArray priv, jbyteArray pub, uint8_t sk[64], uint8_t pk[32]) {
    uint8_t seed[32], derived[32];
    if (get_bytes(env, priv, seed, 32) || get_bytes(env, pub, pk, 32)) return E_INVAL;
    crypto_sign_seed_keypair(derived, sk, seed);
    sodium_memzero(seed, sizeof seed);
    return memcmp(derived, pk, 32) ? E_INVAL : 0;
}

/* ---------- callbacks into StpCwrapper (same thread, same JNIEnv, lock not held) ---------- */

static void cb(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    if ((*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    if (mid) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, thiz, mid, ap);
        va_end(ap);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* ---------- life cycle ---------- */

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_init_1stpcwrapper
        (JNIEnv *env, jobject thiz, jboolean disable_log, jbyteArray cfg) {
    (void) disable_log; /* this stand-in writes no log file */
    if (sodium_init() < 0) return -1;
    if (!cfg) return E_INVAL;
    pthread_mutex_lock(&lock);
    for (wrapper **p = &wrappers; *p;) {  /* forget objects that were collected without free() */
        if ((*env)->IsSameObject(env, (*p)->obj, NULL) || (*env)->IsSameObject(env, (*p)->obj, thiz))
            destroy(env, p);
        else
            p = &(*p)->next;
    }
    wrapper *w = calloc(1, sizeof *w);
    if (!w) { pthread_mutex_unlock(&lock); return E_NOMEM; }
    w->obj = (*env)->NewWeakGlobalRef(env, thiz);
    w->peer = -1;
    w->next = wrappers;
    wrappers = w;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_free_1stpcwrapper
        (JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    wrapper **p = find_slot(env, thiz);
    if (*p) destroy(env, p);
    pthread_mutex_unlock(&lock);
}

/* ---------- keys and certificates ---------- */

JNIEXPORT void JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1key_1generate_1c
        (JNIEnv *env, jobject thiz, jbyteArray random, jint random_len, jbyteArray priv, jbyteArray pub) {
    (void) thiz;
    if (!random || random_len < 0 || (*env)->GetArrayLength(env, random) < random_len) return;
    jbyte *rnd = (*env)->GetByteArrayElements(env, random, NULL);
    if (!rnd) return;
    uint8_t seed[crypto_box_SEEDBYTES], sk[crypto_box_SECRETKEYBYTES], pk[crypto_box_PUBLICKEYBYTES];
    crypto_generichash(seed, sizeof seed, (const uint8_t *) rnd, (size_t) random_len, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, random, rnd, JNI_ABORT);
    crypto_box_seed_keypair(pk, sk, seed);
    put_bytes(env, priv, sk, 32);
    put_bytes(env, pub, pk, 32);
    sodium_memzero(seed, sizeof seed);
    sodium_memzero(sk, sizeof sk);
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_idrw_1root_1generate_1c
        (JNIEnv *env, jobject thiz, jint auth_uid, jbyteArray priv, jbyteArray pub) {
    (void) thiz; (void) auth_uid;
    uint8_t pk[32], sk[64];
    if (!priv || !pub || (*env)->GetArrayLength(env, priv) < 32 || (*env)->GetArrayLength(env, pub) < 32)
        return E_INVAL;
    crypto_sign_keypair(pk, sk);
    put_bytes(env, priv, sk, 32); /* the seed */
    put_bytes(env, pub, pk, 32);
    sodium_memzero(sk, sizeof sk);
    return 0;
}

#define CERT_MAX (1 + 4 + 1 + 255 + 32 + 4 + 2 + 4 + 4 + 1 + 4)

/* Writes the certificate for the given values; returns its length or a negative code. */
static int cert_body(JNIEnv *env, uint8_t *out, jbyteArray obj_id, jbyteArray dev_pub, jint auth_uid,
                     jint dev_type, jshort usage, jint dev_uid, jint cert_id, jbyte id_type, jint id_context) {
    if (!obj_id) return E_INVAL;
    int obj_len = (*env)->GetArrayLength(env, obj_id);
    if (obj_len > 255) return E_INVAL;
    uint8_t *p = out;
    *p++ = 1;
    p = le(p, (uint32_t) auth_uid, 4);
    *p++ = (uint8_t) obj_len;
    get_bytes(env, obj_id, p, obj_len);
    p += obj_len;
    if (get_bytes(env, dev_pub, p, 32)) return E_INVAL;
    p += 32;
    p = le(p, (uint32_t) dev_type, 4);
    p = le(p, (uint16_t) usage, 2);
    p = le(p, (uint32_t) dev_uid, 4);
    p = le(p, (uint32_t) cert_id, 4);
    *p++ = (uint8_t) id_type;
    p = le(p, (uint32_t) id_context, 4);
    return (int) (p - out);
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_idrw_1device_1end_1generate_1c
        (JNIEnv *env, jobject thiz, jbyteArray auth_priv, jbyteArray auth_pub, jbyteArray obj_id,
         jbyteArray dev_pub, jbyteArray sig_out, jbyteArray cert_out, jintArray cert_len, jint cert_len_max,
         jint auth_uid, jint dev_type, jshort dev_usage, jint dev_uid, jint cert_id, jbyte id_type,
         jint id_context) {
    (void) thiz;
    uint8_t sk[64], pk[32], cert[CERT_MAX], sig[64];
    jint cap;
    int n, r = auth_key(env, auth_priv, auth_pub, sk, pk);
    if (r) goto out;
    r = E_INVAL;
    if (!sig_out || !cert_out || get_int(env, cert_len, &cap)) goto out;
    n = cert_body(env, cert, obj_id, dev_pub, auth_uid, dev_type, dev_usage, dev_uid, cert_id, id_type,
                  id_context);
    if (n < 0) goto out;
    r = E_NOSPC;
    if (n > cap || n > cert_len_max || n > (*env)->GetArrayLength(env, cert_out)
        || (*env)->GetArrayLength(env, sig_out) < 64)
        goto out;
    crypto_sign_detached(sig, NULL, cert, (unsigned long long) n, sk);
    put_bytes(env, cert_out, cert, n);
    put_bytes(env, sig_out, sig, 64);
    put_int(env, cert_len, n);
    r = 0;
out:
    sodium_memzero(sk, sizeof sk);
    return r;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_idrw_1device_1end_1cert_1check_1c
        (JNIEnv *env, jobject thiz, jbyteArray auth_pub, jbyteArray obj_id, jbyteArray dev_pub,
         jbyteArray sig, jbyteArray cert_in, jint cert_len, jint auth_uid, jint dev_type, jshort dev_usage,
         jint dev_uid, jint cert_id, jbyte id_type, jint id_context) {
    (void) thiz;
    uint8_t pk[32], want[CERT_MAX], cert[CERT_MAX], s[64];
    if (get_bytes(env, auth_pub, pk, 32) || get_bytes(env, sig, s, 64)) return E_INVAL;
    int n = cert_body(env, want, obj_id, dev_pub, auth_uid, dev_type, dev_usage, dev_uid, cert_id, id_type,
                      id_context);
    if (n < 0) return n;
    if (cert_len != n || get_bytes(env, cert_in, cert, cert_len)) return E_BADMSG;
    if (memcmp(cert, want, (size_t) n) || crypto_sign_verify_detached(s, cert, (unsigned long long) n, pk))
        return E_BADMSG;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_aoiw_1v1_1gen_1tlv_1c
        (JNIEnv *env, jobject thiz, jbyteArray auth_priv, jbyteArray auth_pub, jbyteArray obj,
         jbyteArray tlv_out, jintArray tlv_len, jint tlv_len_max, jint auth_uid, jlong not_before,
         jlong not_after, jbyte id_type, jint id_context, jint dev_type, jint dev_id, jint dev_uid) {
    (void) thiz;
    uint8_t sk[64], pk[32], tlv[2 + 255];
    jint cap;
    int r = auth_key(env, auth_priv, auth_pub, sk, pk);
    if (r) return r;
    if (!obj || !tlv_out || get_int(env, tlv_len, &cap) || not_before < 0 || not_before > 0xffffffffLL
        || not_after < 0 || not_after > 0xffffffffLL) {
        sodium_memzero(sk, sizeof sk);
        return E_INVAL;
    }
    int obj_len = (*env)->GetArrayLength(env, obj);
    int value_len = 4 + 1 + obj_len + 4 + 4 + 1 + 4 + 4 + 4 + 4 + 64;
    int n = 2 + value_len;
    if (value_len > 255 || n > cap || n > tlv_len_max || n > (*env)->GetArrayLength(env, tlv_out)) {
        sodium_memzero(sk, sizeof sk);
        return E_NOSPC;
    }
    uint8_t *p = tlv;
    *p++ = 0xA1;
    *p++ = (uint8_t) value_len;
    p = le(p, (uint32_t) auth_uid, 4);
    *p++ = (uint8_t) obj_len;
    get_bytes(env, obj, p, obj_len);
    p += obj_len;
    p = le(p, (uint32_t) not_before, 4);
    p = le(p, (uint32_t) not_after, 4);
    *p++ = (uint8_t) id_type;
    p = le(p, (uint32_t) id_context, 4);
    p = le(p, (uint32_t) dev_type, 4);
    p = le(p, (uint32_t) dev_id, 4);
    p = le(p, (uint32_t) dev_uid, 4);
    crypto_sign_detached(p, NULL, tlv, (unsigned long long) (p - tlv), sk);
    sodium_memzero(sk, sizeof sk);
    put_bytes(env, tlv_out, tlv, n);
    put_int(env, tlv_len, n);
    return 0;
}

/* ---------- transport ---------- */

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1create_1server_1c
        (JNIEnv *env, jobject thiz, jbyteArray random, jint random_len, jbyteArray priv, jbyteArray pub) {
    (void) random; (void) random_len; /* no handshake, so no session keys to seed */
    uint8_t sk[32], pk[32], derived[32];
    if (get_bytes(env, priv, sk, 32) || get_bytes(env, pub, pk, 32)) return E_INVAL;
    int bad = crypto_scalarmult_base(derived, sk) != 0 || memcmp(derived, pk, 32) != 0;
    sodium_memzero(sk, sizeof sk);
    if (bad) return E_INVAL; /* not an X25519 key pair of stpw_key_generate */
    wrapper *w = get(env, thiz);
    if (!w) return E_INVAL;
    drop_connection(w);
    memset(w->stat, 0, sizeof w->stat);
    w->established = 0;
    w->state = OPEN;
    w->next_xfer = 0;
    w->peer = next_peer;
    next_peer = (next_peer + 1) & 0x7fffffff;
    int peer = w->peer;
    pthread_mutex_unlock(&lock);
    return peer;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1rx_1from_1iface_1c
        (JNIEnv *env, jobject thiz, jint peer, jbyteArray buf, jint len, jintArray consumed,
         jbooleanArray immediately_tx) {
    uint8_t pkt[RX_PACKET_MAX];
    if (len < 1 || len > RX_PACKET_MAX || get_bytes(env, buf, pkt, len)) return E_INVAL;
    wrapper *w = get_peer(env, thiz, peer);
    if (!w) return E_INVAL;
    int first = !w->established, more = pkt[0] & HDR_MORE, close = pkt[0] & HDR_CLOSE;
    w->established = 1;
    if (w->rx_len + len - 1 > w->rx_cap) {
        int cap = (w->rx_len + len - 1) * 2;
        uint8_t *rx = realloc(w->rx, (size_t) cap);
        if (!rx) { pthread_mutex_unlock(&lock); return E_NOMEM; }
        w->rx = rx;
        w->rx_cap = cap;
    }
    if (len > 1) memcpy(w->rx + w->rx_len, pkt + 1, (size_t) (len - 1));
    w->rx_len += len - 1;
    jbyteArray message = NULL;
    int message_len = w->rx_len;
    /* a bare CLOSE header carries no message */
    if (!more && !(close && message_len == 0 && len == 1)) {
        message = (*env)->NewByteArray(env, message_len);
        if (message) (*env)->SetByteArrayRegion(env, message, 0, message_len, (const jbyte *) w->rx);
    }
    if (!more) w->rx_len = 0;
    pthread_mutex_unlock(&lock);

    jboolean no = JNI_FALSE;
    jint all = len;
    if (consumed && (*env)->GetArrayLength(env, consumed) > 0) (*env)->SetIntArrayRegion(env, consumed, 0, 1, &all);
    if (immediately_tx && (*env)->GetArrayLength(env, immediately_tx) > 0)
        (*env)->SetBooleanArrayRegion(env, immediately_tx, 0, 1, &no);
    if (first) {
        jbyteArray key = (*env)->NewByteArray(env, 32); /* zeros: the peer's key is not known */
        cb(env, thiz, "stpw_cb_event_established", "(I[B)V", peer, key);
    }
    if (message)
        cb(env, thiz, "stpw_cb_event_rx", "(II[BIIZZ)V", peer, (jint) (pkt[0] & XFER_MASK), message,
           (jint) 0, (jint) message_len, close ? JNI_TRUE : JNI_FALSE, JNI_TRUE);
    if (close && !more)
        cb(env, thiz, "stpw_cb_event_closed", "(II)V", peer, (jint) 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1rx_1from_1app_1c
        (JNIEnv *env, jobject thiz, jint peer, jint xfer, jbyteArray buf, jint len) {
    if (xfer < -1 || xfer >= XFERS || len < 0 || !buf || (*env)->GetArrayLength(env, buf) < len) return E_INVAL;
    msg *m = malloc(sizeof *m + (size_t) len);
    if (!m) return E_NOMEM;
    (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) m->data);
    wrapper *w = get_peer(env, thiz, peer);
    if (!w) { free(m); return E_INVAL; }
    if (w->state != OPEN) { pthread_mutex_unlock(&lock); free(m); return E_FINISHED; }
    if (xfer == -1) {
        xfer = w->next_xfer;
        w->next_xfer = (w->next_xfer + 1) % XFERS;
    }
    m->next = NULL;
    m->xfer = xfer;
    m->len = len;
    m->off = 0;
    if (w->q_tail) w->q_tail->next = m; else w->q_head = m;
    w->q_tail = m;
    w->stat[xfer].used = 1;
    w->stat[xfer].len = len;
    w->stat[xfer].off = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1tx_1to_1iface_1c
        (JNIEnv *env, jobject thiz, jintArray peer_out, jbyteArray buf, jintArray buf_len, jint buf_len_max) {
    if (!buf) return E_INVAL;
    int max = buf_len_max < PACKET_MAX ? buf_len_max : PACKET_MAX;
    if ((*env)->GetArrayLength(env, buf) < max) max = (*env)->GetArrayLength(env, buf);
    if (max < 2) return E_INVAL;
    wrapper *w = get(env, thiz);
    if (!w) return E_INVAL;
    put_int(env, peer_out, w->peer);
    uint8_t pkt[PACKET_MAX];
    int n = 0, ret = 0, sent_xfer = -1;
    msg *m = w->q_head;
    if (w->state == FINISHED) {
        ret = E_FINISHED;
    } else if (!m && w->state == CLOSING) {
        pkt[0] = HDR_CLOSE;
        n = 1;
        w->state = FINISHED;
        ret = E_FINISHED;
    } else if (!m) {
        ret = E_NO_DATA;
    } else {
        int part = m->len - m->off;
        if (part > max - 1) part = max - 1;
        int more = m->off + part < m->len;
        pkt[0] = (uint8_t) ((m->xfer & XFER_MASK) | (more ? HDR_MORE : 0));
        memcpy(pkt + 1, m->data + m->off, (size_t) part);
        n = 1 + part;
        m->off += part;
        w->stat[m->xfer].off = m->off;
        if (!more) {
            sent_xfer = m->xfer;
            w->q_head = m->next;
            if (!w->q_head) w->q_tail = NULL;
            free(m);
            if (!w->q_head && w->state == CLOSING) {
                pkt[0] |= HDR_CLOSE;
                w->state = FINISHED;
                ret = E_FINISHED;
            }
        }
    }
    int peer = w->peer;
    pthread_mutex_unlock(&lock);
    if (n > 0) (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *) pkt);
    put_int(env, buf_len, n);
    if (sent_xfer >= 0) cb(env, thiz, "stpw_cb_event_tx", "(II)V", peer, (jint) sent_xfer);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1connection_1close_1c
        (JNIEnv *env, jobject thiz, jint peer) {
    if (peer == -1) return 0; /* no server was created */
    wrapper *w = get_peer(env, thiz, peer);
    if (!w) return E_INVAL;
    if (w->state == OPEN) w->state = CLOSING;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1connection_1terminate_1c
        (JNIEnv *env, jobject thiz, jint peer) {
    if (peer == -1) return 0;
    wrapper *w = get_peer(env, thiz, peer);
    if (!w) return E_INVAL;
    drop_connection(w);
    w->state = FINISHED;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenlelio_stpcwrapper_StpCwrapper_stpw_1xfer_1stat_1c
        (JNIEnv *env, jobject thiz, jint peer, jint xfer, jintArray data_len, jintArray data_offset) {
    if (xfer < 0 || xfer >= XFERS) return E_INVAL;
    wrapper *w = get_peer(env, thiz, peer);
    if (!w) return E_INVAL;
    jint used = w->stat[xfer].used, len = w->stat[xfer].len, off = w->stat[xfer].off;
    pthread_mutex_unlock(&lock);
    if (!used) return E_NOENT;
    if (put_int(env, data_len, len) || put_int(env, data_offset, off)) return E_INVAL;
    return 0;
}
