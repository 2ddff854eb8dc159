// Stand-in for the JsBridge library's DefaultHandler: answers a page call to an unregistered
// handler with an empty string, so the page's callback still runs.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // Answers with an empty string, whereas the library's DefaultHandler sends a fixed
            // text.
            function.onCallBack("");
        }
    }
}
