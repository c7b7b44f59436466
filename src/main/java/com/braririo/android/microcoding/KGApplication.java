package com.braririo.android.microcoding;

import android.app.Application;

import com.braririo.android.microcoding.data.settings.ContentPreferenceStore;
import com.braririo.android.microcoding.data.settings.PreferenceStore;

import io.realm.Realm;

public class KGApplication extends Application {
    private PreferenceStore settings;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        settings = new ContentPreferenceStore(this);
    }

    public PreferenceStore getSettings() {
        return settings;
    }
}
