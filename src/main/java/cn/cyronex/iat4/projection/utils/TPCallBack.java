/*
 * For one request, the caller gets either onData or oError, on the connection thread.
 */
package cn.cyronex.iat4.projection.utils;

import java.io.File;

/**
 * Receives one message from the PC: the parsed message and its raw bytes (file is always null here),
 * or an error code (see SocketCLient and ProtoCallback).
 */
public interface TPCallBack<T> {
    void onData(T t, byte[] bytes, File file);

    void oError(int code);
}
