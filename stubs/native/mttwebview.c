/* Stand-in for the native engine libmttwebview.so. It renders nothing: each call is computed from
 * its input, and a call that only sets something prints one line (through System.out) naming
 * itself and its arguments. The JVM stands in for the renderer process. */
#define _GNU_SOURCE
#include <dirent.h>
#include <execinfo.h>
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define GLOBALS "org/chromium/tencent/Globals"
#define GENJNI "org/chromium/base/natives/GEN_JNI"
#define DEBUGC "com/tencent/webengine/impl/TweDebug"
#define NETC "com/tencent/webengine/impl/TweNetworkControllerImpl"
#define CPSC "org/chromium/base/process_launcher/ChildProcessService"
#define RPC "com/tencent/webengine/impl/TweRenderProcess"
#define LOGC "com/tencent/webengine/impl/TweLiveLogService"
#define PREC "com/tencent/webengine/net/PreconnectManager"
#define GL(n) Java_org_chromium_tencent_Globals_##n
#define GEN(n) Java_org_chromium_base_natives_GEN_1JNI_com_1tencent_1webengine_1impl_1##n
#define NET(n) Java_com_tencent_webengine_impl_TweNetworkControllerImpl_##n
#define CPS(n) Java_org_chromium_base_process_1launcher_ChildProcessService_##n
#define RP(n) Java_com_tencent_webengine_impl_TweRenderProcess_##n
#define LOG(n) Java_com_tencent_webengine_impl_TweLiveLogService_##n
#define PRE(n) Java_com_tencent_webengine_net_PreconnectManager_##n
#define STR "Ljava/lang/String;"
#define CB "Landroid/webkit/ValueCallback;"

static __thread char pool[8][4096];
static __thread int next;

/* A Java string as C text in one of eight rotating buffers; NULL for null. */
static const char *utf(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    char *b = pool[next++ & 7];
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(b, sizeof pool[0], "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return b;
}

/* The strings of a String[] joined with commas. */
static const char *join(JNIEnv *env, jobjectArray a) {
    char *b = pool[next++ & 7];
    b[0] = 0;
    for (int i = 0; a && i < (*env)->GetArrayLength(env, a); i++) {
        jstring s = (*env)->GetObjectArrayElement(env, a, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        size_t n = strlen(b);
        snprintf(b + n, sizeof pool[0] - n, "%s%s", i ? "," : "", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return b;
}

static jobjectArray strings(JNIEnv *env, int n, const char **v) {
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, v[i]));
    return a;
}

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[4096] = "twe: ";
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line + 5, sizeof line - 5, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(" STR ")V"),
                           (*env)->NewStringUTF(env, line));
}

static void callVoid(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
    jclass k = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallStaticVoidMethodV(env, k, (*env)->GetStaticMethodID(env, k, name, sig), ap);
    va_end(ap);
}

static jobject callObject(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
    jclass k = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->CallStaticObjectMethodV(env, k, (*env)->GetStaticMethodID(env, k, name, sig), ap);
    va_end(ap);
    return o;
}

#define SAY0(P, n) JNIEXPORT void JNICALL P(n)(JNIEnv *env, jclass c) { say(env, #n "()"); }
#define SAYI(P, n) JNIEXPORT void JNICALL P(n)(JNIEnv *env, jclass c, jint v) { say(env, #n "(%d)", v); }

/* Globals: the kind of this process and its crash message. */
static const char *kind = "renderer";

static char *crashMessage(char *b) {
    snprintf(b, sizeof pool[0], "process=%s pid=%d", kind, getpid());
    return b;
}

JNIEXPORT jstring JNICALL GL(nativeGetCrashMessage)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, crashMessage(pool[next++ & 7]));
}

JNIEXPORT void JNICALL GL(nativeSetBrowserProcess)(JNIEnv *env, jclass c) {
    kind = "browser";
    say(env, "nativeSetBrowserProcess()");
}

JNIEXPORT void JNICALL GL(nativeSimulateCrash)(JNIEnv *env, jclass c) { abort(); }

/* TweDebug: crash and memory info, render-tools switches and the function profiler, which times
 * the queries answered here and reports them to TweDebug while it is on. */
static int clearFrameBuffer[7], drawTimestamp, profiler;

static long long nowNs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000000000LL + t.tv_nsec;
}

static long long startProfiling(JNIEnv *env, const char *name) {
    if (profiler) callVoid(env, DEBUGC, "functionProfilingStart", "(" STR ")V", (*env)->NewStringUTF(env, name));
    return nowNs();
}

