/*
 * Fills the ten level button fields of a MicroCodingLevelFragment from its inflated view and
 * clears them again. The constructor looks up each id and checks the ImageButton type, failing on
 * a missing or mismatched view. unbind nulls every field and then its own target, so a second call
 * throws.
 */
package com.braririo.android.microcoding.microcoding.level;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingLevelFragment_ViewBinding<T extends MicroCodingLevelFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    public MicroCodingLevelFragment_ViewBinding(T target, View view) {
        this.target = target;

        // The quoted field name appears in the error message if this lookup fails.
        target.mLevel1 = Utils.findRequiredViewAsType(view, R.id.mc_level_1, "field 'mLevel1'", ImageButton.class);
        target.mLevel2 = Utils.findRequiredViewAsType(view, R.id.mc_level_2, "field 'mLevel2'", ImageButton.class);
        target.mLevel3 = Utils.findRequiredViewAsType(view, R.id.mc_level_3, "field 'mLevel3'", ImageButton.class);
        target.mLevel4 = Utils.findRequiredViewAsType(view, R.id.mc_level_4, "field 'mLevel4'", ImageButton.class);
        target.mLevel5 = Utils.findRequiredViewAsType(view, R.id.mc_level_5, "field 'mLevel5'", ImageButton.class);
        target.mLevel6 = Utils.findRequiredViewAsType(view, R.id.mc_level_6, "field 'mLevel6'", ImageButton.class);
        target.mLevel7 = Utils.findRequiredViewAsType(view, R.id.mc_level_7, "field 'mLevel7'", ImageButton.class);
        target.mLevel8 = Utils.findRequiredViewAsType(view, R.id.mc_level_8, "field 'mLevel8'", ImageButton.class);
        target.mLevel9 = Utils.findRequiredViewAsType(view, R.id.mc_level_9, "field 'mLevel9'", ImageButton.class);
        target.mLevel10 = Utils.findRequiredViewAsType(view, R.id.mc_level_10, "field 'mLevel10'", ImageButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise write nulls into a released
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLevel1 = null;
        target.mLevel2 = null;
        target.mLevel3 = null;
        target.mLevel4 = null;
        target.mLevel5 = null;
        target.mLevel6 = null;
        target.mLevel7 = null;
        target.mLevel8 = null;
        target.mLevel9 = null;
        target.mLevel10 = null;

        // Clearing target last makes any later unbind call reach the IllegalStateException above.
        this.target = null;
    }
}
