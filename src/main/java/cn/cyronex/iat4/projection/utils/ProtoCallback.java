/*
 * Pairs a protobuf class with a TPCallBack, so SocketCLient can hand raw bodies to it without
 * knowing the message type.
 */
package cn.cyronex.iat4.projection.utils;

import com.google.protobuf.MessageLite;

/**
 * Parses a message body from the PC into the generated class T (through its static parseFrom(byte[]))
 * and hands it to the TPCallBack.
 */
public class ProtoCallback<T extends MessageLite> {
    /** oError code when the body is not a valid T. */
    public static final int PARSE_ERROR = -2;

    private final Class<T> cls;
    private final TPCallBack<T> cb;

    public ProtoCallback(Class<T> cls, TPCallBack<T> cb) {
        this.cls = cls;
        this.cb = cb;
    }

    void onBody(byte[] bytes) {
        T t;
        try {
            // Reflection calls the static parseFrom(byte[]). A missing method, a parse failure or
            // a wrong result type all end in the catch.
            t = cls.cast(cls.getMethod("parseFrom", byte[].class).invoke(null, (Object) bytes));
        } catch (Exception e) {
            cb.oError(PARSE_ERROR);
            return;
        }
        // The raw bytes are passed along with the parsed message, and file is always null.
        cb.onData(t, bytes, null);
    }

    void onError(int code) {
        cb.oError(code);
    }
}
