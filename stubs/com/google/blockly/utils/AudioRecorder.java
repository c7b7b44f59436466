// Stand-in for an audio-recorder library that is in no jar, whose names are unknown: a small
// recorder over android.media.MediaRecorder.
package com.google.blockly.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static AudioRecorder sInstance;
    private MediaRecorder mRecorder;
    private boolean mRecording;

    /** The one recorder. */
    public static synchronized AudioRecorder getInstance() {
        if (sInstance == null) sInstance = new AudioRecorder();
        return sInstance;
    }

    /** Prepares a recording of the source into the file. */
    public void prepare(int audioSource, int outputFormat, int audioEncoder, File out) {
        stop();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(audioSource);
        mRecorder.setOutputFormat(outputFormat);
        mRecorder.setAudioEncoder(audioEncoder);
        mRecorder.setOutputFile(out.getAbsolutePath());
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** Starts the prepared recording. */
    public void start() {
        if (mRecorder != null && !mRecording) {
            mRecorder.start();
            mRecording = true;
        }
    }

    /** Stops and releases the recorder; does nothing when idle. */
    public void stop() {
        if (mRecorder == null) return;
        try {
            if (mRecording) mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stop without data", e);
        }
        mRecorder.release();
        mRecorder = null;
        mRecording = false;
    }
}
