/*
 * Wraps one MediaRecorder that writes microphone audio as 3GPP with AMR narrow-band. start
 * configures it in the order MediaRecorder requires: source, format, encoder, file, prepare, then
 * start. stop ends and releases the recorder, so each instance can record only once.
 */
package com.syteto.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file under external storage.
 */
public class AudioRecorder {
    final MediaRecorder recorder = new MediaRecorder();
    final String path;

    /**
     * path is relative to the external storage directory, e.g. "App/Recording/name_123".
     */
    public AudioRecorder(String path) {
        this.path = Environment.getExternalStorageDirectory() + "/" + path;
    }

    public void start() throws IOException {
        // Creates any missing folders on the path so the output file can be opened.
        new File(path).getParentFile().mkdirs();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public void stop() throws IOException {
        recorder.stop();
        recorder.release();
    }
}
