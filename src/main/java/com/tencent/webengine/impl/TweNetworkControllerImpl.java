/*
 * Connects an embedding app to the web engine's native network stack, in both directions. Public
 * instance methods forward app requests to static native methods (caches, DNS, preconnect, proxy
 * type, cookies, timeouts, net log) or to TweLiveLogService for live logging. The private static
 * methods go the other way: each one fetches the controller from the TweFactory singleton and
 * forwards to that controller's network delegate, so a delegate must be set through
 * setNetworkDelegate before any of them runs. Cache and host-cache lookups take a ValueCallback
 * that is handed to native code and comes back through didGetCacheEntry or didGetHostCache.
 */
package com.tencent.webengine.impl;

import android.webkit.ValueCallback;

import com.tencent.webengine.TweFactory;
import com.tencent.webengine.TweNetworkController;
import com.tencent.webengine.TweNetworkDelegate;
import com.tencent.webengine.net.PreconnectManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.chromium.base.annotations.JNINamespace;

/**
 * Chromium's JNI annotation that places the generated native bindings for this class in the native
 * namespace twe.
 */
@JNINamespace("twe")
class TweNetworkControllerImpl implements TweNetworkController {
    /**
     * Holds the app-supplied delegate and stays null until setNetworkDelegate is called. The
     * static callbacks do not read this field directly; they reach a delegate through whichever
     * controller TweFactory returns.
     */
    private TweNetworkDelegate mNetworkDelegate;

    @Override
    public void setNetworkDelegate(TweNetworkDelegate delegate) {
        // Replaces any earlier delegate without notifying it. Passing null clears the delegate,
        // and every delegate-forwarding static method below then throws NullPointerException when
        // it dereferences the result of getNetworkDelegate.
        mNetworkDelegate = delegate;
    }

    @Override
    public TweNetworkDelegate getNetworkDelegate() {
        return mNetworkDelegate;
    }

    // The static methods below are invoked from native code and forward to the current network delegate.
    private static int getDnsResolveTypeForThisDomain(String host) {
        // Every forwarding method follows the same chain: factory singleton, then controller, then
        // delegate, then the method of the same name. The delegate's return value goes back to the
        // caller unchanged, with no caching or validation.
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getDnsResolveTypeForThisDomain(host);
    }

