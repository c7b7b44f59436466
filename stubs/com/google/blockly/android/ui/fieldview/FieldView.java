// Stand-in for the Blockly-for-Android core interface of the same name (not served anywhere).
package com.google.blockly.android.ui.fieldview;

import com.google.blockly.model.Field;

/** A view that shows and edits one {@link Field}. */
public interface FieldView {
    Field getField();

    void setField(Field field);

    void unlinkField();
}
