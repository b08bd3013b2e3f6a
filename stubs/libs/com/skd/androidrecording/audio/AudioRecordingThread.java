/*
 * Stand-in for AndroidRecording's AudioRecordingThread (com.skd.androidrecording, not served):
 * records the microphone with Android's AudioRecord into a WAV file (16-bit mono), handing each
 * buffer read to the handler's onFftDataCapture.
 */
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class AudioRecordingThread extends Thread {
    private static final int RATE = 8000;

    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean recording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = size > 0 ? new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size) : null;
        if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
            if (record != null) record.release();
            handler.onRecordingError();
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(fileName, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buffer = new byte[size];
            record.startRecording();
            int n = 0;
            while (recording && (n = record.read(buffer, 0, size)) >= 0) {
                out.write(buffer, 0, n);
                handler.onFftDataCapture(Arrays.copyOf(buffer, n));
            }
            record.stop();
            if (n < 0) {
                handler.onRecordingError();
                return;
            }
            writeHeader(out);
        } catch (IOException e) {
            handler.onRecordSaveError();
            return;
        } finally {
            record.release();
        }
        handler.onRecordSuccess();
    }

    /** Stops recording and waits until the file is complete. */
    public void stopRecording() {
        recording = false;
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void writeHeader(RandomAccessFile out) throws IOException {
        int data = (int) out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + data));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
    }
}