static void finishProfiling(JNIEnv *env, const char *name, long long start) {
    long long elapsed = nowNs() - start;
    if (profiler) callVoid(env, DEBUGC, "functionProfilingFinish", "(" STR "J)V", (*env)->NewStringUTF(env, name), (jlong) elapsed);
}

JNIEXPORT void JNICALL GEN(TweDebug_1simulateNativeCrash)(JNIEnv *env, jclass c) { abort(); }

JNIEXPORT jstring JNICALL GEN(TweDebug_1getCrashInfo)(JNIEnv *env, jclass c, jboolean backTrace) {
    long long start = startProfiling(env, "getCrashInfo");
    char *b = crashMessage(pool[next++ & 7]);
    if (backTrace) {
        void *frames[32];
        int n = backtrace(frames, 32);
        char **symbols = backtrace_symbols(frames, n);
        for (int i = 0; i < n; i++) {
            size_t len = strlen(b);
            snprintf(b + len, sizeof pool[0] - len, "\n#%d %s", i, symbols[i]);
        }
        free(symbols);
    }
    jstring s = (*env)->NewStringUTF(env, b);
    finishProfiling(env, "getCrashInfo", start);
    return s;
}

JNIEXPORT jstring JNICALL GEN(TweDebug_1getMemoryInfo)(JNIEnv *env, jclass c) {
    long long start = startProfiling(env, "getMemoryInfo");
    char *b = pool[next++ & 7], line[256];
    b[0] = 0;
    FILE *f = fopen("/proc/self/status", "r");
    while (f && fgets(line, sizeof line, f)) {
        if (!strncmp(line, "Vm", 2)) strncat(b, line, sizeof pool[0] - strlen(b) - 1);
    }
    if (f) fclose(f);
    jstring s = (*env)->NewStringUTF(env, b);
    finishProfiling(env, "getMemoryInfo", start);
    return s;
}

