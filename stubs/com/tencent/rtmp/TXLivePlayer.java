// Stand-in for the Tencent LiteAV SDK's TXLivePlayer: decodes and draws nothing. startPlay opens a TCP
// connection to the stream's host and port and reports 2004 (play begin) when it connects, -2301 (network
// disconnect) when it cannot; a new attempt right after a failure waits 2 s first. setPlayerView moves the
// player's (blank) picture surface into the given view.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TXLivePlayer {
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final long RETRY_DELAY_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private boolean playing;
    private boolean lastFailed;
    private int attempt;
    private Socket socket;
    private final View surface;

    public TXLivePlayer(Context context) {
        surface = new View(context);
    }

    /**
     * Empty body, whereas the SDK's setRenderMode switches between filling the view and fitting
     * the picture inside it.
     */
    public void setRenderMode(int mode) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        if (surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        view.addView(surface);
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * type is ignored here, whereas the SDK uses it to pick the stream format, such as RTMP, FLV
     * or HLS.
     */
    public synchronized int startPlay(String url, int type) {
        Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        if (host == null) {
            return -1;
        }
        int port = uri.getPort();
        if (port <= 0) {
            String scheme = String.valueOf(uri.getScheme());
            port = scheme.equals("rtmp") ? 1935 : scheme.equals("rtsp") ? 554 : 80;
        }
        closeSocket();
        final int id = ++attempt;
        final int finalPort = port;
        final long delay = lastFailed ? RETRY_DELAY_MS : 0;
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(id, host, finalPort, delay);
            }
        }, "TXLivePlayer").start();
        return 0;
    }

    /**
     * clearLastFrame is ignored here, whereas in the SDK it decides whether the last frame stays
     * on screen.
     */
    public synchronized int stopPlay(boolean clearLastFrame) {
        attempt++;
        playing = false;
        lastFailed = false;
        closeSocket();
        return 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    private void connect(final int id, String host, int port, long delay) {
        Socket s = new Socket();
        boolean ok;
        try {
            Thread.sleep(delay);
            synchronized (this) {
                if (id != attempt) {
                    return;
                }
                socket = s;
            }
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            ok = true;
        } catch (InterruptedException e) {
            return;
        } catch (IOException e) {
            ok = false;
        }
        synchronized (this) {
            if (id != attempt) {
                return;
            }
            lastFailed = !ok;
            if (!ok) {
                closeSocket();
            }
        }
        final int event = ok ? PLAY_EVT_PLAY_BEGIN : PLAY_ERR_NET_DISCONNECT;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TXLivePlayer.this) {
                    if (id != attempt) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onPlayEvent(event, new Bundle());
                }
            }
        });
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
