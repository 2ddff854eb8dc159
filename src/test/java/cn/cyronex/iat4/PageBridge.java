/*
 * Plays the page's side of the JS bridge in tests: call() sends a handler call and matches the
 * reply by callback id, send() pushes a raw message and flushes the main looper, and lastMessage()
 * parses whatever the native side last evaluated in the WebView.
 */
package cn.cyronex.iat4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Makes the call a page makes: WebViewJavascriptBridge.callHandler(name, data, cb) sends
 * AndroidBridge.send('{"handlerName":name,"data":data,"callbackId":id}'), and reads the answer
 * that the native side hands back to the page.
 */
public class PageBridge {
    /**
     * Shared by every call in the JVM, so each callbackId is new: js_1, js_2 and on.
     */
    private static int uid;

    /** Sends a page call and returns the handler's answer (null when it answered nothing). */
    public static String call(MainActivity main, String handlerName, String data) throws Exception {
        String callbackId = "js_" + (++uid);
        send(main.webview, new JSONObject().put("handlerName", handlerName).put("data", data)
                .put("callbackId", callbackId).toString());
        JSONObject m = lastMessage(main.webview);
        // Only a reply whose responseId matches counts; an answer sent later, or some other last
        // message, gives null.
        return m != null && callbackId.equals(m.optString("responseId")) ? m.optString("responseData") : null;
    }

    /** Sends one message from the page and runs what it starts on the main thread. */
    public static void send(BridgeWebView webView, String json) throws Exception {
        Object port = shadowOf(webView).getJavascriptInterface("AndroidBridge");
        Method send = port.getClass().getMethod("send", String.class);
        send.invoke(port, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the native side sent to the page, or null. */
    public static JSONObject lastMessage(BridgeWebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || !js.startsWith("WebViewJavascriptBridge._handleMessageFromNative(")) {
            return null;
        }
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        // The argument is a quoted string literal; wrapping it as {"m": ...} lets JSONObject
        // unescape it, and the resulting text is then parsed as the message itself.
        return new JSONObject((String) new JSONObject("{\"m\":" + quoted + "}").get("m"));
    }
}