JNIEXPORT void JNICALL GEN(TweDebug_1setRenderToolsClearFrameBuffer)(JNIEnv *env, jclass c, jint clearMask, jboolean flush,
        jint bufferWidth, jint bufferHeight, jint bufferIndex, jint clearColor, jint readPixelResult) {
    int v[7] = {clearMask, flush, bufferWidth, bufferHeight, bufferIndex, clearColor, readPixelResult};
    memcpy(clearFrameBuffer, v, sizeof v);
    say(env, "setRenderToolsClearFrameBuffer(%d, %d, %d, %d, %d, %d, %d)", v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
}

JNIEXPORT void JNICALL GEN(TweDebug_1setDrawTimestamp)(JNIEnv *env, jclass c, jboolean draw) {
    drawTimestamp = draw;
    say(env, "setDrawTimestamp(%d)", draw);
}

JNIEXPORT void JNICALL GEN(TweDebug_1setFunctionProfilerLogEnabled)(JNIEnv *env, jclass c, jboolean enabled) {
    profiler = enabled;
    say(env, "setFunctionProfilerLogEnabled(%d)", enabled);
}

/* TweGlobals */
static int networkChangeNotifierFactory;

JNIEXPORT void JNICALL GEN(TweGlobals_1preInitNetworkChangeNotifierFactory)(JNIEnv *env, jclass c) {
    networkChangeNotifierFactory = 1;
    say(env, "preInitNetworkChangeNotifierFactory()");
}

/* TweNetworkControllerImpl: a host->ip cache, a cookie jar and the offline cache folders. */
static struct { char host[256], ip[64]; } dns[64];
static int dnsCount, cookieCount, pathCount, preconnectWanted, preconnectOpen;
static char *cookies[256], *paths[16], preconnectHost[256];

static void putDns(const char *host, const char *ip) {
    int i = 0;
    while (i < dnsCount && strcmp(dns[i].host, host)) i++;
    if (i == 64) return;
    if (i == dnsCount) dnsCount++;
    snprintf(dns[i].host, sizeof dns[i].host, "%s", host);
    snprintf(dns[i].ip, sizeof dns[i].ip, "%s", ip);
}

JNIEXPORT void JNICALL NET(nativeSetDns)(JNIEnv *env, jclass c, jstring host, jstring ip) {
    putDns(utf(env, host), utf(env, ip));
}

JNIEXPORT void JNICALL NET(nativeGetHostCache)(JNIEnv *env, jclass c, jstring host, jobject callback) {
    const char *h = utf(env, host), *ip = NULL;
    for (int i = 0; i < dnsCount && !ip; i++) if (!strcmp(dns[i].host, h)) ip = dns[i].ip;
    callVoid(env, NETC, "didGetHostCache", "([" STR CB ")V", ip ? strings(env, 1, &ip) : NULL, callback);
}

JNIEXPORT void JNICALL NET(nativeClearDNSCache)(JNIEnv *env, jclass c) {
    dnsCount = 0;
    say(env, "nativeClearDNSCache()");
}

JNIEXPORT jboolean JNICALL NET(nativePrefetchDNS)(JNIEnv *env, jclass c, jstring host) {
    jobjectArray ips = callObject(env, NETC, "getNewDnsHostByName", "(" STR ")[" STR, host);
    if ((*env)->ExceptionCheck(env) || !ips || !(*env)->GetArrayLength(env, ips)) return JNI_FALSE;
    putDns(utf(env, host), utf(env, (*env)->GetObjectArrayElement(env, ips, 0)));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL NET(nativeSetNewDnsHostList)(JNIEnv *env, jclass c, jobjectArray hosts) {
    say(env, "nativeSetNewDnsHostList(%s)", join(env, hosts));
}

JNIEXPORT void JNICALL NET(nativeSetHttpDnsInfo)(JNIEnv *env, jclass c, jstring server, jint id, jstring key, jobjectArray domains) {
    say(env, "nativeSetHttpDnsInfo(%s, %d, %s, %s)", utf(env, server), id, utf(env, key), join(env, domains));
}

JNIEXPORT void JNICALL NET(nativeSetCookies)(JNIEnv *env, jclass c, jobject map) {
    jclass m = (*env)->FindClass(env, "java/util/Map");
    jobject keySet = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, m, "keySet", "()Ljava/util/Set;"));
    jobjectArray domains = (*env)->CallObjectMethod(env, keySet,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Set"), "toArray", "()[Ljava/lang/Object;"));
    for (int i = 0; i < (*env)->GetArrayLength(env, domains); i++) {
        jstring domain = (*env)->GetObjectArrayElement(env, domains, i);
        jobjectArray values = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, m, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), domain);
        for (int j = 0; values && j < (*env)->GetArrayLength(env, values); j++) {
            jstring value = (*env)->GetObjectArrayElement(env, values, j);
            char url[512];
            snprintf(url, sizeof url, "https://%s/", utf(env, domain));
            if (cookieCount < 256) asprintf(&cookies[cookieCount++], "%s\t%s", url, utf(env, value));
            callVoid(env, NETC, "onCookieSet", "(" STR STR STR ")V", (*env)->NewStringUTF(env, url), value, domain);
            if ((*env)->ExceptionCheck(env)) return;
        }
    }
}

JNIEXPORT void JNICALL NET(nativeAddOfflineCachePath)(JNIEnv *env, jclass c, jobjectArray dirs) {
    for (int i = 0; i < (*env)->GetArrayLength(env, dirs) && pathCount < 16; i++) {
        paths[pathCount++] = strdup(utf(env, (*env)->GetObjectArrayElement(env, dirs, i)));
    }
    say(env, "nativeAddOfflineCachePath(%s)", join(env, dirs));
}

