// Stand-in for the MsRecorder library's MsRecorder: records 16-bit PCM from android.media.AudioRecord into
// a WAV file on a background thread and reports each chunk to the transport's listener on the main thread.
package com.maple.recorder.recording;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MsRecorder {

    public static Recorder wav(File file, AudioRecordConfig config, PullTransport transport) {
        return new WavRecorder(file, config, transport);
    }

    private static class WavRecorder implements Recorder, Runnable {
        private final File file;
        private final AudioRecordConfig config;
        private final PullTransport transport;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean running;
        private Thread thread;

        WavRecorder(File file, AudioRecordConfig config, PullTransport transport) {
            this.file = file;
            this.config = config;
            this.transport = transport;
        }

        @Override
        public synchronized void startRecording() {
            if (thread != null) {
                return;
            }
            running = true;
            thread = new Thread(this, "MsRecorder");
            thread.start();
        }

        @Override
        public synchronized void stopRecording() {
            if (thread == null) {
                return;
            }
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }

        @Override
        public void run() {
            int channels = config.channels();
            int minSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioEncoding);
            int bufferSize = Math.max(minSize, 4096);
            short[] buffer = new short[bufferSize / 2];
            long dataSize = 0;
            AudioRecord audioRecord = null;
            RandomAccessFile out = null;
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(header(channels, 0));
                audioRecord = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                        config.audioEncoding, bufferSize);
                audioRecord.startRecording();
                long due = System.nanoTime();
                while (running) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n <= 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < n; i++) {
                        bytes.putShort(buffer[i]);
                    }
                    out.write(bytes.array());
                    dataSize += n * 2;
                    final PullTransport.OnAudioChunkPulledListener listener = transport.listener;
                    if (listener != null) {
                        final AudioChunk chunk = new AudioChunk(Arrays.copyOf(buffer, n));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAudioChunkPulled(chunk);
                            }
                        });
                    }
                    // keep to real time when read() does not block (e.g. a fake audio source)
                    due += n * 1000000000L / ((long) config.sampleRate * channels);
                    long wait = (due - System.nanoTime()) / 1000000L;
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            } catch (Exception e) {
                Log.e("MsRecorder", "recording failed", e);
            } finally {
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    audioRecord.release();
                }
                if (out != null) {
                    try {
                        out.seek(0);
                        out.write(header(channels, dataSize));
                        out.close();
                    } catch (IOException e) {
                        Log.e("MsRecorder", "cannot finish wav file", e);
                    }
                }
            }
        }

        private byte[] header(int channels, long dataSize) {
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
            b.putInt(config.sampleRate).putInt(config.sampleRate * channels * 2);
            b.putShort((short) (channels * 2)).putShort((short) 16);
            b.put("data".getBytes()).putInt((int) dataSize);
            return b.array();
        }
    }
}
