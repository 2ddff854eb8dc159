// Stand-in for the MsRecorder library's AudioChunk: one block of 16-bit samples read from the microphone.
package com.maple.recorder.recording;

public class AudioChunk {
    private final short[] samples;

    AudioChunk(short[] samples) {
        this.samples = samples;
    }

    public double maxAmplitude() {
        int max = 0;
        for (short s : samples) {
            max = Math.max(max, Math.abs((int) s));
        }
        return max;
    }
}
