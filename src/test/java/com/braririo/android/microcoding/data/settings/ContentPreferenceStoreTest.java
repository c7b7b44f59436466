/*
 * Checks that the application's PreferenceStore writes settings and reads them back. The store is
 * backed by a named SharedPreferences file. One test stores a boolean, a string and a Contact,
 * then also checks the boolean directly in that preferences file. The other test checks the
 * default values of keys never written, and that writing null clears a stored user.
 */
package com.braririo.android.microcoding.data.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.data.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Settings read and written through the application's store and the manifest's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPreferenceStoreTest {
    /**
     * Robolectric creates the manifest's application class, so the cast to KGApplication holds.
     */
    private final KGApplication app = (KGApplication) RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripThroughTheProvider() {
        PreferenceStore settings = app.getSettings();
        // getSettings returns the same store on every call, so values written through one
        // reference are seen through all others.
        assertSame(settings, app.getSettings());

        settings.set(SettingKey.alreadyLoggedIn, true);
        settings.set(SettingKey.adminId, "admin-7");
        Contact contact = new Contact();
        contact.setId("42");
        contact.setNickName("Kiwi");
        contact.setGender("female");
        contact.setBirthday("2010-3-5");
        contact.setProviderInfoList(Collections.singletonList(new Contact.ProviderInfo("google", "42")));
        settings.set(SettingKey.user, contact);

        assertTrue(settings.get(SettingKey.alreadyLoggedIn));
        assertEquals("admin-7", settings.get(SettingKey.adminId));
        // The Contact comes back as a new object, so it is compared through toString, which
        // includes its provider list.
        assertEquals(contact.toString(), settings.get(SettingKey.user).toString());
        // The values live in the provider's preferences file.
        assertTrue(app.getSharedPreferences("com.braririo.android.microcoding.data.settings.app_pref", Context.MODE_PRIVATE)
                .getBoolean("already_login_account", false));
    }

    @Test
    public void absentOrClearedKeysReadTheirDefaults() {
        PreferenceStore settings = app.getSettings();
        // Unwritten keys give their defaults: true for isFirstLaunch, 2 for connectionStatus and
        // null for user.
        assertEquals(Boolean.TRUE, settings.get(SettingKey.isFirstLaunch));
        assertEquals(Integer.valueOf(2), settings.get(SettingKey.connectionStatus));
        assertNull(settings.get(SettingKey.user));

        // Logging out stores a null user.
        settings.set(SettingKey.user, new Contact());
        settings.set(SettingKey.user, null);
        assertNull(settings.get(SettingKey.user));
    }
}
