/*
 * Shows a barcode scanner that decodes continuously and passes the first well-formed scan to the
 * presenter. Each decoded text is checked for a "?data=" marker. A match clears the status text
 * and calls presenter.onResult. A mismatch shows an error status and starts a background thread
 * that waits 500 ms and then posts message 101 to a Handler, which clears the status and allows
 * scans again. The handlingResult flag is shared by the scan callback and that Handler, and it
 * drops scans while one is being handled. Scanning is paused and resumed with the fragment's
 * lifecycle, and the stop button routes to the activity's back handling.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.braririo.android.microcoding.R;

import java.util.List;

public class ScanQRFragment extends ScanQRContract.ScanQRView {
    @BindView(R.id.barcode_scanner) DecoratedBarcodeView mBarcodeScannerView;
    private final String tag = "ScanQRFragment";
    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback;
    /**
     * Set on the first scan that is handled. Only message 101 clears it, so after a valid scan it
     * stays true and every later scan is ignored.
     */
    private boolean handlingResult = false;
    Unbinder unbinder;
    @BindView(R.id.btnStopScan) Button btnStopScan;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment. That is where the delayed reset from the worker thread is delivered.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 500 ms after an invalid scan, so the error text stays visible for that
                // long before scanning resumes.
                case 101:
                    // onDestroyView unbinds and nulls this field, and the delayed message can
                    // still arrive after that.
                    if (mBarcodeScannerView != null) {
                        mBarcodeScannerView.setStatusText("");
                    }
                    handlingResult = false;
                    break;
            }
        }
    };


    public ScanQRFragment() {
        // The callback is built once in the constructor and is handed to the scanner in initView.
        barcodeCallback = new com.journeyapps.barcodescanner.BarcodeCallback() {
            @Override
            public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
                if (result.getText() != null) {
                    String qrResult = result.getText();
                    Log.d(tag, "barcodeResult:" + result.getText());
                    Log.d(tag, "barcodeResult:" + result.getBarcodeFormat());
                    Log.d(tag, "barcodeResult:" + result.getTimestamp());
                    // The decoder keeps reporting while the camera sees a code, so the flag lets
                    // only one result through at a time.
                    if (!handlingResult) {
                        handlingResult = true;
                        // validate that the scanned content has the expected format
                        if (isValidData(qrResult)) {
                            mBarcodeScannerView.setStatusText("");
                            presenter.onResult(qrResult);
                        } else {
                            mBarcodeScannerView.setStatusText(getString(R.string.connect_robot_scanqr_wrong_type));
                            // The wait runs off the handler's thread, and the reset goes back
                            // through the Handler, which then touches the view and the flag.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message message=new Message();
                                    message.what=101;
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };
    }

    public static ScanQRFragment newInstance() {
        return new ScanQRFragment();
    }
    /**
     * Goes through the activity's back handling, the same path as the system back key.
     */
    @OnClick(R.id.btnStopScan)
    void OnClickStop(){
        getActivity().onBackPressed();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_qr;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder= ButterKnife.bind(this,view);
        mBarcodeScannerView.setStatusText("");
        // Decoding is registered before the permission check. It only produces frames once the
        // scanner is resumed and the camera is available.
        mBarcodeScannerView.decodeContinuous(barcodeCallback);
        // Request camera access if it has not been granted
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks the host activity for camera access with request code 100 whenever it has not
            // been granted.
            android.support.v4.app.ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    public void onResume() {
        // Restarts the camera preview and decoding each time the fragment resumes.
        mBarcodeScannerView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the camera while the fragment is not in the foreground.
        mBarcodeScannerView.pause();
        super.onPause();
    }
        @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Takes a non-null string; the callback has already filtered out null text.
     */
    private boolean isValidData(String qrResult){
        // The marker must start at index 6 or later. For example, "abcdef?data=1" gives 6 and
        // passes, "abc?data=1" gives 3 and fails, and a string without the marker gives -1 and
        // fails.
        if(qrResult.indexOf("?data=")>5){
            return true;
        }else{
            return false;
        }

    }
}