    private static String[] getNewDnsHostByName(String host) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getNewDnsHostByName(host);
    }

    private static String getHttpDnsEncryptKey() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getHttpDnsEncryptKey();
    }

    private static String getHttpDnsServer() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getHttpDnsServer();
    }

    private static int getHttpDnsRequestId() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getHttpDnsRequestId();
    }

    private static boolean isCustomHttpDnsDomain(String host) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().isCustomHttpDnsDomain(host);
    }

    private static int getProxyAddressType() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getProxyAddressType();
    }

    private static int getProxyServerAndUserStatus() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getProxyServerAndUserStatus();
    }

    private static int getKingCardUserProxyJudgeCondition() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getKingCardUserProxyJudgeCondition();
    }

    /**
     * Passes all eight values to the delegate in the order they arrive, so the native caller and
     * the delegate must agree on the argument order.
     */
    private static void notifyProxyStatusReport(boolean success, String ip, int port, int proxyType,
                                                int userStatus, String url, int netError, boolean romUpdated) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyProxyStatusReport(
                success,
                ip,
                port,
                proxyType,
                userStatus,
                url,
                netError,
                romUpdated);
    }

    private static void notifySpdyProxyFailHandler(String ip, int port) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifySpdyProxyFailHandler(ip, port);
    }

    private static void notifyHttpsTunnelProxyFail(String ip, int port) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyHttpsTunnelProxyFail(ip, port);
    }

    private static void notifyDirectVisitDomain(String ip, int type) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyDirectVisitDomain(ip, type);
    }

    private static void notifyDirectVisitRegular(String url) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyDirectVisitRegular(url);
    }

    private static String[] getCustomProxyStatus(String ip, int port, String scheme) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getCustomProxyStatus(ip, port, scheme);
    }

    private static String[] getExtraHttpsTunnelHeaders(boolean rawUrl) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getExtraHttpsTunnelHeaders(rawUrl);
    }

    private static String[] getExtraQHeaders(String url, int status, boolean bIsFromUIThread) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getExtraQHeaders(url, status, bIsFromUIThread);
    }

    private static boolean isKingCardUser() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().isKingCardUser();
    }

    private static String getHttpsTunnelProxyAddress(String url, int status, String priorProxyServer) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getHttpsTunnelProxyAddress(url, status, priorProxyServer);
    }

    private static void notifyHttpsTunnelTokenExpired() {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyHttpsTunnelTokenExpired();
    }

    private static String getHttpsProxyAddress() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getHttpsProxyAddress();
    }

    private static boolean isHttpsProxyRetryEnabled() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().isHttpsProxyRetryEnabled();
    }

    private static String[] getExtraHttpsProxyHeaders(String url) {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getExtraHttpsProxyHeaders(url);
    }

    /**
     * The map is handed over as the same object, not copied, so any changes the delegate makes to
     * it stay on that object.
     */
    private static void notifyHttpsProxyStatusReport(HashMap<String, String> kwargs) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyHttpsProxyStatusReport(kwargs);
    }

    private static void notifyUsingDirectToHttpsProxyReport(String url, int errorCode, int proxyServerStatus) {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().notifyUsingDirectToHttpsProxyReport(url, errorCode, proxyServerStatus);
    }

    private static boolean isNetworkConnected()
    {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().isNetworkConnected();
    }

    private static void showNetReadTimeOutTip()
    {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().showNetReadTimeOutTip();
    }

    /**
     * The hostname and the array of byte arrays are forwarded untouched; only the delegate's
     * boolean answer is returned.
     */
    private static boolean getCustomCertCheckResult(String hostname, byte[][] derBytes)
    {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().getCustomCertCheckResult(hostname, derBytes);
    }

    private static boolean isInXRequestedWithExemptBlackList(String s)
    {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().isInXRequestedWithExemptBlackList(s);
    }

    /**
     * Unlike its neighbours, this method never touches the delegate. Any Exception from
     * PreconnectManager is caught and printed, so it never reaches the caller and the method
     * returns normally.
     */
    private static void preconnectMainResources() {
    	try {
    		PreconnectManager.preconnectMainResources();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private static void onCookieSet( String url, String value, String domain)
    {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().onCookieSet(url, value, domain);
    }

    private static boolean shouldBlockRequest(String url)
    {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().shouldBlockRequest(url);
    }

    private static void reportDnsResult(HashMap<String,String> kwargs)
    {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().reportDnsResult(kwargs);
    }

    private static boolean shouldBlockLocalHost() {
        return TweFactory.getInstance().getNetworkController().getNetworkDelegate().shouldBlockLocalHost();
    }

    private static void reportRequestInfo(HashMap<String,String> kwargs)
    {
        TweFactory.getInstance().getNetworkController().getNetworkDelegate().reportRequestInfo(kwargs);
    }

    /**
     * Calls a different native entry point from clearCache, so the two can be triggered
     * separately.
     */
    @Override
    public void clearMemoryCache() {
        nativeClearMemoryCache();
    }

    /**
     * Starts native net logging; stopNetLog calls the matching native stop.
     */
    @Override
    public void openNetLog() {
        nativeStartNetLog();
    }

    @Override
    public void stopNetLog()
    {
        nativeStopNetLog();
    }

    /**
     * Live logging is handled by TweLiveLogService, not by the native methods declared in this
     * class; all eight arguments are forwarded in the order received.
     */
    @Override
    public void initLivelog(int flush, int memoryCache, String logDir, String logFilePath, String filePrefix, String fileDate, int[] renewSize, String fileExpTime) {
        TweLiveLogService.initLivelog(
                flush,
                memoryCache,
                logDir,
                logFilePath,
                filePrefix,
                fileDate,
                renewSize,
                fileExpTime);

    }

    @Override
    public void closeLivelog() {
        TweLiveLogService.closeLivelog();
    }

    @Override
    public void flushLivelog() {
        TweLiveLogService.flushLivelog();
    }

    @Override
    public void flushLivelogSync() {
        TweLiveLogService.flushLivelogSync();
    }

    /**
     * Each field of the log record is passed straight through; this method neither formats nor
     * filters anything.
     */
    @Override
    public void livelogWrite(int logLevel, String logContent, String catalog, String extInfo, int extNumInfo, int pid, long tid, String timestamp) {
        TweLiveLogService.livelogWrite(logLevel, logContent, catalog, extInfo, extNumInfo, pid, tid, timestamp);
    }

    @Override
    public void openWriteAllLog() {
        TweLiveLogService.openWriteAllLog();
    }

    @Override
    public void closeWriteAllLog() {
        TweLiveLogService.closeWriteAllLog();
    }

    @Override
    public boolean getLiveLogStatus() {
        return TweLiveLogService.getLiveLogStatus();
    }

    /**
     * Wrapped in the same catch-and-print as preconnectMainResources, so a failure in
     * PreconnectManager never propagates to the caller.
     */
    @Override
    public void closePreconnect() {
    	try {
    		PreconnectManager.closePreconnect();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The host and socket count go to native code unchecked, including zero or negative counts.
     */
    @Override
    public void preconnect(String host, int numSocket) {
        nativePreconnect(host, numSocket);
    }

    /**
     * The boolean comes straight from native code; this method adds no handling of its own.
     */
    @Override
    public boolean prefetchDNS(String host) {
        return nativePrefetchDNS(host);
    }

    @Override
    public void addOfflineCachePath(ArrayList<String> paths) {
        // A null list throws before anything reaches native code. An empty list sends an empty
        // array.
        nativeAddOfflineCachePath(paths.toArray(new String[paths.size()]));
    }

    @Override
    public void setHttpDnsInfo(String server, int id, String key, ArrayList<String> domainList) {
        // The native call happens only when server, key and domainList are all non-empty;
        // otherwise the method does nothing and reports nothing. Evaluation short-circuits from
        // left to right, so a null server throws before key is read. For example, server "s", id
        // 1, an empty key and a one-item list makes no native call. A null key or list throws only
        // when the earlier checks pass.
        if(!server.isEmpty() && !key.isEmpty() && (domainList.size() != 0)) {
            // Passing a correctly sized array lets toArray fill that same array, so a list of
            // three domains gives a three-element String[].
            nativeSetHttpDnsInfo(server, id, key, domainList.toArray(new String[domainList.size()]));
        }
    }

    @Override
    public void setNewDnsHostList(String[] hostList) {
        nativeSetNewDnsHostList(hostList);
    }

    /**
     * The map of cookie arrays is passed to native code as the same object.
     */
    @Override
    public void setCookies(HashMap<String, String[]> cookies) {
        nativeSetCookies(cookies);
    }

    /**
     * Returns nothing itself. The result reaches the caller only when native code calls
     * didGetCacheEntry with this same callback object.
     */
    @Override
    public void getCacheEntry(String key, String cacheFileDir, ValueCallback<String []> callback) {
        nativeGetCacheEntry(key, cacheFileDir, callback);
    }

    /**
     * Both timeouts are forwarded unchanged and unchecked.
     */
    @Override
    public void setConnectionTimeOut(int connectTimeout, int readTimeout) {
        nativeSetConnectionTimeOut(connectTimeout, readTimeout);
    }

    @Override
    public void clearCache() {
        nativeClearCache();
    }

    @Override
    public void clearDNSCache() {
        nativeClearDNSCache();
    }

    @Override
    public void clearServiceWorkerCache() {
        nativeClearServiceWorkerCache();
    }

    @Override
    public void setDns(String host, String ip) {
        nativeSetDns(host, ip);
    }

    @Override
    public void setCustomProxyType(int netType) {
        nativeSetCustomProxyType(netType);
    }

    // Invoked from native code with the result of nativeGetCacheEntry.
    private static void didGetCacheEntry(String[] entry, ValueCallback<String []> callback) {
        // A null callback makes the result be dropped silently rather than throw.
        if (callback != null) {
            callback.onReceiveValue(entry);
        }
    }

    @Override
    public boolean hasCacheFile(String fileName) {
        return nativeHasCacheFile(fileName);
    }

    @Override
    public String getCacheSize() {
        return nativeGetCacheSize();
    }

    @Override
    public void disableQuic() {
        nativeDisableQuic();
    }

    /**
     * Uses the same callback round trip as getCacheEntry, except that the result comes back
     * through didGetHostCache.
     */
    @Override
    public void getHostCache(String host, ValueCallback<String []> callback) {
        nativeGetHostCache(host, callback);
    }

    // Invoked from native code with the result of nativeGetHostCache.
    private static void didGetHostCache(String[] entry, ValueCallback<String []> callback) {
        // The same null guard as didGetCacheEntry: if no callback was supplied, the host-cache
        // result is discarded.
        if (callback != null) {
            callback.onReceiveValue(entry);
        }
    }

    @Override
    public void setNetworkStatus(int status) {
        nativeSetNetworkStatus(status);
    }

    /**
     * Every native method is static and receives no reference to this object. Native state is
     * therefore shared across all controller instances, and none of these calls is tied to a
     * particular delegate.
     */
    private static native boolean nativePrefetchDNS(String host);
    private static native void nativeSetNewDnsHostList(String[] hostList);
    private static native void nativePreconnect(String host, int numSocket);
    private static native void nativeAddOfflineCachePath(String [] paths);
    private static native void nativeSetHttpDnsInfo(String server, int id, String key, String[] domainList);
    private static native void nativeSetCookies(HashMap<String, String[]> kwargs);
    private static native void nativeGetCacheEntry(String key, String cacheFileDir, ValueCallback<String []> callback);
    private static native void nativeSetConnectionTimeOut(int connectTimeout, int readTimeout);
    private static native void nativeClearCache();
    private static native void nativeClearMemoryCache();
    private static native void nativeClearDNSCache();
    private static native void nativeClearServiceWorkerCache();
	private static native void nativeSetDns(String host, String ip);
    private static native void nativeStartNetLog();
    private static native void nativeSetCustomProxyType(int netType);
    private static native boolean nativeHasCacheFile(String fileName);
    private static native String nativeGetCacheSize();
    private static native void nativeDisableQuic();
    private static native void nativeGetHostCache(String host, ValueCallback<String []> callback);
    private static native void nativeSetNetworkStatus(int status);
    private static native void nativeStopNetLog();
}
