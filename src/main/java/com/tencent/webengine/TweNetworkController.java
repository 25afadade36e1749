package com.tencent.webengine;

import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Network operations of the engine. TweFactoryImpl creates one instance in its constructor and
 * returns that same instance from every getNetworkController call.
 */
public interface TweNetworkController {
    /* 封装WebEngine网络相关的接口 */
    // 设置 DNS 缓存
    // key: 域名
    // value: IP
    void setDns(String host, String ip);

    // 设置 DNS 缓存
    void setNewDnsHostList(String[] newDnsHostList);

    // 设置 HttpDNS 信息
    void setHttpDnsInfo(String server, int id, String key, ArrayList<String> domainList);

    // 获取 DNS 缓存
    void getHostCache(String host, ValueCallback<String[]> callBack);

    // 清理 DNS 缓存
    void clearDNSCache();

    // Cookie数据注入，key: domain value: cookies
    void setCookies(HashMap<String, String[]> map);

    // 获取对应的缓存信息
    void getCacheEntry(String key, String cacheFileDir, ValueCallback<String[]> callBack);

    // 判断对应的缓存文件是否存在
    boolean hasCacheFile(String fileName);

    // 清理内存缓存
    void clearMemoryCache();

    // 清理 ServiceWorker 缓存
    void clearServiceWorkerCache();

    // 清理缓存
    void clearCache();

    // 获取缓存大小
    String getCacheSize();

    // 预取 DNS
    // return false, 表示预取失败
    boolean prefetchDNS(String domain);

    // 设置网络回调
    void setNetworkDelegate(TweNetworkDelegate delegate);

    /**
     * Counterpart of setNetworkDelegate.
     */
    TweNetworkDelegate getNetworkDelegate();

    // 完成连接预热
    void preconnect(String url, int sockCnt);

    /**
     * Counterpart of preconnect.
     */
    void closePreconnect();

    // 设置自定义代理类型
    void setCustomProxyType(int httpsType);

    // 开启debug模式,输出网络模块的调试log
    void openNetLog();

    // 停止输出网络模块调试log
    void stopNetLog();

    /**
     * 设置连接超时时间
     *
     * @param connectTimeoutMs 连接时间, 单位 ms
     * @param readTimeoutMs    Read 数据超时时间, 单位 ms
     */
    void setConnectionTimeOut(int connectTimeoutMs, int readTimeoutMs);

    // 开启 LiveLog
    void initLivelog(int flush, int memoryCache, String logDir, String logFilePath, String filePrefix, String fileDate, int[] renewSize, String fileExpTime);

    // 关闭 LiveLog
    void closeLivelog();

    // 通知网络状态
    void setNetworkStatus(int status);

    // flush LiveLog 到文件
    void flushLivelog();

    // 同步 flush LiveLog 到文件
    void flushLivelogSync();

    // 获取 LiveLog 状态
    boolean getLiveLogStatus();

    // 写 log
    void livelogWrite(int logLevel, String logContent, String catalog, String extInfo, int extNumInfo, int pid, long tid, String timestamp);

    /**
     * Called by application, to add offline cache paths.
     */
    void addOfflineCachePath(ArrayList<String> offlineList);

    // 开启全量log上报
    void openWriteAllLog();

    // 关闭全量log上报
    void closeWriteAllLog();

    // 禁用 quic，不再走 quic 协商
    void disableQuic();
}
