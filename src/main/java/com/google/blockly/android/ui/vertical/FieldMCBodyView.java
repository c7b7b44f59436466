/*
 * Shows a FieldMCBody as two text labels, a direction and a degree, inflated from a layout into
 * this view. setField keeps one field observed at a time: it moves the observer from the old field
 * to the new one, and each value change then recomputes the direction result on the field and
 * rewrites both labels. updateView does the same refresh, but first hides the direction label when
 * the field's side is not -1. Both refresh paths read the bound field, so they need setField to
 * have bound a non-null FieldMCBody first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCBodyView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCBody;

/**
 * A custom version of BasicFieldMCBodyView for use in Vertical Blockly.
 */
public class FieldMCBodyView extends BasicFieldMCBodyView {

    private static final String TAG = FieldMCBodyView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself rather than a
     * separate child.
     */
    private RelativeLayout mFieldMCBodyView;
    private TextView mBodyDirection;
    private TextView mBodyDegree;


    /**
     * Fires on every value change of the bound field, whatever the old and new values are.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            setText();
        }
    };

    public FieldMCBodyView(Context context) {
        super(context);
        // Each constructor inflates the layout right after the superclass is built, so the labels
        // exist whichever constructor is used.
        initPostConstructor();
    }

    public FieldMCBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldMCBody} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldMCBody} object to bind to this view.
     */
    @Override
    public void setField(Field field) {
        FieldMCBody newField = (FieldMCBody) field;
        // Identity check: rebinding the same field does nothing, so the observer is never
        // registered twice on one field.
        if (mMCBodyField != newField) {
            if (mMCBodyField != null) {
                // Unregistering before the swap stops changes on the old field from rewriting this
                // view's labels.
                mMCBodyField.unregisterObserver(mFieldObserver);
            }
            mMCBodyField = newField;
            if (mMCBodyField != null) {
                mMCBodyField.registerObserver(mFieldObserver);
            }

            // The superclass is bound only after this class has updated its own field and
            // observer.
            super.setField(newField);
        }
    }

    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        //加载字段布局给字段元素
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, the layout's views are added under this view and this view is
        // returned, so the RelativeLayout cast depends on this class's own type.
        mFieldMCBodyView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_body,this,true);

        mBodyDirection = (TextView) mFieldMCBodyView.findViewById(R.id.mc_body_direction);
        mBodyDegree = (TextView) mFieldMCBodyView.findViewById(R.id.mc_body_degree);

    }


    /**
     * Update the view state based on current value of the variable.
     */
    public void updateView() {
        Log.d(TAG, "updateView");
        // Any side other than -1 hides the direction label; for -1 its visibility is left
        // unchanged. The field is read through getField() here but through mMCBodyField below.
        if(((FieldMCBody) getField()).getSide() != -1){
            //隐藏方向
            mBodyDirection.setVisibility(View.GONE);
        }


        // setDirectionResult runs before getDirectionResult so the label shows a result computed
        // from the field's current value.
        mMCBodyField.setDirectionResult();
        mBodyDirection.setText(mMCBodyField.getDirectionResult());//direction
        mBodyDegree.setText(String.valueOf(mMCBodyField.getDegreeResultUnit()));//degree
    }


    /**
     * The same refresh as updateView without the visibility step; the observer calls it on each
     * change.
     */
    private void setText(){
        mMCBodyField.setDirectionResult();
        mBodyDirection.setText(mMCBodyField.getDirectionResult());
        mBodyDegree.setText(String.valueOf(mMCBodyField.getDegreeResultUnit()));
    }

}
