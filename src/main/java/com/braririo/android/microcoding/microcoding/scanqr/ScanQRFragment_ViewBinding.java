/*
 * Binds the scanner fragment's views. The constructor looks up the barcode view and the stop
 * button in the inflated layout, stores them in the fragment's fields, and routes stop-button
 * clicks to OnClickStop through a debouncing listener. unbind reverses this by clearing the
 * fields, the listener and its own target, so a second call throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.braririo.android.microcoding.R;

public class ScanQRFragment_ViewBinding<T extends ScanQRFragment> implements Unbinder {
  protected T target;

  private View stopScanView;

  public ScanQRFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent from the layout or the view has another type.
    target.mBarcodeScannerView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'mBarcodeScannerView'", DecoratedBarcodeView.class);
    view = Utils.findRequiredView(source, R.id.btnStopScan, "field 'btnStopScan' and method 'OnClickStop'");
    target.btnStopScan = Utils.castView(view, R.id.btnStopScan, "field 'btnStopScan'", Button.class);
    // Kept so that unbind can detach the listener from this same view.
    stopScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickStop();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBarcodeScannerView = null;
    target.btnStopScan = null;

    stopScanView.setOnClickListener(null);
    stopScanView = null;

    this.target = null;
  }
}
