package com.braririo.android.microcoding.microcoding.scanqr;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.braririo.android.microcoding.R;

/**
 * Binds the scanner view and stop button to a ScanQRFragment and routes the button's click to
 * OnClickStop.
 */
public class ScanQRFragment_ViewBinding<T extends ScanQRFragment> implements Unbinder {
  protected T target;

  private View stopScanView;

  public ScanQRFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBarcodeScannerView = b.a(source, R.id.barcode_scanner, "field 'mBarcodeScannerView'", DecoratedBarcodeView.class);
    view = b.a(source, R.id.btnStopScan, "field 'btnStopScan' and method 'OnClickStop'");
    target.btnStopScan = b.b(view, R.id.btnStopScan, "field 'btnStopScan'", Button.class);
    stopScanView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.OnClickStop();
      }
    });
  }

  @Override
  public void a() {
    T target = this.target;
    // target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBarcodeScannerView = null;
    target.btnStopScan = null;

    // The listener is removed so the button no longer references the fragment.
    stopScanView.setOnClickListener(null);
    stopScanView = null;

    this.target = null;
  }
}
