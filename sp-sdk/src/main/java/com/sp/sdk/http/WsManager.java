/*
 * Wraps one OkHttp WebSocket built from a Builder's client, URL and reconnect flag. The inner
 * WebSocketListener turns each socket event into a Handler message. The Handler's switch passes
 * each message to the WsStatusListener and also runs reconnect and heartbeat timers. Call
 * startConnect first; sends are dropped while no socket is held. stopConnect sets manualClose and
 * cancels pending timers before closing.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sp.sdk.okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One WebSocket. Events reach the WsStatusListener on the main thread. After a failure it reconnects
 * with a growing delay (2 s doubling up to 60 s) when needReconnect was set, until stopConnect.
 */
public class WsManager {
    /**
     * Message codes for the Handler: the first six mirror WebSocketListener callbacks, while
     * RECONNECT and HEARTBEAT are timers the manager posts to itself.
     */
    private static final int OPEN = 1, TEXT = 2, BYTES = 3, CLOSING = 4, CLOSED = 5, FAILURE = 6, RECONNECT = 7, HEARTBEAT = 8;
    private static final long HEARTBEAT_INTERVAL = 2 * 60 * 1000;
    private final OkHttpClient client;
    private final String wsUrl;
    private final boolean isNeedReconnect;
    private final Handler handler;
    /**
     * Starts as an empty listener so handleMessage can call it before setWsStatusListener is used.
     */
    private WsStatusListener listener = new WsStatusListener() {
    };
    private WebSocket webSocket;
    /**
     * Set by stopConnect and cleared by startConnect; while it is set, needReconnect schedules
     * nothing.
     */
    private boolean manualClose;
    /**
     * Failures since the last open; it picks the backoff shift and is reset to 0 on OPEN.
     */
    private int reconnectCount;

    /**
     * Runs on OkHttp's threads, so each callback only posts a Message and does no work itself.
     */
    private final WebSocketListener wsListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            handler.obtainMessage(OPEN, response).sendToTarget();
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            handler.obtainMessage(TEXT, text).sendToTarget();
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            handler.obtainMessage(BYTES, bytes).sendToTarget();
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // The close code travels in arg1 and the reason in obj.
            handler.obtainMessage(CLOSING, code, 0, reason).sendToTarget();
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            handler.obtainMessage(CLOSED, code, 0, reason).sendToTarget();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            // The failing socket travels along so the handler can tell an old socket from the
            // current one.
            handler.obtainMessage(FAILURE, new Object[]{ws, t, response}).sendToTarget();
        }
    };

    private WsManager(Builder builder) {
        client = builder.client;
        wsUrl = builder.wsUrl;
        isNeedReconnect = builder.needReconnect;
        // Bound to the main looper of the Builder's context, so delayed timers and listener calls
        // run there in posting order.
        handler = new Handler(builder.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case OPEN:
                        reconnectCount = 0;
                        listener.onOpen((Response) msg.obj);
                        break;
                    case TEXT:
                        listener.onMessage((String) msg.obj);
                        break;
                    case BYTES:
                        listener.onMessage((ByteString) msg.obj);
                        break;
                    case CLOSING:
                        listener.onClosing(msg.arg1, (String) msg.obj);
                        break;
                    case CLOSED:
                        listener.onClosed(msg.arg1, (String) msg.obj);
                        break;
                    case FAILURE:
                        Object[] failure = (Object[]) msg.obj;
                        // Only a failure of the socket held now schedules a reconnect; a late
                        // failure from a replaced socket is still reported but starts no new
                        // attempt.
                        if (failure[0] == webSocket) {
                            needReconnect();
                        }
                        listener.onFailure((Throwable) failure[1], (Response) failure[2]);
                        break;
                    case RECONNECT:
                        listener.onReconnect();
                        // connect replaces webSocket, so failures of the previous socket no longer
                        // match at FAILURE.
                        connect();
                        break;
                    case HEARTBEAT:
                        send("socket_message_ping", null);
                        // The chain goes on across failures and reconnects, since only
                        // startHeartbeat and stopConnect remove HEARTBEAT.
                        sendEmptyMessageDelayed(HEARTBEAT, HEARTBEAT_INTERVAL);
                        break;
                }
            }
        };
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    public void startConnect() {
        manualClose = false;
        connect();
    }

    private void connect() {
        // The new socket replaces the reference held before, and FAILURE compares against this
        // field.
        webSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), wsListener);
    }

    public void stopConnect() {
        manualClose = true;
        // Pending timers are removed first, so no queued RECONNECT reopens the socket after this
        // close.
        handler.removeMessages(RECONNECT);
        handler.removeMessages(HEARTBEAT);
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "normal close");
        }
    }

    /**
     * Schedules the next connection attempt, unless reconnecting is off or the socket was stopped.
     */
    public void needReconnect() {
        if (!isNeedReconnect || manualClose) {
            return;
        }
        // Dropping any queued RECONNECT keeps at most one attempt pending.
        handler.removeMessages(RECONNECT);
        // The delay is 2000 ms shifted left by the failure count, with the shift capped at 5 and
        // the result capped at 60000. Counts 0, 1 and 2 give 2000, 4000 and 8000 ms. Count 5 gives
        // 64000, which is cut to 60000, and every later failure stays there. The post-increment
        // means the first failure uses shift 0.
        handler.sendEmptyMessageDelayed(RECONNECT, Math.min(2000L << Math.min(reconnectCount++, 5), 60000L));
    }

    /**
     * Acknowledges a pay order pushed on this socket.
     */
    public void sendCallBack(String orderId) {
        send("socket_message_callback", orderId);
    }

    /**
     * Sends the app-level ping every two minutes until stopConnect.
     */
    public void startHeartbeat() {
        handler.removeMessages(HEARTBEAT);
        handler.sendEmptyMessageDelayed(HEARTBEAT, HEARTBEAT_INTERVAL);
    }

    private void send(String action, String orderId) {
        try {
            // In org.json, put with a null value removes the key, so pings carry no order_id.
            JSONObject json = new JSONObject().put("M", "").put("C", "socket").put("A", action).put("order_id", orderId);
            if (webSocket != null) {
                webSocket.send(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor copies these values into final fields, and the context supplies the main
     * looper. connect uses client and wsUrl without checks, so set both before startConnect.
     */
    public static class Builder {
        private final Context context;
        private OkHttpClient client;
        private boolean needReconnect;
        private String wsUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
