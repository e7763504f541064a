package com.valsalix.base.services;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The logged-in user, as the login module stored it ("user_info"); reached at
 * "/service_user/login_info".
 */
public interface ILoginInfoService extends IProvider {

    String getToken();

    String getRefreshToken();

    /** Re-reads the stored user at once. */
    void refresh();

    String getUserCountryCode();

    String getUserMobileCode();

    String getPhoneNumber();

    String getUserId();

    /** Youth mode. */
    boolean isTeenagers();

    /** Translate group messages automatically. */
    boolean getAutoBroadcastGroup();

    /** The language translations go to. */
    String getLanguage();

    /** Speak translations. */
    boolean isPlayVoice();
}
