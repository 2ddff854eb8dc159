// Stand-in for the MsRecorder library's PullTransport: carries the listener that gets each recorded chunk.
package com.maple.recorder.recording;

public abstract class PullTransport {
    OnAudioChunkPulledListener listener;

    public static class Default extends PullTransport {
        public Default setOnAudioChunkPulledListener(OnAudioChunkPulledListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }
}
