/*
 * Callback the topic adapter uses to report a clicked subject id.
 */
package com.braririo.android.microcoding.microcoding.upload;

public interface OnTopicClickListener {
    void onTopicClick(String subjectId);
}
