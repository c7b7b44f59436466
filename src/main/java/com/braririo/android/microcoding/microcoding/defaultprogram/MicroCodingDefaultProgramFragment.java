/*
 * Shows a screen of eight image buttons under its own title, with the bottom bar hidden. Each tap
 * only logs which button was hit and shows a short "in progress" toast. initView binds the eight
 * fields to the inflated view before setupClickListeners uses them, and onDestroyView undoes that
 * binding.
 */
package com.braririo.android.microcoding.microcoding.defaultprogram;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;

public class MicroCodingDefaultProgramFragment extends MicroCodingContract.MicroCodingBaseFragment {

    private static final String TAG = MicroCodingDefaultProgramFragment.class.getSimpleName();

    /**
     * Each of the eight button fields is filled by ButterKnife.bind in initView from the matching
     * id in the layout. It is null before that call and again after unbind.
     */
    @BindView(R.id.mc_default_1)
    ImageButton mDefault1;

    @BindView(R.id.mc_default_2)
    ImageButton mDefault2;

    @BindView(R.id.mc_default_3)
    ImageButton mDefault3;

    @BindView(R.id.mc_default_4)
    ImageButton mDefault4;

    @BindView(R.id.mc_default_5)
    ImageButton mDefault5;

    @BindView(R.id.mc_default_6)
    ImageButton mDefault6;

    @BindView(R.id.mc_default_7)
    ImageButton mDefault7;

    @BindView(R.id.mc_default_8)
    ImageButton mDefault8;

    /**
     * Holds the binding returned by ButterKnife.bind. It stays null until initView runs and is
     * reset to null once unbound, so each binding is released at most once.
     */
    private Unbinder mUnbinder;

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding_default_program;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        // Must run before setupClickListeners, which dereferences all eight bound fields; swapping
        // the two calls would throw a NullPointerException on mDefault1.
        mUnbinder = ButterKnife.bind(this, view);
        setTitle(getString(R.string.micro_coding_actionbar_default_program_title));
        getBottomBar().setVisibility(View.GONE);
        setupClickListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before initView bound it. Clearing the field
        // afterwards prevents a second unbind, which the binding rejects with an
        // IllegalStateException.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * All eight buttons get the same behaviour and differ only in the text they log. Adding a real
     * action to one button means editing only its own listener.
     */
    private void setupClickListeners() {
        mDefault1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault1");
                // Uses the hosting activity as the toast's context; a click can only reach this
                // listener while the view, and so the fragment, is attached.
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault2");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault3");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault4");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault5");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault6");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault7");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
        mDefault8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDefault8");
                Toast.makeText(getActivity(), "in progress", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
