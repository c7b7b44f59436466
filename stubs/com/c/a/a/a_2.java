// Stand-in for an audio-recorder library that is in no jar, kept under the name the code uses
// (com.c.a.a.a_2): a small recorder over android.media.MediaRecorder.
package com.c.a.a;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class a_2 {
    private static final String TAG = "AudioRecorder";
    private static a_2 sInstance;
    private MediaRecorder mRecorder;
    private boolean mRecording;

    /** The one recorder. */
    public static synchronized a_2 a() {
        if (sInstance == null) sInstance = new a_2();
        return sInstance;
    }

    /** Prepares a recording of the source into the file. */
    public void a(int audioSource, int outputFormat, int audioEncoder, File out) {
        c();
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
    public void b() {
        if (mRecorder != null && !mRecording) {
            mRecorder.start();
            mRecording = true;
        }
    }

    /** Stops and releases the recorder; does nothing when idle. */
    public void c() {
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
