package com.braririo.android.microcoding;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter side of a screen. attachView also hands this presenter to the fragment.
 */
public abstract class BasePresenter<V extends BasePresenterFragment> {
    protected V view;
    protected CompositeDisposable disposables = new CompositeDisposable();

    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        this.view = view;
        view.presenter = this;
    }

    public V getView() {
        return view;
    }

    public void unsubscribe() {
        disposables.clear();
    }

    public void release() {
        view = null;
    }
}
