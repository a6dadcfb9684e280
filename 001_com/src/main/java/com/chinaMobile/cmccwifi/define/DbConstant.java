/*
 * Declares an interface with no members; it contributes no constants.
 */
package com.chinamobile.cmccwifi.define;

public interface DbConstant {

}
