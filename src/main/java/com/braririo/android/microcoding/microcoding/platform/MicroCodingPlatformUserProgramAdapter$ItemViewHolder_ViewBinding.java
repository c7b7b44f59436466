/*
 * Fills an item view holder's fourteen view fields from an inflated row and clears them again. The
 * constructor looks up each id in the given source view and casts it to the field's type; unbind
 * sets all the same fields to null and then drops the holder reference, so it can run only once
 * per instance.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingPlatformUserProgramAdapter$ItemViewHolder_ViewBinding<T extends MicroCodingPlatformUserProgramAdapter.ItemViewHolder> implements Unbinder {
    /**
     * Holder whose fields are filled; unbind sets it to null, and that null is how a second unbind
     * is detected.
     */
    protected T target;

    /**
     * Each lookup is required: if an id is absent from source or its view has another type, Utils
     * throws and names the field in the message, so the row layout must contain all fourteen ids.
     */
    public MicroCodingPlatformUserProgramAdapter$ItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.ivInfo1Icon = Utils.findRequiredViewAsType(source, R.id.iv_program_info_1_icon, "field 'ivInfo1Icon'", ImageView.class);
        target.tvInfo1Title = Utils.findRequiredViewAsType(source, R.id.tv_program_info_1_title, "field 'tvInfo1Title'", TextView.class);
        target.tvInfo1Type = Utils.findRequiredViewAsType(source, R.id.tv_program_info_1_type, "field 'tvInfo1Type'", TextView.class);
        target.btnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btnMore'", Button.class);
        target.ivInfo2Image = Utils.findRequiredViewAsType(source, R.id.iv_program_info_2_background, "field 'ivInfo2Image'", ImageView.class);
        target.ivInfo2Like = Utils.findRequiredViewAsType(source, R.id.iv_program_info_2_like, "field 'ivInfo2Like'", ImageView.class);
        target.ivInfo2Download = Utils.findRequiredViewAsType(source, R.id.iv_program_info_2_download, "field 'ivInfo2Download'", ImageView.class);
        target.pbInfo2Download = Utils.findRequiredViewAsType(source, R.id.pb_program_info_2_download, "field 'pbInfo2Download'", ProgressBar.class);
        target.tvInfo3Like = Utils.findRequiredViewAsType(source, R.id.tv_program_info_3_like, "field 'tvInfo3Like'", TextView.class);
        target.tvInfo3View = Utils.findRequiredViewAsType(source, R.id.tv_program_info_3_view, "field 'tvInfo3View'", TextView.class);
        target.tvInfo3Time = Utils.findRequiredViewAsType(source, R.id.tv_program_info_3_time, "field 'tvInfo3Time'", TextView.class);
        target.ivInfo3Like = Utils.findRequiredViewAsType(source, R.id.iv_program_info_3_like, "field 'ivInfo3Like'", ImageView.class);
        target.ivInfo3View = Utils.findRequiredViewAsType(source, R.id.iv_program_info_3_view, "field 'ivInfo3View'", ImageView.class);
        target.ivInfo3Time = Utils.findRequiredViewAsType(source, R.id.iv_program_info_3_time, "field 'ivInfo3Time'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivInfo1Icon = null;
        target.tvInfo1Title = null;
        target.tvInfo1Type = null;
        target.btnMore = null;
        target.ivInfo2Image = null;
        target.ivInfo2Like = null;
        target.ivInfo2Download = null;
        target.pbInfo2Download = null;
        target.tvInfo3Like = null;
        target.tvInfo3View = null;
        target.tvInfo3Time = null;
        target.ivInfo3Like = null;
        target.ivInfo3View = null;
        target.ivInfo3Time = null;

        // Clearing the reference last releases the holder and arms the check above.
        this.target = null;
    }
}
