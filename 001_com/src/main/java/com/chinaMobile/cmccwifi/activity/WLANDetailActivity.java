/*
 * Declares an empty class with no members or behaviour.
 */
package com.chinamobile.cmccwifi.activity;

public class WLANDetailActivity {}
