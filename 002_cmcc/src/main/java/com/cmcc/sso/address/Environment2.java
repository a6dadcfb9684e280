package com.cmcc.sso.address;

/**
 * The server environment the SSO core talks to.
 */
public enum Environment2 {
    RELEASE, DEBUG, DEVELOP, TEST
}
