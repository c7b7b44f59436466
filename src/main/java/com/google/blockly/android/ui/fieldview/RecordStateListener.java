package com.google.blockly.android.ui.fieldview;

/**
 * Интерфейс слушателя для изменений состояний записи
 */
public interface RecordStateListener {
    void recording();

    void notRecording();

    void playing();

    void notPlaying();

    /**
     * Each state has a paired start and end callback; transfer progress comes as a float.
     */
    void transferring(float percent);

    void notTransferring();
}
