/*
 * Hosts the QR scanning screen. onCreate creates the scanner fragment and a result presenter,
 * attaches the fragment to the presenter, and then places the fragment in the content frame.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

import android.content.Intent;
import android.os.Bundle;

import com.braririo.android.microcoding.BaseActivity;
import com.braririo.android.microcoding.R;

public class ScanQRActivity extends BaseActivity {
    private ScanQRContract.ScanQRView scanQRView;
    private ScanQRContract.ScanQRPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_coding);
        scanQRView = ScanQRFragment.newInstance();
        presenter = new ScanQRResultPresenter();
        presenter.attachView(scanQRView);
        replaceFragment(R.id.content_frame, scanQRView);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        super.onBackPressed();
    }
}
