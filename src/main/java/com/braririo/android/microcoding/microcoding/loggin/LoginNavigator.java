/*
 * Turns a login provider code from the pre-login screen into the matching view callback; any code
 * other than 17, 18 or 19 is ignored without effect.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.crypto.Logger;

public class LoginNavigator extends MicroCodingContract.BaseLoginNavigator {
    @Override
    public void onLoginAction(int provider) {
        Logger.verbose("Show login UI");
        // 17: Xiaomi login, 18: skip login, 19: Google login
        if (17 == provider)
            view.showLoginPage();
        else if (18 == provider)
            view.onSkipLogin();
        else if (19 == provider)
            view.openLoginPage();
    }
}
