/*
 * Builds two endpoint strings from PropertiesUtil values once at class load; the SSO URL appends a
 * fixed path.
 */
package com.chinamobile.cmccwifi.define;

import com.chinamobile.cmccwifi.utils.PropertiesUtil;

public class InterfaceConstant {

    /**
     * 邮箱免拨入口URL
     */
    public static final String tokenSsoLoginUrl = PropertiesUtil.getWlanProperty("MAIL_TOKEN_SSO_LOGIN_TEST") + "/SSOInterface/TokenSSOLogin";

    /**
     * 网络基础地址
     */
    public static final String baseUrl = PropertiesUtil.getWlanProperty("BASE_URL_TEST");
}
