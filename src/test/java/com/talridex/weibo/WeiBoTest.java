/*
 * Takes WebViewActivity through the sign-in flow one page at a time, the way a WebView would.
 * startAuthorize loads the authorize URL, and the activity's client loads each link itself while
 * the progress view shows until the page finishes. The redirect carrying a code must be reported
 * once as weiboSuccessCallBack, with no failure reported after it. A repeated page error must be
 * reported once as weiboFailCallBack, and back keys walk the page history.
 */
package com.talridex.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeiBoTest {

    /**
     * This is the URL the activity must load: the client id, a code response type and the redirect
     * address URL-encoded.
     */
    private static final String AUTHORIZE = "https://api.weibo.com/oauth2/authorize?client_id=2045436852"
            + "&response_type=code&redirect_uri=http%3A%2F%2Flocalhost";

    /** Opens the sign-in page as startAuthorize asks the device to. */
    private static WebViewActivity startAuthorize() {
        LaunchActivity launcher = AppRun.start();
        // 42 is the id that comes back in the weibo log lines.
        WeiBo.setIds(3, 42);
        WeiBo.startAuthorize("2045436852", "http://localhost");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent the launcher started, as the system would build
        // it.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** What the WebView does for one page the site shows: start, history entry, finish. */
    private static void showPage(WebViewActivity activity, String url) {
        ShadowWebView web = shadowOf(activity.webView);
        web.getWebViewClient().onPageStarted(activity.webView, url, null);
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        // Putting the page in history lets getUrl and the back key see it.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageFinished(activity.webView, url);
        assertFalse(activity.progressView.getVisibility() == View.VISIBLE);
    }

    private static long count(String line) {
        // This counts the log lines that match exactly, across the whole run.
        return AppRun.engineLog().stream().filter(line::equals).count();
    }

    @Test
    public void signInReportsTheCodeOnceAndBackGoesThroughThePages() {
        WebViewActivity activity = startAuthorize();
        assertEquals(AUTHORIZE, shadowOf(activity.webView).getLastLoadedUrl());
        showPage(activity, AUTHORIZE);

        String login = "https://api.weibo.com/oauth2/authorize?action=login";
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // the client loads the link itself, so the WebView must not load it again
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, login));
        assertEquals(login, shadowOf(activity.webView).getLastLoadedUrl());
        showPage(activity, login);
        // Neither the authorize page nor the login page may produce a weibo line.
        assertEquals(0, AppRun.engineLog().stream().filter(l -> l.startsWith("weibo")).count());

        String redirect = "http://localhost/?code=7a1c09e3f";
        client.shouldOverrideUrlLoading(activity.webView, redirect);
        // nothing answers at the redirect address, so its page fails before it finishes
        client.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "refused", redirect);
        showPage(activity, redirect);
        // A second finish for the redirect and a later error on the login page must not add
        // reports: the success is counted once and no failure is counted.
        client.onPageFinished(activity.webView, redirect);
        client.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "refused", login);
        assertEquals(1, count("weiboSuccessCallBack 42 7a1c09e3f"));
        assertEquals(0, count("weiboFailCallBack 42 refused"));

        // A device's WebView hands keys to its OnKeyListener; Robolectric's WebView provider does
        // not, so the key goes to the listener the activity set, as the WebView would pass it.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity.webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A key-up for back is not handled and leaves the page where it is.
        assertFalse(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(redirect, activity.webView.getUrl());
        // Each key-down for back goes one page back and is handled: first from the redirect to
        // login, then to the authorize page.
        assertTrue(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(login, activity.webView.getUrl());
        assertTrue(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(AUTHORIZE, activity.webView.getUrl());
        // On the first page there is nothing to go back to, so the key is left unhandled.
        assertFalse(keys.onKey(activity.webView, KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void aPageErrorIsReportedOnce() {
        WebViewActivity activity = startAuthorize();
        // The same error arrives twice but must be reported only once.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView,
                    WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", AUTHORIZE);
        }
        assertEquals(1, count("weiboFailCallBack 42 net::ERR_NAME_NOT_RESOLVED"));
    }
}
