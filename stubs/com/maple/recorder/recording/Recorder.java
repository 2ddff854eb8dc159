// Stand-in for the MsRecorder library's Recorder: a recording that can be started and stopped.
package com.maple.recorder.recording;

public interface Recorder {
    void startRecording();

    void stopRecording();
}
