/*
 * Turns a scan into the activity's result. A non-null string is returned under the "qrResult"
 * extra with RESULT_OK, and null gives RESULT_CANCELED with an empty intent. In both cases the
 * activity is finished, which returns control to its caller.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

import android.app.Activity;
import android.content.Intent;

public class ScanQRResultPresenter extends ScanQRContract.ScanQRPresenter {


    @Override
    public void onResult(String qrResult) {
        Intent resultIntent = new Intent();
        if(qrResult!=null){
            resultIntent.putExtra("qrResult",qrResult);
            view.getActivity().setResult(Activity.RESULT_OK,resultIntent);
        }else{
            view.getActivity().setResult(Activity.RESULT_CANCELED,resultIntent);
        }

        view.getActivity().finish();
    }

}
