/*
 * Pairs a scanner presenter, which receives each decoded QR string through onResult, with a
 * fragment-based view that is typed on that presenter.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

import com.braririo.android.microcoding.BasePresenter;
import com.braririo.android.microcoding.BasePresenterFragment;

public interface ScanQRContract {
    abstract class ScanQRPresenter extends BasePresenter<ScanQRContract.ScanQRView> {
        public abstract void onResult(String qrResult);
    }

    abstract class ScanQRView extends BasePresenterFragment<ScanQRContract.ScanQRPresenter> {

    }
}
