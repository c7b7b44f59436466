/*
 * Wires the default-program fragment's eight button fields to the views with ids mc_default_1
 * through mc_default_8 inside a given view, and clears them again on unbind. The constructor does
 * all the lookups; unbind reverses them once and refuses any later call.
 */
package com.braririo.android.microcoding.microcoding.defaultprogram;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingDefaultProgramFragment_ViewBinding<T extends MicroCodingDefaultProgramFragment> implements Unbinder {
    protected T target;

    public MicroCodingDefaultProgramFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or is not an ImageButton,
        // naming the field in the message, so a layout change shows up at bind time rather than on
        // first click.
        target.mDefault1 = Utils.findRequiredViewAsType(source, R.id.mc_default_1, "field 'mDefault1'", ImageButton.class);
        target.mDefault2 = Utils.findRequiredViewAsType(source, R.id.mc_default_2, "field 'mDefault2'", ImageButton.class);
        target.mDefault3 = Utils.findRequiredViewAsType(source, R.id.mc_default_3, "field 'mDefault3'", ImageButton.class);
        target.mDefault4 = Utils.findRequiredViewAsType(source, R.id.mc_default_4, "field 'mDefault4'", ImageButton.class);
        target.mDefault5 = Utils.findRequiredViewAsType(source, R.id.mc_default_5, "field 'mDefault5'", ImageButton.class);
        target.mDefault6 = Utils.findRequiredViewAsType(source, R.id.mc_default_6, "field 'mDefault6'", ImageButton.class);
        target.mDefault7 = Utils.findRequiredViewAsType(source, R.id.mc_default_7, "field 'mDefault7'", ImageButton.class);
        target.mDefault8 = Utils.findRequiredViewAsType(source, R.id.mc_default_8, "field 'mDefault8'", ImageButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here. That is why the fragment sets its Unbinder to null right
        // after calling it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mDefault1 = null;
        target.mDefault2 = null;
        target.mDefault3 = null;
        target.mDefault4 = null;
        target.mDefault5 = null;
        target.mDefault6 = null;
        target.mDefault7 = null;
        target.mDefault8 = null;

        // Dropping the target reference marks this binding as cleared for the check above and
        // stops it holding on to the fragment.
        this.target = null;
    }
}
