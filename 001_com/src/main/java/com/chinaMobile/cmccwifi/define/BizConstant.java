/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.chinamobile.cmccwifi.define;

public interface BizConstant {

}
