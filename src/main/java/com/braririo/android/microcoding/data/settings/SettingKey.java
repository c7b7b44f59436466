/*
 * Typed keys for a preference store, each pairing the text a value is saved under with the class
 * it is read back as and the value returned when nothing is saved, so a call such as
 * settingsStore.get(SettingKey.user) yields a Contact without a cast.
 */
package com.braririo.android.microcoding.data.settings;

import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.Robot;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaUserProfile;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthDevice;

import java.util.List;

public final class SettingKey<T> {

    /**
     * Unset String keys fall back to the empty string, while object keys such as robot and user
     * fall back to null, so callers must null-check object values before dereferencing them.
     */
    public static final SettingKey<String> adminId = new SettingKey<>("admin_id", String.class, "");
    public static final SettingKey<Robot> robot = new SettingKey<>("robot", Robot.class, null);
    public static final SettingKey<Contact> user = new SettingKey<>("user", Contact.class, null);
    /**
     * The first argument is the saved key text and need not match the field name; this one differs
     * from its constant's name.
     */
    public static final SettingKey<NuwaOAuthAuthorize> authorization = new SettingKey<>("authorization_micro_coding", NuwaOAuthAuthorize.class, null);
    public static final SettingKey<NuwaUserProfile> userProfile = new SettingKey<>("user_profile", NuwaUserProfile.class, null);
    public static final SettingKey<Boolean> alreadyLoggedIn = new SettingKey<>("already_login_account" , Boolean.class, false);
    public static final SettingKey<Boolean> doNotRemindUploadPrivacy = new SettingKey<>("do_not_remind_upload_privacy", Boolean.class, false);
    public static final SettingKey<String> refreshToken = new SettingKey<>("refresh_token", String.class, "");
    public static final SettingKey<NuwaOAuthDevice> deviceInfo = new SettingKey<>("device_info", NuwaOAuthDevice.class, null);
    public static final SettingKey<String> activationCode = new SettingKey<>("activation_code", String.class, "");
    public static final SettingKey<Boolean> preloadAssetsInstalled = new SettingKey<>("preload_assets_installed", Boolean.class, false);
    /**
     * This is the only Boolean key whose fallback is true; every other Boolean key here falls back
     * to false.
     */
    public static final SettingKey<Boolean> isFirstLaunch = new SettingKey<>("is_first_launch", Boolean.class, true);
    public static final SettingKey<Boolean> alreadyOobe = new SettingKey<>("already_oobe", Boolean.class, false);
    public static final SettingKey<String> miboId = new SettingKey<>("mibo_id", String.class, "");
    /**
     * The only Integer key, and its fallback is 2 rather than 0.
     */
    public static final SettingKey<Integer> connectionStatus = new SettingKey<>("connection_status", Integer.class, 2);
    /**
     * Declared with the raw List type, so valueType is List.class and element types are not
     * checked when the value is read.
     */
    public static final SettingKey<List> faceId = new SettingKey<>("face_id", List.class, null);

    public String key;
    public Class<T> valueType;
    public T defaultValue;

    /**
     * Private, so the constants above are the only keys that can exist; the type parameter T ties
     * defaultValue to valueType at compile time.
     */
    private SettingKey(String key, Class<T> valueType, T defaultValue) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

}
