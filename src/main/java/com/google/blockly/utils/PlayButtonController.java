/*
 * Plays a short system-stream tone for each editor button and recording control, one tone per
 * button kind. A single shared instance is created on the first getInstance call. That instance
 * holds one ToneGenerator used by every button method. Each public method only picks a tone
 * constant and hands it to play.
 */
package com.google.blockly.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Plays the short click sound of each editor button, one tone per kind of button.
 */
public class PlayButtonController {
    private static final String TAG = "PlayButtonController";
    private static final int DURATION_MS = 80;
    private static PlayButtonController sInstance;

    /**
     * Null when the constructor could not create the generator; play checks this, so every button
     * then stays silent instead of throwing.
     */
    private ToneGenerator mToneGenerator;

    /**
     * The generator plays on the system stream at volume 60 of ToneGenerator's 0 to 100 scale. A
     * RuntimeException from the platform is logged and swallowed, leaving the field null.
     */
    private PlayButtonController() {
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
        } catch (RuntimeException e) {
            Log.w(TAG, "No tone generator", e);
        }
    }

    /**
     * Synchronized so two first calls cannot create two generators. The context argument is not
     * read, because the generator needs none.
     */
    public static synchronized PlayButtonController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayButtonController();
        }
        return sInstance;
    }

    /**
     * Each tone stops on its own after DURATION_MS, 80 ms, so callers never stop it themselves.
     */
    private void play(int tone) {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(tone, DURATION_MS);
        }
    }

    public void setCircleTiny() {
        play(ToneGenerator.TONE_DTMF_1);
    }

    public void setCircleSmall() {
        play(ToneGenerator.TONE_DTMF_2);
    }

    public void setCircleMid() {
        play(ToneGenerator.TONE_DTMF_3);
    }

    public void setConfirm() {
        play(ToneGenerator.TONE_PROP_ACK);
    }

    public void setCountAdd() {
        play(ToneGenerator.TONE_DTMF_6);
    }

    public void setCountMinus() {
        play(ToneGenerator.TONE_DTMF_4);
    }

    public void setRecordAudio() {
        play(ToneGenerator.TONE_PROP_BEEP);
    }

    public void setStopRecordAudio() {
        play(ToneGenerator.TONE_PROP_BEEP2);
    }

    public void setTakePicture() {
        play(ToneGenerator.TONE_DTMF_8);
    }

    public void setRecordVideo() {
        play(ToneGenerator.TONE_DTMF_9);
    }

    public void setStopFile() {
        play(ToneGenerator.TONE_DTMF_0);
    }

    public void setPlayFile() {
        play(ToneGenerator.TONE_DTMF_5);
    }

    public void setUpdateFile() {
        play(ToneGenerator.TONE_DTMF_7);
    }

    public void setColorSelected() {
        play(ToneGenerator.TONE_DTMF_A);
    }

    public void setClockTick() {
        play(ToneGenerator.TONE_DTMF_S);
    }

    public void prepareNewProgram() {
        play(ToneGenerator.TONE_PROP_PROMPT);
    }

    public void playBtnLevel() {
        play(ToneGenerator.TONE_DTMF_B);
    }

    public void playBtnNewProgram() {
        play(ToneGenerator.TONE_DTMF_C);
    }

    public void playBtnMyProgram() {
        play(ToneGenerator.TONE_DTMF_D);
    }

    public void playBtnEnterLevel() {
        play(ToneGenerator.TONE_DTMF_P);
    }
}
