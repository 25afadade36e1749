/*
 * Tests of TweNetworkController against a running renderer. Each test first starts a host and
 * installs a proxy delegate that records every call. The tests then check the DNS cache, HTTP DNS,
 * cookie, offline cache, preconnect, switch and live-log calls. Results come back through the
 * controller's callbacks and through the twe: lines the engine prints to the captured stdout, and
 * several assertions depend on the exact order of those lines.
 */
package com.tencent.webengine;

import static org.junit.Assert.*;

import com.tencent.tbs.core.HostService;
import com.tencent.tbs.core.HostTestCase;
import com.tencent.webengine.net.PreconnectManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkControllerTest extends HostTestCase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Taken from the factory's instance when the test object is built, so every test talks to the
     * same controller.
     */
    private final TweNetworkController mController = TweFactory.getInstance().getNetworkController();
    private final List<String> mHeard = new ArrayList<>();

    /** Starts the renderer and sets a delegate that knows one host and records what it hears. */
    @Before
    public void startWithDelegate() {
        startHost(HostService.pathIntent());
        // Every call is recorded as the method name plus its arguments. The handler reads args[0]
        // and returns an array or null, so only delegate methods with at least one argument and an
        // object return type can be called through it.
        mController.setNetworkDelegate((TweNetworkDelegate) Proxy.newProxyInstance(
                TweNetworkDelegate.class.getClassLoader(), new Class<?>[] {TweNetworkDelegate.class},
                (proxy, method, args) -> {
                    mHeard.add(method.getName() + " " + Arrays.toString(args));
                    return "known.example".equals(args[0]) ? new String[] {"127.0.0.4"} : null;
                }));
    }

    @Test
    public void dnsCacheIsSetPrefetchedThroughDelegateAndCleared() {
        mController.setDns("a.example", "127.0.0.2");
        mController.setDns("b.example", "127.0.0.3");
        assertArrayEquals(new String[] {"127.0.0.2"}, hostCache("a.example"));
        assertArrayEquals(new String[] {"127.0.0.3"}, hostCache("b.example"));

        // The known host gets an answer from the delegate and is cached; the unknown one gets
        // null, so prefetch returns false and nothing is cached.
        assertTrue(mController.prefetchDNS("known.example"));
        assertFalse(mController.prefetchDNS("unknown.example"));
        // Exactly these two calls, in order, so setDns never consults the delegate.
        assertEquals(List.of("getNewDnsHostByName [known.example]", "getNewDnsHostByName [unknown.example]"), mHeard);
        assertArrayEquals(new String[] {"127.0.0.4"}, hostCache("known.example"));
        assertNull(hostCache("unknown.example"));

        mController.clearDNSCache();
        // clearDNSCache also removes entries added through setDns.
        assertNull(hostCache("a.example"));
        mController.setNewDnsHostList(new String[] {"x.example", "y.example"});
        // The engine prints the host list joined by commas with no spaces.
        assertTrue(output().contains("twe: nativeSetNewDnsHostList(x.example,y.example)"));
    }

    @Test
    public void httpDnsInfoIsSentOnlyWithServerKeyAndDomains() {
        ArrayList<String> domains = new ArrayList<>(List.of("d.example", "e.example"));
        mController.setHttpDnsInfo("", 7, "key", domains);
        mController.setHttpDnsInfo("server", 7, "", domains);
        mController.setHttpDnsInfo("server", 7, "key", new ArrayList<>());
        // An empty server, an empty key or an empty domain list each stop the call before it
        // reaches native code, so none of the three prints.
        assertFalse(output().contains("nativeSetHttpDnsInfo"));
        mController.setHttpDnsInfo("server", 7, "key", domains);
        // Arguments print separated by comma and space, while the domain list itself is joined by
        // bare commas.
        assertTrue(output().contains("twe: nativeSetHttpDnsInfo(server, 7, key, d.example,e.example)"));
    }

    @Test
    public void delegateHearsEveryCookieSet() {
        HashMap<String, String[]> cookies = new HashMap<>();
        cookies.put("a.example", new String[] {"x=1", "y=2"});
        cookies.put("b.example", new String[] {"z=3"});
        mController.setCookies(cookies);
        // Two cookies for one domain plus one for the other give 3 calls; containsAll is used
        // because HashMap order is not fixed.
        assertEquals(3, mHeard.size());
        assertTrue(mHeard.containsAll(List.of("onCookieSet [https://a.example/, x=1, a.example]",
                "onCookieSet [https://a.example/, y=2, a.example]", "onCookieSet [https://b.example/, z=3, b.example]")));
    }

    @Test
    public void cacheQueriesAnswerFromOfflineFolders() throws IOException {
        File one = mTemp.newFolder();
        File two = mTemp.newFolder();
        Files.writeString(new File(one, "page.html").toPath(), "<p>hi");
        Files.writeString(new File(two, "style.css").toPath(), "p{}");
        mController.addOfflineCachePath(new ArrayList<>(List.of(one.getPath(), two.getPath())));

        assertTrue(mController.hasCacheFile("style.css"));
        assertFalse(mController.hasCacheFile("missing.js"));
        // The size totals both folders: 5 bytes of page.html plus 3 bytes of style.css gives 8,
        // returned as a string.
        assertEquals("8", mController.getCacheSize());
        List<String[]> entries = new ArrayList<>();
        mController.getCacheEntry("page.html", one.getPath(), entries::add);
        mController.getCacheEntry("missing.js", one.getPath(), entries::add);
        // A null callback is accepted and adds nothing, so the list holds only the two answers
        // above.
        mController.getCacheEntry("page.html", one.getPath(), null);
        // An entry is the file's full path and its byte size as a string, 5 here; a missing file
        // delivers null.
        assertArrayEquals(new String[] {new File(one, "page.html").getPath(), "5"}, entries.get(0));
        assertNull(entries.get(1));

        mController.clearCache();
        mController.clearMemoryCache();
        mController.clearServiceWorkerCache();
        // The three clears print on consecutive lines in call order.
        assertTrue(output().contains(
                "twe: nativeClearCache()\ntwe: nativeClearMemoryCache()\ntwe: nativeClearServiceWorkerCache()"));
    }

    @Test
    public void preconnectionsCloseAndReopenAndSwitchesReachEngine() {
        mController.preconnect("https://a.example", 3);
        mController.closePreconnect();
        // Closing right after preconnect reports 0, yet preconnectMainResources can still reopen
        // the 3 that were asked for.
        assertEquals(0, PreconnectManager.closePreconnect());
        PreconnectManager.preconnectMainResources();
        assertEquals(3, PreconnectManager.closePreconnect());

        mController.setCustomProxyType(2);
        mController.setConnectionTimeOut(1000, 2000);
        mController.openNetLog();
        mController.stopNetLog();
        mController.setNetworkStatus(1);
        mController.disableQuic();
        // openNetLog appears as nativeStartNetLog, and the six switches must print on consecutive
        // lines in call order.
        assertTrue(output().contains("twe: nativeSetCustomProxyType(2)\ntwe: nativeSetConnectionTimeOut(1000, 2000)\n"
                + "twe: nativeStartNetLog()\ntwe: nativeStopNetLog()\ntwe: nativeSetNetworkStatus(1)\n"
                + "twe: nativeDisableQuic()"));
    }

    @Test
    public void liveLogWritesRecordsToItsFileUntilClosed() throws IOException {
        File dir = mTemp.newFolder();
        File log = new File(dir, "live_20261216.log");
        mController.initLivelog(1, 0, dir.getPath(), "", "live", "20261216", new int[] {1024}, "7");
        mController.livelogWrite(4, "first", "net", "ext", 1, 11, 12L, "t1");
        mController.flushLivelog();
        // The file is named from the prefix, an underscore, fileDate and .log. Each write becomes
        // one line of its fields joined by a vertical bar, readable after flushLivelog.
        assertEquals(List.of("4|first|net|ext|1|11|12|t1"), Files.readAllLines(log.toPath()));
        mController.livelogWrite(2, "second", "js", "", 0, 11, 13L, "t2");
        mController.flushLivelogSync();
        // An empty extInfo leaves an empty field between two bars.
        assertEquals("2|second|js||0|11|13|t2", Files.readAllLines(log.toPath()).get(1));

        assertTrue(mController.getLiveLogStatus());
        mController.closeLivelog();
        // The status is true once initialised and false after closeLivelog.
        assertFalse(mController.getLiveLogStatus());
        mController.openWriteAllLog();
        mController.closeWriteAllLog();
        // The write-all switch prints its boolean as 1 or 0.
        assertTrue(output().contains("twe: nativeSetWriteAllLog(1)\ntwe: nativeSetWriteAllLog(0)"));
    }

    private String[] hostCache(String host) {
        List<String[]> answers = new ArrayList<>();
        mController.getHostCache(host, answers::add);
        // Assumes the callback runs before getHostCache returns; a miss arrives as null, and no
        // call at all would make get(0) throw.
        return answers.get(0);
    }
}
