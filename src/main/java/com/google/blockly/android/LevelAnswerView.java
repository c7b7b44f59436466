/*
 * Shows a web page inside a borderless, centered dialog whose size comes from dimension resources,
 * with one button that closes it. The caller stores the page address with setWebUrl and then calls
 * show; when the dialog view is built, init sets up the web view and loads the stored address, so
 * the address has to be set before the view is created.
 */
package com.google.blockly.android;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class LevelAnswerView extends DialogFragment {
    public static final String TAG = LevelAnswerView.class.getSimpleName();
    private WebView mWvLevelAnswer;
    private String mWebUrl;
    private Button mBtnClose;

    private View mLevelAnswerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before any content is added to the dialog window;
        // the window also gets a transparent background and hardware acceleration.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mLevelAnswerView = inflater.inflate(R.layout.dialog_fragment_level_answer, null);
        mWvLevelAnswer = (WebView)mLevelAnswerView.findViewById(R.id.wv_level_answer);
        mBtnClose = (Button)mLevelAnswerView.findViewById(R.id.btn_close);
        init();
        return mLevelAnswerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, its window gets the fixed pixel size from resources again
        // and is centered.
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_level_answer_layout_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_level_answer_layout_height);
        Log.d(TAG, "width:" + width + " height:" + height);
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    private void init(){
        mWvLevelAnswer.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWvLevelAnswer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // API 19 and above draw the web view on a hardware layer, and older versions use a
        // software layer.
        if (Build.VERSION.SDK_INT >= 19) {
            mWvLevelAnswer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWvLevelAnswer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Log.d(TAG, "init mWebUrl:" + mWebUrl);
        // This loads whatever address setWebUrl stored up to now; a later setWebUrl call only
        // changes the field and does not reload a view that is already built.
        mWvLevelAnswer.loadUrl(mWebUrl);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    public void setWebUrl(String url){
        mWebUrl = url;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception thrown while removing or showing is printed and then swallowed, so a
        // failed show does not reach the caller.
        try {
            // Remove any previous instance of this dialog before showing it again.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
