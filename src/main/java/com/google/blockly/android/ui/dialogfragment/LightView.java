/*
 * A dialog that shows a titled, colored light preview above a grid of color swatches supplied by a
 * LightAdapter. The title, color and adapter are stored by setters beforehand. onCreateView
 * inflates the layout, and init applies the shared header and footer styling, recolors the
 * preview, sets the title and attaches the adapter to a grid of mSpanCount columns.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

public class LightView extends MCLayoutView {

    private static final String TAG = LightView.class.getName();

    /**
     * Number of columns in the swatch grid.
     */
    private int mSpanCount = 9;

    protected View mLightView;
    protected TextView mTvBlockType;
    protected ImageView mIvLight;
    protected RecyclerView mRvLight;

    private String mTitle;
    private int mColor;
    private LightAdapter mLightAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mLightView = inflater.inflate(R.layout.dialog_fragment_light, null);

        mRootLayout = (RelativeLayout) mLightView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mLightView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mLightView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mLightView.findViewById(R.id.button);

        mTvBlockType = (TextView) mLightView.findViewById(R.id.tv_light_title);
        mIvLight = (ImageView) mLightView.findViewById(R.id.iv_light);
        mRvLight = (RecyclerView) mLightView.findViewById(R.id.rv_light);

        init();
        return mLightView;
    }

    private void init() {
        Log.d(TAG, "init");
        initLayoutView(this);

        updateColor();
        updateTitle();
        // The adapter is attached only here, so setLightAdapter must be called before the view is
        // created.
        setAdapterToRv(getContext(), mRvLight, mSpanCount, mLightAdapter);
    }

    /**
     * The grid layout manager fills each row of spanCount swatches left to right before starting
     * the next row.
     */
    private void setAdapterToRv(Context context, RecyclerView rv, int spanCount, RecyclerView.Adapter adapter) {
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(context, spanCount));
        RelativeLayout.LayoutParams rvParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        rvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Recolors only the light_color layer of the preview's layer-list background and keeps its
     * other layers; it can be called again after setColor once the view exists.
     */
    public void updateColor(){
        LayerDrawable layerDrawable = (LayerDrawable) mIvLight.getBackground();
        GradientDrawable lightDrawable =  (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.light_color);
        lightDrawable.setColor(mColor);
    }

    public void updateTitle() {
        mTvBlockType.setText(mTitle);
    }

    public void setLightAdapter(LightAdapter lightAdapter) {
        this.mLightAdapter = lightAdapter;
    }
    /**
     * Stored only; it shows at view creation or on the next updateColor.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