/* Looks for a regular file name in dir, then in the offline cache folders. */
static int findCacheFile(const char *dir, const char *name, char *path, struct stat *st) {
    for (int i = -1; i < pathCount; i++) {
        if (i < 0 && !dir) continue;
        snprintf(path, 4096, "%s/%s", i < 0 ? dir : paths[i], name);
        if (!stat(path, st) && S_ISREG(st->st_mode)) return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL NET(nativeHasCacheFile)(JNIEnv *env, jclass c, jstring name) {
    char path[4096];
    struct stat st;
    return findCacheFile(NULL, utf(env, name), path, &st);
}

JNIEXPORT void JNICALL NET(nativeGetCacheEntry)(JNIEnv *env, jclass c, jstring key, jstring dir, jobject callback) {
    char path[4096], size[32];
    const char *entry[] = {path, size};
    struct stat st;
    int found = findCacheFile(utf(env, dir), utf(env, key), path, &st);
    if (found) snprintf(size, sizeof size, "%lld", (long long) st.st_size);
    callVoid(env, NETC, "didGetCacheEntry", "([" STR CB ")V", found ? strings(env, 2, entry) : NULL, callback);
}

JNIEXPORT jstring JNICALL NET(nativeGetCacheSize)(JNIEnv *env, jclass c) {
    long long start = startProfiling(env, "getCacheSize"), total = 0;
    char path[4096], text[32];
    struct stat st;
    for (int i = 0; i < pathCount; i++) {
        DIR *d = opendir(paths[i]);
        for (struct dirent *e; d && (e = readdir(d));) {
            snprintf(path, sizeof path, "%s/%s", paths[i], e->d_name);
            if (!stat(path, &st) && S_ISREG(st.st_mode)) total += st.st_size;
        }
        if (d) closedir(d);
    }
    snprintf(text, sizeof text, "%lld", total);
    finishProfiling(env, "getCacheSize", start);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL NET(nativePreconnect)(JNIEnv *env, jclass c, jstring host, jint sockets) {
    snprintf(preconnectHost, sizeof preconnectHost, "%s", utf(env, host));
    preconnectWanted = preconnectOpen = sockets;
    say(env, "nativePreconnect(%s, %d)", preconnectHost, sockets);
}

JNIEXPORT void JNICALL NET(nativeSetConnectionTimeOut)(JNIEnv *env, jclass c, jint connect, jint read) {
    say(env, "nativeSetConnectionTimeOut(%d, %d)", connect, read);
}

SAY0(NET, nativeClearCache)
SAY0(NET, nativeClearMemoryCache)
SAY0(NET, nativeClearServiceWorkerCache)
SAY0(NET, nativeStartNetLog)
SAY0(NET, nativeStopNetLog)
SAY0(NET, nativeDisableQuic)
SAYI(NET, nativeSetCustomProxyType)
SAYI(NET, nativeSetNetworkStatus)

/* PreconnectManager */
JNIEXPORT void JNICALL PRE(nativePreconnectMainResources)(JNIEnv *env, jclass c) {
    preconnectOpen = preconnectWanted;
    say(env, "nativePreconnectMainResources() opened %d to %s", preconnectOpen, preconnectHost);
}

JNIEXPORT jint JNICALL PRE(nativeClosePreconnect)(JNIEnv *env, jclass c) {
    int closed = preconnectOpen;
    preconnectOpen = 0;
    say(env, "nativeClosePreconnect() closed %d", closed);
    return closed;
}

/* Renderers: ChildProcessService starts one in this process and TweRenderProcess drives it. */
struct renderer {
    int alive, pid, debugDeviceId, debugSwitch;
    char rules[4096];
    jobject java;
};
static struct renderer *renderers[16];
static int rendererCount;

JNIEXPORT jlong JNICALL CPS(nativeOnCreate)(JNIEnv *env, jclass c) {
    if (rendererCount == 16) return 0;
    struct renderer *r = calloc(1, sizeof *r);
    r->alive = 1;
    r->pid = getpid();
    r->java = (*env)->NewGlobalRef(env, callObject(env, RPC, "create", "(J)L" RPC ";", (jlong) (intptr_t) r));
    renderers[rendererCount++] = r;
    say(env, "renderer started in process %d", r->pid);
    return (jlong) (intptr_t) r;
}

/* Ends a renderer, which leaves getAll() and reaches the browser's exit callbacks. */
static void endRenderer(JNIEnv *env, struct renderer *r, int crashed) {
    if (!r || !r->alive) return;
    r->alive = 0;
    int i = 0;
    while (renderers[i] != r) i++;
    memmove(&renderers[i], &renderers[i + 1], (--rendererCount - i) * sizeof r);
    (*env)->DeleteGlobalRef(env, r->java);
    say(env, "renderer in process %d ended%s", r->pid, crashed ? " (crashed)" : "");
    callVoid(env, "com/tencent/webengine/impl/TweBrowserProcess", "onChildProcessExit", "(IZ)V", r->pid, crashed);
}

JNIEXPORT void JNICALL CPS(nativeOnDestroy)(JNIEnv *env, jclass c, jlong renderer) {
    endRenderer(env, (struct renderer *) (intptr_t) renderer, 0);
}

JNIEXPORT jobjectArray JNICALL RP(nativeGetAll)(JNIEnv *env, jclass c) {
    jobjectArray all = (*env)->NewObjectArray(env, rendererCount, c, NULL);
    for (int i = 0; i < rendererCount; i++) (*env)->SetObjectArrayElement(env, all, i, renderers[i]->java);
    return all;
}

JNIEXPORT void JNICALL RP(nativeSimulateCrash)(JNIEnv *env, jclass c, jlong renderer) {
    endRenderer(env, (struct renderer *) (intptr_t) renderer, 1);
}

JNIEXPORT void JNICALL RP(nativeSyncRenderToolsDebugSwitch)(JNIEnv *env, jclass c, jlong renderer, jint deviceId, jboolean value) {
    struct renderer *r = (struct renderer *) (intptr_t) renderer;
    r->debugDeviceId = deviceId;
    r->debugSwitch = value;
    say(env, "nativeSyncRenderToolsDebugSwitch(%d, %d) in process %d", deviceId, value, r->pid);
}

JNIEXPORT void JNICALL RP(nativeSetRedirectRequiresLoaderRestartRules)(JNIEnv *env, jclass c, jlong renderer, jstring rules) {
    struct renderer *r = (struct renderer *) (intptr_t) renderer;
    snprintf(r->rules, sizeof r->rules, "%s", utf(env, rules));
    say(env, "nativeSetRedirectRequiresLoaderRestartRules(%s) in process %d", r->rules, r->pid);
}

JNIEXPORT void JNICALL RP(nativeDumpFileContents)(JNIEnv *env, jclass c, jlong renderer, jstring fileName, jobject callback) {
    char *text = NULL;
    size_t size = 0;
    FILE *f = fopen(utf(env, fileName), "r"), *out = f ? open_memstream(&text, &size) : NULL;
    for (int ch; f && (ch = fgetc(f)) != EOF;) fputc(ch, out);
    if (f) fclose(f), fclose(out);
    callVoid(env, RPC, "didDumpFileContents", "(" STR CB ")V", text ? (*env)->NewStringUTF(env, text) : NULL, callback);
    free(text);
}

/* TweLiveLogService: one log file, buffered until flushed. */
static FILE *liveLog;
static int writeAllLog;

JNIEXPORT void JNICALL LOG(nativeInitLivelog)(JNIEnv *env, jclass c, jint flush, jint memoryCache, jstring logDir,
        jstring logFilePath, jstring filePrefix, jstring fileDate, jintArray renewSize, jstring fileExpTime) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s_%s.log", utf(env, logDir), utf(env, filePrefix), utf(env, fileDate));
    if (liveLog) fclose(liveLog);
    liveLog = fopen(path, "a");
    say(env, "nativeInitLivelog(%s)%s", path, liveLog ? "" : " failed");
}

JNIEXPORT void JNICALL LOG(nativeLivelogWrite)(JNIEnv *env, jclass c, jint logLevel, jstring logContent, jstring catalog,
        jstring extInfo, jint extNumInfo, jint pid, jlong tid, jstring timestamp) {
    if (liveLog) fprintf(liveLog, "%d|%s|%s|%s|%d|%d|%lld|%s\n", logLevel, utf(env, logContent), utf(env, catalog),
                         utf(env, extInfo), extNumInfo, pid, (long long) tid, utf(env, timestamp));
}

JNIEXPORT void JNICALL LOG(nativeFlushLivelog)(JNIEnv *env, jclass c) {
    if (liveLog) fflush(liveLog);
}

JNIEXPORT void JNICALL LOG(nativeFlushLivelogSync)(JNIEnv *env, jclass c) {
    if (liveLog) fflush(liveLog), fsync(fileno(liveLog));
}

JNIEXPORT void JNICALL LOG(nativeCloseLivelog)(JNIEnv *env, jclass c) {
    if (liveLog) fclose(liveLog);
    liveLog = NULL;
}

JNIEXPORT jboolean JNICALL LOG(nativeGetLiveLogStatus)(JNIEnv *env, jclass c) {
    return liveLog != NULL;
}

JNIEXPORT void JNICALL LOG(nativeSetWriteAllLog)(JNIEnv *env, jclass c, jboolean enabled) {
    writeAllLog = enabled;
    say(env, "nativeSetWriteAllLog(%d)", enabled);
}

/* Loaded by file descriptor, the JVM never sees this library, so its natives are bound here. */
#define M(C, P, n, sig) {C, {#n, sig, (void *) P(n)}}
static const struct { const char *cls; JNINativeMethod method; } natives[] = {
    M(GLOBALS, GL, nativeGetCrashMessage, "()" STR),
    M(GLOBALS, GL, nativeSetBrowserProcess, "()V"),
    M(GLOBALS, GL, nativeSimulateCrash, "()V"),
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_simulateNativeCrash", "()V", (void *) GEN(TweDebug_1simulateNativeCrash)}},
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_getCrashInfo", "(Z)" STR, (void *) GEN(TweDebug_1getCrashInfo)}},
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_getMemoryInfo", "()" STR, (void *) GEN(TweDebug_1getMemoryInfo)}},
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_setRenderToolsClearFrameBuffer", "(IZIIIII)V", (void *) GEN(TweDebug_1setRenderToolsClearFrameBuffer)}},
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_setDrawTimestamp", "(Z)V", (void *) GEN(TweDebug_1setDrawTimestamp)}},
    {GENJNI, {"com_tencent_webengine_impl_TweDebug_setFunctionProfilerLogEnabled", "(Z)V", (void *) GEN(TweDebug_1setFunctionProfilerLogEnabled)}},
    {GENJNI, {"com_tencent_webengine_impl_TweGlobals_preInitNetworkChangeNotifierFactory", "()V", (void *) GEN(TweGlobals_1preInitNetworkChangeNotifierFactory)}},
    M(NETC, NET, nativePrefetchDNS, "(" STR ")Z"),
    M(NETC, NET, nativeSetNewDnsHostList, "([" STR ")V"),
    M(NETC, NET, nativePreconnect, "(" STR "I)V"),
    M(NETC, NET, nativeAddOfflineCachePath, "([" STR ")V"),
    M(NETC, NET, nativeSetHttpDnsInfo, "(" STR "I" STR "[" STR ")V"),
    M(NETC, NET, nativeSetCookies, "(Ljava/util/HashMap;)V"),
    M(NETC, NET, nativeGetCacheEntry, "(" STR STR CB ")V"),
    M(NETC, NET, nativeSetConnectionTimeOut, "(II)V"),
    M(NETC, NET, nativeClearCache, "()V"),
    M(NETC, NET, nativeClearMemoryCache, "()V"),
    M(NETC, NET, nativeClearDNSCache, "()V"),
    M(NETC, NET, nativeClearServiceWorkerCache, "()V"),
    M(NETC, NET, nativeSetDns, "(" STR STR ")V"),
    M(NETC, NET, nativeStartNetLog, "()V"),
    M(NETC, NET, nativeSetCustomProxyType, "(I)V"),
    M(NETC, NET, nativeHasCacheFile, "(" STR ")Z"),
    M(NETC, NET, nativeGetCacheSize, "()" STR),
    M(NETC, NET, nativeDisableQuic, "()V"),
    M(NETC, NET, nativeGetHostCache, "(" STR CB ")V"),
    M(NETC, NET, nativeSetNetworkStatus, "(I)V"),
    M(NETC, NET, nativeStopNetLog, "()V"),
    M(PREC, PRE, nativePreconnectMainResources, "()V"),
    M(PREC, PRE, nativeClosePreconnect, "()I"),
    M(CPSC, CPS, nativeOnCreate, "()J"),
    M(CPSC, CPS, nativeOnDestroy, "(J)V"),
    M(RPC, RP, nativeGetAll, "()[L" RPC ";"),
    M(RPC, RP, nativeSimulateCrash, "(J)V"),
    M(RPC, RP, nativeSyncRenderToolsDebugSwitch, "(JIZ)V"),
    M(RPC, RP, nativeSetRedirectRequiresLoaderRestartRules, "(J" STR ")V"),
    M(RPC, RP, nativeDumpFileContents, "(J" STR CB ")V"),
    M(LOGC, LOG, nativeInitLivelog, "(II" STR STR STR STR "[I" STR ")V"),
    M(LOGC, LOG, nativeLivelogWrite, "(I" STR STR STR "IIJ" STR ")V"),
    M(LOGC, LOG, nativeFlushLivelog, "()V"),
    M(LOGC, LOG, nativeFlushLivelogSync, "()V"),
    M(LOGC, LOG, nativeCloseLivelog, "()V"),
    M(LOGC, LOG, nativeGetLiveLogStatus, "()Z"),
    M(LOGC, LOG, nativeSetWriteAllLog, "(Z)V"),
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jclass globals = (*env)->FindClass(env, "com/tencent/webengine/impl/TweGlobals");
    jboolean manual = (*env)->CallStaticBooleanMethod(env, globals,
            (*env)->GetStaticMethodID(env, globals, "requiresManualJniRegistration", "()Z"));
    for (size_t i = 0; manual && i < sizeof natives / sizeof natives[0]; i++) {
        (*env)->RegisterNatives(env, (*env)->FindClass(env, natives[i].cls), &natives[i].method, 1);
    }
    if (manual) say(env, "registered %d natives", (int) (sizeof natives / sizeof natives[0]));
    return JNI_VERSION_1_6;
}
