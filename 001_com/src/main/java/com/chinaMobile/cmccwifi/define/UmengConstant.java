/*
 * Declares a class with no fields or methods beyond its default constructor.
 */
package com.chinamobile.cmccwifi.define;

public class UmengConstant {

}
