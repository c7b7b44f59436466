/*
 * Defines fixed string names for analytics events as constants, so callers share one spelling of
 * each name instead of repeating the literal.
 */
package com.google.blockly.android.analytics;

/**
 * Fields declared in an interface are implicitly public, static and final, so each name can be
 * read as AnalyticsEvents.NAME without implementing the interface.
 */
public interface AnalyticsEvents {
    String EVENT_BLOCKLY_BTN_RECENTER = "blockly_btn_recenter";
    String EVENT_BLOCKLY_BTN_ZOOM_OUT = "blockly_btn_zoom_out";
    String EVENT_BLOCKLY_BTN_ZOOM_IN = "blockly_btn_zoom_in";
    String EVENT_BLOCKLY_BTN_TRASH_CAN = "blockly_btn_trash_can";
    String EVENT_BLOCKLY_BTN_STOP = "blockly_btn_stop";
    String EVENT_BLOCKLY_BTN_PLAY = "blockly_btn_play";
    /**
     * Unlike the other values, this one starts with event_ rather than blockly_.
     */
    String EVENT_START_RECORDING = "event_start_recording";
    String EVENT_BLOCKLY_ACTIONBAR_BTN_BACK = "blockly_actionbar_btn_back";
    String EVENT_BLOCKLY_ACTIONBAR_BTN_HINT = "blockly_actionbar_btn_hint";



    /**
     * Button Hint in ActionBar
     */
    String EVENT_BLOCKLY_BTN_SHOW_HINT_DIALOG = "blockly_btn_show_hint_dialog";

    /**
     * HintDialog when open
     */
    String EVENT_BLOCKLY_SHOW_HINT_DIALOG = "blockly_show_hint_dialog";




    /**
     * HintDialog's buttons
     */
    String EVENT_BLOCKLY_BTN_PREVIOUS = "blockly_btn_previous";
    /**
     * Belongs to the HintDialog buttons group named above.
     */
    String EVENT_BLOCKLY_BTN_NEXT = "blockly_btn_next";



    /**
     * PassedDialog
     */
    String EVENT_BLOCKLY_BTN_PASSED_DIALOG_CANCEL = "blockly_btn_passed_dialog_cancel";

    String EVENT_BLOCKLY_BTN_PASSED_DIALOG_GO     = "blockly_btn_passed_dialog_go";
}
