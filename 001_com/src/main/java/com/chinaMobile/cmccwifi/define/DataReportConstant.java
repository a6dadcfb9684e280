/*
 * Declares a class with no fields or methods beyond its implicit constructor.
 */
package com.chinamobile.cmccwifi.define;

public class DataReportConstant {

}
