/* Stand-in for AndroidRecording's AudioRecordingHandler (com.skd.androidrecording, not served). */
package com.skd.androidrecording.audio;

public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
