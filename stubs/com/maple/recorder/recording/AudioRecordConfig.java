// Stand-in for the MsRecorder library's AudioRecordConfig: the android.media.AudioRecord settings.
package com.maple.recorder.recording;

public class AudioRecordConfig {
    final int audioSource;
    final int sampleRate;
    final int channelConfig;
    final int audioEncoding;

    public AudioRecordConfig(int audioSource, int sampleRate, int channelConfig, int audioEncoding) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioEncoding = audioEncoding;
    }

    int channels() {
        return Math.max(1, Integer.bitCount(channelConfig));
    }
}
