/*
 * Makes this view use the click listener of a label field. setField moves the observer from the
 * old field to the new one and, when the block is editable, installs the label's listener.
 * Whenever the label reports a value change, the observer reads the listener again and reinstalls
 * it.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;

/**
 * A field view that uses the click listener of its label field.
 */
public class BasicFieldMCLabelView extends RelativeLayout implements FieldView {
  public static final String TAG = BasicFieldMCLabelView.class.getSimpleName();
  protected FieldLabel mLabelField;

  protected final Field.Observer mFieldObserver = new Field.Observer() {
    @Override
    public void onValueChanged(
        Field field,
        String oldValue,
        String newValue) {
      Log.d(TAG, "onValueChanged: field:" + field + " oldValue:" + oldValue +" newValue:"+ newValue);
      // Reinstalled on every value change, and unlike setField, without checking whether the block
      // is editable.
      setClickListener(mLabelField.getClickListener());
    }
  };

  public BasicFieldMCLabelView(Context context) {
    super(context);
  }

  public BasicFieldMCLabelView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BasicFieldMCLabelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void setClickListener(View.OnClickListener listener) {
    setOnClickListener(listener);
  }
  @Override
  public void setField(Field field) {
    FieldLabel labelField = (FieldLabel) field;
    // Passing the same field again does nothing, so the observer is never registered twice;
    // unlinkField passes null, which only unregisters and leaves the current click listener on the
    // view.
    if (mLabelField != labelField) {
      if (mLabelField != null) {
        mLabelField.unregisterObserver(mFieldObserver);
      }
      mLabelField = labelField;
      if (mLabelField != null) {
        mLabelField.registerObserver(mFieldObserver);
      }
      if (mLabelField != null) {
        Log.d(TAG, "setField: mLabelField.getBlock().isEditable():" + mLabelField.getBlock().isEditable());
        if(mLabelField.getBlock().isEditable()) {
          setClickListener(mLabelField.getClickListener());
        }
      }
    }
  }

  @Override
  public Field getField() {
    return mLabelField;
  }

  @Override
  public void unlinkField() {
    setField(null);
  }
}
