/*
 * Callback contract through which the engine asks the host how to resolve hosts, pick proxies,
 * build extra request headers, check certificates and decide whether to block a request. It also
 * reports proxy, DNS, cookie and request outcomes through the same contract. The getter-style
 * methods return values that the engine then acts on. The notify and report methods return nothing
 * and only pass information out.
 */
package com.tencent.webengine;

import java.util.HashMap;

/**
 * Answers the engine's network questions. TweNetworkControllerImpl forwards each callback from
 * native code to the delegate set on the factory's controller.
 */
public interface TweNetworkDelegate {
    int getDnsResolveTypeForThisDomain(String host);

    /**
     * In the tests, the controller's prefetchDNS calls this once per host and caches the returned
     * addresses; a null answer leaves the host uncached and makes prefetchDNS return false.
     */
    String[] getNewDnsHostByName(String host);

    String getHttpDnsEncryptKey();

    String getHttpDnsServer();

    int getHttpDnsRequestId();

    boolean isCustomHttpDnsDomain(String host);

    int getProxyAddressType();

    int getProxyServerAndUserStatus();

    int getKingCardUserProxyJudgeCondition();

    void notifyProxyStatusReport(boolean success, String ip, int port, int proxyType,
                                 int userStatus, String url, int netError, boolean romUpdated);

    void notifySpdyProxyFailHandler(String ip, int port);

    void notifyHttpsTunnelProxyFail(String ip, int port);

    void notifyDirectVisitDomain(String ip, int type);

    void notifyDirectVisitRegular(String url);

    String[] getCustomProxyStatus(String ip, int port, String scheme);

    String[] getExtraHttpsTunnelHeaders(boolean rawUrl);

    String[] getExtraQHeaders(String url, int status, boolean bIsFromUIThread);

    boolean isKingCardUser();

    String getHttpsTunnelProxyAddress(String url, int status, String priorProxyServer);

    void notifyHttpsTunnelTokenExpired();

    String getHttpsProxyAddress();

    boolean isHttpsProxyRetryEnabled();

    String[] getExtraHttpsProxyHeaders(String url);

    void notifyHttpsProxyStatusReport(HashMap<String, String> kwargs);

    void notifyUsingDirectToHttpsProxyReport(String url, int errorCode, int proxyServerStatus);

    boolean isNetworkConnected();

    void showNetReadTimeOutTip();

    boolean getCustomCertCheckResult(String hostname, byte[][] derBytes);

    boolean isInXRequestedWithExemptBlackList(String s);

    void onCookieSet(String url, String value, String domain);

    boolean shouldBlockRequest(String url);

    void reportDnsResult(HashMap<String, String> kwargs);

    boolean shouldBlockLocalHost();

    void reportRequestInfo(HashMap<String, String> kwargs);
}
