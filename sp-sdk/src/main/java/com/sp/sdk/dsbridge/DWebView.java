/*
 * Lets page JavaScript call registered Java objects. init registers the view itself under
 * _dsbridge. call resolves a namespace-qualified name to a registered object and a reflected
 * method. Asynchronous answers go back through handler and reply, which post generated script to
 * the UI thread. addJavascriptObject writes the namespace map and call reads it from the bridge
 * thread. The chrome client wrapper keeps the most recent alert dialog in a field so that
 * closeDialog can dismiss it.
 */
package com.sp.sdk.dsbridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call Java objects through window._dsbridge.call("namespace.method", json),
 * json being {"data": argument, "_dscbstub": name of a global JS callback}. Methods taking
 * (Object, CompletionHandler) answer through the callback; methods taking (Object) return
 * {"code":0,"data":result}. Only @JavascriptInterface methods are reachable.
 */
public class DWebView extends WebView {
    /**
     * Maps namespace to object. The default namespace is stored under the empty string, and
     * registering a second object under the same key replaces the first.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private AlertDialog alertDialog;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Uses super because the view itself, not a namespaced object, exposes the call entry
        // point that pages reach as _dsbridge.
        super.addJavascriptInterface(this, "_dsbridge");
        // Passing null still installs the wrapping client, so JS alerts get a native dialog before
        // any caller supplies a client.
        setWebChromeClient(null);
    }

    /**
     * @param namespace null for the default namespace
     */
    public void addJavascriptObject(Object object, String namespace) {
        // Null becomes the empty key, which is the same key that call looks up when the method
        // name contains no dot.
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Dismisses a JS alert this view is showing.
     */
    public void closeDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * The client gets progress, title and alert events; alerts it leaves are shown here.
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (client != null) {
                    client.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (client != null) {
                    client.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (client != null && client.onJsAlert(view, url, message, result)) {
                    return true;
                }
                // Reached only when the caller's client did not handle the alert. The field keeps
                // only the latest dialog and overwrites any earlier reference.
                alertDialog = new AlertDialog.Builder(getContext()).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Confirming on dismiss rather than on the button releases the
                                // page however the dialog closes; an unconfirmed JsResult would
                                // leave the JS alert call pending.
                                result.confirm();
                            }
                        }).show();
                return true;
            }
        });
    }

    @JavascriptInterface
    public String call(String method, String args) {
        try {
            // Splits on the last dot. "a.b.fn" gives namespace "a.b" and name "fn"; "fn" gives dot
            // -1, namespace "" and name "fn".
            int dot = method.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
            String name = method.substring(dot + 1);
            // Null or empty args are parsed as an empty object, so data becomes null and no
            // callback name is found.
            JSONObject json = new JSONObject(TextUtils.isEmpty(args) ? "{}" : args);
            Object data = json.opt("data");
            // The asynchronous signature is tried first, so an object that exposes both forms
            // answers through the callback.
            Method async = find(target, name, Object.class, CompletionHandler.class);
            if (async != null) {
                async.invoke(target, data, handler(json.optString("_dscbstub")));
                // Acknowledges at once; the actual value arrives later through the handler.
                return new JSONObject().put("code", 0).toString();
            }
            // If no matching synchronous method exists, find returns null and invoke throws, which
            // the catch turns into code -1. An unknown namespace leaves target null and fails
            // inside find in the same way.
            return new JSONObject().put("code", 0).put("data", find(target, name, Object.class).invoke(target, data)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure gives the same bare code -1, with no detail: malformed JSON, a missing
            // method, or an exception thrown by the invoked method.
            return "{\"code\":-1}";
        }
    }

    private static Method find(Object target, String name, Class<?>... types) {
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Binds one JS callback name. Both complete variants delete the global after calling it;
     * progress updates leave it in place for further calls.
     */
    private CompletionHandler<Object> handler(final String callback) {
        return new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                reply(callback, retValue, true);
            }

            @Override
            public void complete() {
                reply(callback, null, true);
            }

            @Override
            public void setProgressData(Object value) {
                reply(callback, value, false);
            }
        };
    }

    private void reply(String callback, Object value, boolean done) {
        // An empty callback name means the page expects no answer, so nothing is sent.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // For callback "cb" with value 5, the script calls window["cb"].apply(null,[5]) and, when
        // done, deletes that global. Wrapping the value in a one-element array makes it arrive as
        // the single argument.
        final String js = "(function(f,a){var c=window[f];if(c){c.apply(null,a);" + (done ? "delete window[f];" : "")
                + "}})(" + JSONObject.quote(callback) + "," + new JSONArray().put(value) + ")";
        // Posted to the UI thread because call runs on the WebView's bridge thread, and
        // evaluateJavascript must run on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }
}
