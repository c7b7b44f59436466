/*
 * Accepts a project summary together with an integer action code, so one handler can act on it.
 */
package com.braririo.android.microcoding.microcoding.platform;

import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;

public interface ProgramActionHandler {
    void handleAction(ProjectSummary projectSummary, int action);
}
