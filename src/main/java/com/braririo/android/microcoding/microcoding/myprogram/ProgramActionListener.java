package com.braririo.android.microcoding.microcoding.myprogram;

/**
 * Listener for actions on a program card: open, delete or upload.
 */
public interface ProgramActionListener {

    /**
     * Callback function for program clicked
     * @param programName program name
     * @param actionIndex action code
     * @param iconIndex icon index, or -1 when not given
     */
    void onProgramAction(String programName, int actionIndex, int iconIndex);
}
