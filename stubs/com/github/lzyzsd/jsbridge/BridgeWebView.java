// Stand-in for the JsBridge library's BridgeWebView. The page reaches native handlers through the
// JavaScript interface "AndroidBridge": AndroidBridge.send('{"handlerName":..,"data":..,
// "callbackId":..}'); the handler's answer goes back as {"responseId","responseData"} to
// WebViewJavascriptBridge._handleMessageFromNative. callHandler sends {"handlerName","data",
// "callbackId"} to the page, whose answer comes back through send() as {"responseId",
// "responseData"}.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    /** The page side of the bridge, injected by BridgeWebViewClient.onPageFinished. */
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m){AndroidBridge.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var m={handlerName:name,"
            + "data:(data==null||typeof data==='string')?data:JSON.stringify(data)};"
            + "if(cb){m.callbackId='js_'+(++uid);callbacks[m.callbackId]=cb;}send(m);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb)cb(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(h)h(m.data,function(d){"
            + "if(m.callbackId)send({responseId:m.callbackId,responseData:d});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uid;

    /**
     * Only this constructor exists in this stub, so the view cannot be inflated from a layout XML,
     * unlike the library's BridgeWebView, which also has constructors that take an AttributeSet.
     */
    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsPort(), "AndroidBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler handlerName with data; its answer reaches callback. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String callbackId = "java_" + (++uid);
                if (callback != null) {
                    responseCallbacks.put(callbackId, callback);
                }
                JSONObject m = new JSONObject();
                try {
                    m.put("handlerName", handlerName);
                    m.put("data", data);
                    m.put("callbackId", callbackId);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatch(m);
            }
        });
    }

    private void dispatch(JSONObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Handles one message from the page, on the main thread. */
    private void receive(String json) {
        final JSONObject m;
        try {
            m = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = m.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(m.isNull("responseData") ? null : m.optString("responseData"));
            }
            return;
        }
        final String callbackId = m.optString("callbackId", null);
        BridgeHandler handler = handlers.get(m.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(m.isNull("data") ? null : m.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(final String data) {
                if (callbackId == null) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject answer = new JSONObject();
                        try {
                            answer.put("responseId", callbackId);
                            answer.put("responseData", data);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        dispatch(answer);
                    }
                });
            }
        });
    }

    /** The page's end of the bridge; the WebView calls it on a background thread. */
    public class JsPort {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(json);
                }
            });
        }
    }
}
