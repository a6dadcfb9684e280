/*
 * An interface that declares no methods or constants.
 */
package com.chinamobile.cmccwifi.view;

public interface LoginViewUpdateView {
}
