/*
 * Exercises the SDK's OkHttp wrapper against a MockWebServer on a free local port. The pay
 * websocket is checked for open, messages, order acknowledgement, heartbeat, and reconnect after a
 * failed handshake. The other tests cover a ranged download, a POST error reported on the main
 * thread, and cookies shared with the WebView cookie manager. SDK listener events and texts
 * received by the server are kept in thread-safe collections because OkHttp calls back on its own
 * threads. tearDown closes the wrapper's socket before the server stops.
 */
package com.sp.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sp.sdk.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** OkHttp's pay socket, ranged download and cookie jar against a local server. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Written from OkHttp threads and read on the test thread, so it is a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds what the server side receives from the client; poll with a timeout waits for each
     * message.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private Activity activity;
    private OkHttp okHttp;

    /**
     * Records each socket event as a string, with messages kept as their raw text.
     */
    private final WsStatusListener listener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            events.add("open");
        }

        @Override
        public void onMessage(String text) {
            events.add(text);
        }

        @Override
        public void onReconnect() {
            events.add("reconnect");
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            events.add("failure");
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and every URL is built from getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        okHttp = OkHttp.getInstance(activity);
    }

    @After
    public void tearDown() throws IOException {
        okHttp.wbsClose();
        server.shutdown();
    }

    /**
     * Server side of the socket: it greets each connection with a ws_id message, queues what the
     * client sends, and answers a close with the same code.
     */
    private MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket ws, okhttp3.Response response) {
                ws.send("{\"ws_id\":0}");
            }

            @Override
            public void onMessage(okhttp3.WebSocket ws, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(okhttp3.WebSocket ws, int code, String reason) {
                ws.close(code, null);
            }
        });
    }

    private void connect() {
        // The mock answers any path with its next queued response, so only the port matters;
        // order_id is left empty.
        okHttp.wbsConnect(activity, "ws://127.0.0.1:" + server.getPort() + "/pay/order/socket_connect?session_id=s&order_id=", listener);
    }

    /**
     * Idles the main looper between checks because listener calls may be delivered there. After 5
     * s it fails, listing the events seen.
     */
    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !events.contains(event) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void socketDeliversMessagesAcknowledgesOrdersAndKeepsAlive() throws Exception {
        server.enqueue(upgrade());
        connect();
        // The greeting arriving shows messages reach the listener, and open must be the first
        // event.
        await("{\"ws_id\":0}");
        assertEquals("open", events.get(0));
        // The acknowledgement frame carries the order id as a string.
        okHttp.wsBaseManager.sendCallBack("42");
        assertEquals("{\"M\":\"\",\"C\":\"socket\",\"A\":\"socket_message_callback\",\"order_id\":\"42\"}",
                received.poll(5, TimeUnit.SECONDS));
        okHttp.wsBaseManager.startHeartbeat();
        // Two minutes of looper time fire the heartbeat at least once; only the first ping is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("{\"M\":\"\",\"C\":\"socket\",\"A\":\"socket_message_ping\"}", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void socketReconnectsAfterAFailedHandshakeUntilClosed() throws Exception {
        // The first handshake gets a 500, so the listener hears failure. Two seconds of looper
        // time then let the reconnect take the upgrade that was queued second.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(upgrade());
        connect();
        await("failure");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("open");
        // Events must come in the order failure, reconnect, open.
        assertEquals("reconnect", events.get(1));

        okHttp.wbsClose();
        okHttp.wbsNeedReconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // After wbsClose, a reconnect request plus two minutes of looper time must not produce a
        // third request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void rangedDownloadReportsProgressFromTheStartOffset() throws Exception {
        // The mock answers 206 with 10 bytes whatever Range header it receives.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("0123456789"));
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The start offset 5 is sent as Range bytes=5-, and progress counts from it, so 5 plus 10
        // received bytes ends at 15.
        okHttp.download("http://127.0.0.1:" + server.getPort() + "/game.apk", new DownloadListener() {
            public void start(long max) {
            }

            public void loading(int p) {
                progress.add(p);
            }

            public void complete(String path) {
            }

            public void fail(int code, String msg) {
            }

            public void loadfail(String msg) {
            }
        }, 5, new Callback() {
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            public void onResponse(Call call, Response response) throws IOException {
                // The raw callback still gets the response, summarised as code, length and text.
                body[0] = response.code() + " " + response.body().contentLength() + " " + response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("bytes=5-", server.takeRequest().getHeader("RANGE"));
        assertEquals("206 10 0123456789", body[0]);
        assertEquals(15, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void aServerErrorIsAFailureOnTheUiThread() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        final Thread[] on = new Thread[1];
        final String[] message = new String[1];
        okHttp.post(server.url("/sdk").toString(), new OkHttpParams(), new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String result, Object dataBean) {
            }

            @Override
            public void onFailure(Exception e) {
                message[0] = e.getMessage();
                on[0] = Thread.currentThread();
            }
        });
        // Polls up to 250 times at 20 ms each, about 5 s, idling the main looper so a posted
        // failure can run.
        for (int i = 0; i < 250 && on[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Looper.getMainLooper().getThread(), on[0]);
        // A 500 reply is turned into an exception whose message starts with ERROR_CODE: 500.
        assertTrue(message[0], message[0].startsWith("ERROR_CODE: 500"));
    }

    @Test
    public void webViewCookiesAreKeptSentAndDeletedByTheServer() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/page";
        // Seeds the store with token=abc for the host so the request has to carry it.
        new PersistentCookieStore(activity).add(CommonUtil.getHost(url), OkHttp.cookieBuild(url, "token=abc"));
        // The reply sets token to the value deleted and adds sid=7.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "token=deleted").addHeader("Set-Cookie", "sid=7"));
        final CountDownLatch done = new CountDownLatch(1);
        okHttp.get(url, new Callback() {
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            public void onResponse(Call call, Response response) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the seeded cookie is sent; the reply's cookies are not stored yet at request time.
        assertEquals("token=abc", server.takeRequest().getHeader("Cookie"));
        List<Cookie> kept = new PersistentCookieStore(activity).get(HttpUrl.get(url));
        // token=deleted removes token rather than storing it, leaving sid=7 with the default path
        // /. The same cookie is copied to the WebView CookieManager for the host.
        assertEquals(1, kept.size());
        assertEquals("sid=7; path=/", kept.get(0).toString());
        assertEquals("sid=7", CookieManager.getInstance().getCookie("127.0.0.1"));
    }
}
