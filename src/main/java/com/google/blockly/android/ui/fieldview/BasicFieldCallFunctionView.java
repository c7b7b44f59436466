package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.CallFunctionView;
import com.google.blockly.android.ui.dialogfragment.OnPickListener;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldCallFunction;
import com.google.blockly.model.FieldLabel;

/**
 * Field view that opens a dialog for picking the function a call block refers to.
 */
public class BasicFieldCallFunctionView extends RelativeLayout implements FieldView {
  private static final String TAG = BasicFieldCallFunctionView.class.getName();

  protected AppCompatActivity mActivity;
  protected FieldCallFunction mFieldCallFunction = null;
  private CallFunctionView mCallFunctionView;

  /**
   * Basic constructor
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   */
  public BasicFieldCallFunctionView(Context context) {
    super(context);
    initBlockView(context);
  }

  /**
   * Constructor to inflate layout when defined in xml.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @see RelativeLayout#RelativeLayout(Context, AttributeSet)
   */
  public BasicFieldCallFunctionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initBlockView(context);
  }

  /**
   * Performs inflation from xml and apply a style from attributes.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @param defStyle An attribute in the current theme that contains a reference to a style resource
   *     that supplies default values for the view. Can be 0 to not look for defaults.
   * @see RelativeLayout#RelativeLayout(Context, AttributeSet, int)
   */
  public BasicFieldCallFunctionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initBlockView(context);
  }

  /**
   * Takes the hosting activity from the context and creates the function picker dialog.
   */
  private void initBlockView(Context context) {
    // The cast throws ClassCastException unless the context is an e. All three constructors pass
    // their context here, so this view can only be created from such a context.
    mActivity = (AppCompatActivity) context;
    // One picker instance is created per view and reused for every click.
    mCallFunctionView = new CallFunctionView();
  }


  /**
   * Makes this view and the labels of its block open the function picker when clicked.
   */
  private void setClickListener() {
    this.setOnClickListener(mClickListener);
    // Labels of the same block get the same listener, so tapping any of them also opens the
    // picker. Every entry from getFieldLabels is cast to FieldLabel.
    for (Field nestedField : getField().getBlock().getFieldLabels()){
      final FieldLabel shownField = (FieldLabel) nestedField;
      shownField.setOnClickListener(mClickListener);
    }
  }

  public Field getField() {
    return mFieldCallFunction;
  }

  @Override
  public void setField(Field field) {
    mFieldCallFunction = (FieldCallFunction) field;
    // Listeners are attached only if the block is editable at the moment the field is linked.
    if (field != null) {
      if (field.getBlock().isEditable()) {
        setClickListener();
      }
    }
  }

  @Override
  public void unlinkField() {
    Log.d(TAG, "unlinkField");
    setField(null);
  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Editability is checked again at click time, so a non-editable block opens nothing even if
      // listeners were attached earlier.
      if (getField().getBlock().isEditable()) {
        showDialogFragment();
      }
    }
  };

  private void showDialogFragment(){
    // The dialog is shown first and then filled in through the same instance. The tag names it in
    // the fragment manager.
    mCallFunctionView.show(mActivity.getSupportFragmentManager(), "mc_block_call_function_view");
    mCallFunctionView.setTopLayoutColor(mFieldCallFunction.getBlock().getColor());
    mCallFunctionView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
    mCallFunctionView.setCallFunctionName(mFieldCallFunction.getFunctionName());
    mCallFunctionView.setCallFunctionList(mFieldCallFunction.getFunctionNameList());
    mCallFunctionView.setOnPickListener(new OnPickListener() {
      @Override
      public void onPick(String callFunctionName) {
        // The field stores the pick first, and the dialog reads the name back from the field, so
        // it displays what the field holds.
        mFieldCallFunction.setFunctionName(callFunctionName);
        mCallFunctionView.setCallFunctionName(
            mFieldCallFunction.getFunctionName());
        mCallFunctionView.updateTextView();
      }
    });
    mCallFunctionView.setFocusedItem(mFieldCallFunction.getSelectedIndex());
  }

}
