/*
 * Runs HttpConnection against a local WebServer and checks both what the server received and the
 * lines written to the engine log. Each test saves the system properties, points the start-up
 * probe at the server before AppRun.start, and restores the properties afterwards. Requests are
 * launched and the test then waits for an expected log line before asserting.
 */
package com.talridex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talridex.stubs.AppRun;
import com.talridex.stubs.WebServer;

import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Copied before any test changes probeUrl, so stopServer can restore the originals.
     */
    private final Properties settings = (Properties) System.getProperties().clone();
    private WebServer server;

    @Before
    public void startServerAndApp() throws Exception {
        server = new WebServer();
        // the start-up probe reaches the server, so requests go straight to it
        System.setProperty("probeUrl", server.url("/"));
        AppRun.start();
    }

    @After
    public void stopServer() {
        System.setProperties(settings);
        server.close();
    }

    private static void launchAndWait(HttpParameters params, String lastLine) {
        new HttpConnection(params).launch();
        // launch returns before the response has been handled; waiting for the log line keeps the
        // assertions from running early.
        AppRun.waitFor(() -> AppRun.engineLog().contains(lastLine));
    }

    @Test
    public void getWithHeadersAndPostWithBodyReachTheServerAndTheEngineReadsTheResponse() {
        // A static setting, so it applies to the connections launched after it.
        HttpConnection.setUserAgent("Tester/1.0");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", "zh-CN");
        // This per-request User-Agent loses to the one set above: the server sees the single value
        // Tester/1.0, which is also copied into User-Agent-Backup.
        headers.put("User-Agent", "not this one");
        launchAndWait(new HttpParameters(HttpParameters.METHOD_GET, server.url("/page?q=1"),
                headers, null, 7, 3), "read 0 got GET ");
        launchAndWait(new HttpParameters(HttpParameters.METHOD_POST, server.url("/form"),
                null, "name=Li".getBytes(), 8, 4), "read 0 got POST name=Li");

        WebServer.Request get = server.requests.get(0);
        assertEquals("GET /page?q=1", get.method + " " + get.uri);
        assertEquals("zh-CN", get.headers.getFirst("Accept-Language"));
        assertEquals("[Tester/1.0]", get.headers.get("User-Agent").toString());
        assertEquals("Tester/1.0", get.headers.getFirst("User-Agent-Backup"));
        WebServer.Request post = server.requests.get(1);
        assertEquals("POST /form name=Li", post.method + " " + post.uri + " " + post.body);

        String log = String.join("\n", AppRun.engineLog());
        // For id 7 with extra value 3, two callbacks come before the raw response header block,
        // whose status line ends in CRLF.
        assertTrue(log, log.contains("httpCallBack 7 10000000 3\nhttpCallBack 7 10000001 3\n"
                + "getResponseHeader HTTP/1.1 200 OK\r\n"));
        assertTrue(log, log.contains("Server: stand-in\r\n"));
        assertTrue(log, log.contains("httpCallBack 8 10000000 4\nhttpCallBack 8 10000001 4\n"));
    }

    @Test
    public void aRefusedConnectionReportsTheErrorCode() throws Exception {
        // Closed straight away, so its port refuses connections.
        WebServer gone = new WebServer();
        gone.close();
        launchAndWait(new HttpParameters(HttpParameters.METHOD_GET, gone.url("/"), null, null,
                9, 5), "httpCallBack 9 10000005 5");
        // The refused request logs only the 10000005 callback, without the 10000000 one that
        // successful requests log first.
        assertFalse(AppRun.engineLog().contains("httpCallBack 9 10000000 5"));
    }

    @Test
    public void httpsUrlsKeepTheirCaseAndUrlsWithoutAPortUseTheDefaultPorts() {
        HttpParameters params = new HttpParameters(HttpParameters.METHOD_GET,
                "https://Example.com/Path/File?Q=AbC", null, null, 1, 1);
        // The constructor rewrites the URL held in params: it inserts the default port 443 and
        // keeps the case of host, path and query.
        new HttpConnection(params);
        assertEquals("https://Example.com:443/Path/File?Q=AbC", params.getUrlStr());

        // resolvePort(-1) falls back to each scheme's default port.
        assertEquals(80, HttpConnection.httpClient.getConnectionManager().getSchemeRegistry()
                .getScheme("http").resolvePort(-1));
        assertEquals(443, HttpConnection.httpClient.getConnectionManager().getSchemeRegistry()
                .getScheme("https").resolvePort(-1));
    }
}
